/*
 * Lists the indicated usages of one drug and opens DrugDetailScreen for the usage the user picks.
 * onCreate reads the drug type and name from the intent and calls showResults, which titles the
 * screen, fetches the usages for the drug name from the Data singleton and shows them through a
 * DrugsListAdapter wrapped in an AdAdapterWrapper. onItemClick acts only on rows with the Integer
 * tag that the inner adapter sets, and passes the type, name and chosen usage on as intent extras.
 * The options menu and purchase banner route to other screens, and onResume hides the banner for
 * subscribed users.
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

public class DrugUsageSelectionScreen extends AbeoActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Intent extra keys read in onCreate; DrugSelectionScreen fills them when it opens this
	 * screen.
	 */
	public static String DRUG_TYPE = "drugType";
	public static String DRUG_NAME = "drugName";

	private DrugUsageSelectionScreen activityRef;

	private TextView mTitleText;
	private ListView mDrugsList;

	private String drugType;
	private String drugName;

	/**
	 * Fills each usage string into a drug_type_row view and tags the view with a position, which
	 * marks it as a usage row for onItemClick.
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

			// Only a missing view is inflated; a recycled one is refilled in place.
			if (v == null) v = mInflater.inflate(viewId, null);
			
			// Only the tag's type is checked later; the value is this adapter's position, not the
			// list's.
			v.setTag(position);

			((TextView)v.findViewById(R.id.DrugTypeNameText)).setText(getItem(position));

			return v;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drug_usage_selection);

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

		// Must be set before showResults, which uses it as the Context for the adapters and the
		// Data lookup.
		activityRef = this;

		Intent intent = getIntent();
		drugType = intent.getStringExtra(DRUG_TYPE);
		drugName = intent.getStringExtra(DRUG_NAME);

		showResults();
	}
	
	protected void onResume()
	{
		super.onResume();

		// Evaluated on each resume, so a subscription started elsewhere hides the banner when the
		// user returns here.
		if (SettingsManager.getInstance(getApplicationContext()).isSubscribed(activityRef)) {
			findViewById(R.id.purchaseBanner).setVisibility(View.GONE);
		}
	}
	
	public void showResults()
	{
		// E.g. type "Oral" and drug "X" give the title "Oral - X Usages".
		mTitleText.setText(drugType+" - "+drugName+" Usages");

		// Only drugName keys this lookup; drugType is used just for the title and handed on.
		String[] drugs = Data.getInstance(activityRef).getDrugData().getDrugIndicatedUsages(drugName);
		BaseAdapter adapter = new DrugsListAdapter(activityRef, R.layout.drug_type_row, drugs);

		// The list shows the wrapper, so positions and getItem in onItemClick are resolved through
		// it.
		BaseAdapter ad_adaptor = new AdAdapterWrapper(activityRef, adapter, 0, 8, SettingsManager.getInstance(activityRef).getAdProvider()); 
		mDrugsList.setAdapter(ad_adaptor);
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Object o = view.getTag();
		
		// Rows without an Integer tag are not usage rows and do nothing when tapped.
		if(o instanceof Integer)
		{
			// Taken from the wrapper at the list position, matching how the list was filled.
			String indicatedUsage = mDrugsList.getAdapter().getItem(position).toString();
		
			// Sends the three values DrugDetailScreen reads in onCreate to look the drug up and to
			// pass on to the calculator.
			Intent i = new Intent(activityRef, DrugDetailScreen.class);
			i.putExtra(DrugDetailScreen.DRUG_TYPE, drugType);
			i.putExtra(DrugDetailScreen.DRUG_NAME, drugName);
			i.putExtra(DrugDetailScreen.DRUG_INDICATED_USAGE, indicatedUsage);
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
			// CLEAR_TOP with SINGLE_TOP brings an existing instance forward and closes the screens
			// above it, rather than adding another copy.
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
			// The static flag is set before SearchScreen is brought back to the top with the same
			// clearing flags.
			SearchScreen.exitApp = true;
			Intent i = new Intent(activityRef, SearchScreen.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activityRef.startActivity(i);
			break;
		}

		default:
		{
			// Anything not matched here is handed to the base class, and its result is returned.
			handled = super.onOptionsItemSelected(item);
		}
		}
		return handled;
	}
}
