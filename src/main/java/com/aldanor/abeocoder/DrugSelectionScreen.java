/*
 * Lists the drugs of one drug type and opens DrugUsageSelectionScreen for the drug the user picks.
 * onCreate reads the type from the intent and calls showResults, which titles the screen, fetches
 * the drug names from the Data singleton and shows them through a DrugsListAdapter wrapped in an
 * AdAdapterWrapper. onItemClick acts only on rows carrying the Integer tag that DrugsListAdapter
 * sets, and reads the drug name from the list's outer adapter by position. The options menu and
 * purchase banner route to other screens, and onResume hides the banner for subscribed users.
 */
package com.aldanor.abeocoder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class DrugSelectionScreen extends AbeoActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Intent extra key for the drug type, read in onCreate.
	 */
	public static String DRUG_TYPE = "drugType";

	private DrugSelectionScreen activityRef;

	private TextView mTitleText;
	private ListView mDrugsList;

	private String drugType;

	/**
	 * Fills each drug name into a drug_type_row view and tags the view with a position, which is
	 * how onItemClick tells drug rows from other rows.
	 */
	private class DrugsListAdapter extends ArrayAdapter<String>
	{
		private LayoutInflater mInflater;
		private Context myContext;
		private int viewId;
		
		public DrugsListAdapter(Context context, int textViewResourceId, String[] objects)
		{
			super(context, textViewResourceId, objects);
			myContext = context;
			viewId = textViewResourceId;
			mInflater = LayoutInflater.from(context);	
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;

			// A recycled view is reused as it is; only when none is given is a new one inflated.
			if (v == null) v = mInflater.inflate(viewId, null);
			
			// onItemClick checks only the tag's type; its value is this adapter's own position,
			// not the list position.
			v.setTag(position);

			((TextView)v.findViewById(R.id.DrugTypeNameText)).setText(getItem(position));

			return v;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drug_selection);

		findViewById(R.id.purchaseBanner).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				Intent i = new Intent(activityRef, PurchaseScreen.class);
				activityRef.startActivity(i);
			}
		});

		mTitleText = (TextView)findViewById(R.id.DrugScreenTitle);
		mDrugsList = (ListView)findViewById(R.id.DrugsList);
		mDrugsList.setOnItemClickListener(this);

		// Set before showResults, which passes it as the Context to both adapters and the Data
		// lookup.
		activityRef = this;

		Intent intent = getIntent();
		drugType = intent.getStringExtra(DRUG_TYPE);

		showResults();
	}
	
	protected void onResume()
	{
		super.onResume();

		// Checked on each resume, so a subscription that starts while another screen is open hides
		// the banner when the user comes back.
		if (SettingsManager.getInstance(getApplicationContext()).isSubscribed(activityRef)) {
			findViewById(R.id.purchaseBanner).setVisibility(View.GONE);
		}
	}
	
	public void showResults()
	{
		// E.g. the type "Oral" gives the title "Oral Drugs".
		mTitleText.setText(drugType+" Drugs");
		String[] drugs = Data.getInstance(activityRef).getDrugData().getDrugs(drugType);
		BaseAdapter adapter = new DrugsListAdapter(activityRef, R.layout.drug_type_row, drugs);

		// The list is given the wrapper, so list positions and getItem calls go through it rather
		// than through the drug adapter directly.
		BaseAdapter ad_adaptor = new AdAdapterWrapper(activityRef, adapter, 0, 8, SettingsManager.getInstance(activityRef).getAdProvider()); 
		mDrugsList.setAdapter(ad_adaptor);
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Object o = view.getTag();
		
		// Views without an Integer tag are not drug rows and are ignored.
		if(o instanceof Integer)
		{
			// Resolved through the wrapper with the list position; toString gives the drug name
			// passed to the next screen.
			String drugName = mDrugsList.getAdapter().getItem(position).toString();
		
			Intent i = new Intent(activityRef, DrugUsageSelectionScreen.class);
			i.putExtra(DrugUsageSelectionScreen.DRUG_TYPE, drugType);
			i.putExtra(DrugUsageSelectionScreen.DRUG_NAME, drugName);
			activityRef.startActivity(i);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		
		switch (item.getItemId()) {
		case R.id.search_item:
		{
			Intent i = new Intent(activityRef, SearchScreen.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing instance in the back stack and closes
			// the screens above it, for both Search and Drugs.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activityRef.startActivity(i);
			break;
		}
		case R.id.category_item:
		{
			Intent i = new Intent(activityRef, CategoryScreen.class);
			activityRef.startActivity(i);
			break;
		}
		case R.id.favorites_item:
		{
			Intent i = new Intent(activityRef, FavoritesScreen.class);
			activityRef.startActivity(i);
			break;
		}
		case R.id.drugs_item:
		{
			Intent i = new Intent(activityRef, DrugsScreen.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activityRef.startActivity(i);
			break;
		}
		case R.id.account_item:
		{
			Intent i = new Intent(activityRef, AccountScreen.class);
			activityRef.startActivity(i);
			break;
		}
		case R.id.about_item:
		{
			Intent i = new Intent(activityRef, AboutScreen.class);
			activityRef.startActivity(i);
			break;
		}
		case R.id.help_item:
		{
			Intent i = new Intent(activityRef, HelpScreen.class);
			activityRef.startActivity(i);
			break;
		}
		case R.id.tips_item:
		{
			Intent i = new Intent(activityRef, TipsScreen.class);
			activityRef.startActivity(i);
			break;
		}
		case R.id.purchase_item:
		{
			Intent i = new Intent(activityRef, PurchaseScreen.class);
			activityRef.startActivity(i);
			break;
		}
		case R.id.exit_item:
		{
			// Sets the static flag first, so it is already set when SearchScreen is brought back
			// to the top.
			SearchScreen.exitApp = true;
			Intent i = new Intent(activityRef, SearchScreen.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activityRef.startActivity(i);
			break;
		}

		default:
		{
			// Unlisted items go to the base class, whose result is returned.
			handled = super.onOptionsItemSelected(item);
		}
		}
		return handled;
	}
}
