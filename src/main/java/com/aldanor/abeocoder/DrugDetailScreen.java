/*
 * Shows one drug's details for a given drug name and indicated usage, and lists its dosage usages
 * grouped by age class. onCreate reads three intent extras, looks the drug up through the Data
 * singleton and calls showResults, which fills four text fields and installs a UsageAdaptor. The
 * adaptor flattens the age classes into one list in which each header string is followed by that
 * class's usage entries. Tapping an entry opens DrugCalculatorScreen with the drug keys plus the
 * entry's age class and index. The options menu and the purchase banner route to the app's other
 * screens, and onResume hides the banner for subscribed users.
 */
package com.aldanor.abeocoder;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DrugDetailScreen extends AbeoActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Intent extra keys read in onCreate; DrugUsageSelectionScreen uses these same constants when
	 * it opens this screen.
	 */
	public static String DRUG_TYPE = "drugType";
	public static String DRUG_NAME = "drugName";
	public static String DRUG_INDICATED_USAGE = "drugIndicatedUsage";

	/**
	 * Used as the Context for intents, the Data lookup and the settings checks throughout the
	 * activity.
	 */
	private DrugDetailScreen activityRef;

	private TextView mDrugNameText;
	private TextView mGroupText;
	private TextView mIndicatedUsageText;
	private TextView mDeliveryText;
	private ListView mDosageAdminList;

	private String drugType;
	private String drugName;
	private String drugIndicatedUsage;
	/**
	 * Looked up once in onCreate; showResults and the adaptor take every displayed value from it.
	 */
	private DrugData.DrugInfo drugInfo;

	/**
	 * A tappable usage row, holding the usage plus the age class it sits under and its position in
	 * that class's usage list, which are the values DrugCalculatorScreen receives.
	 */
	private class UsageAdaptorEntry
	{
		public String ageClass;
		public int usageIndex;
		public DrugData.DrugUsageInfo usageInfo;
	};

	/**
	 * Backs the dosage list with two kinds of item: String age-class headers and UsageAdaptorEntry
	 * rows.
	 */
	private class UsageAdaptor extends BaseAdapter
	{
		private List<Object> itemList;
		private DrugData.DrugInfo drugInfo;

		public UsageAdaptor(DrugData.DrugInfo drugInfo)
		{
			this.drugInfo = drugInfo;
			// Only an initial capacity; the ArrayList grows as needed while headers and entries
			// are added.
			this.itemList = new ArrayList<Object>(drugInfo.ageClases.size() + drugInfo.usages.values().size());

			// Items follow the order of ageClases, e.g. "Adult" with two usages and "Child" with
			// one gives five items: Adult, entry, entry, Child, entry. Every listed age class
			// needs a list in usages, since iterating a null list throws.
			for(String ageClass: drugInfo.ageClases) {
				this.itemList.add(ageClass);
			
				for(DrugData.DrugUsageInfo drugUsageInfo: drugInfo.usages.get(ageClass)) {
					UsageAdaptorEntry entry = new UsageAdaptorEntry();
					entry.usageInfo = drugUsageInfo;
					entry.ageClass = ageClass;
					// Position within this age class's list, so the calculator can find the same
					// usage again by age class and index.
					entry.usageIndex = drugInfo.usages.get(ageClass).indexOf(drugUsageInfo);

					this.itemList.add(entry);
				}
			}
		}

		public int getCount() {
			return this.itemList.size();
		}

		public Object getItem(int position) {
			return this.itemList.get(position);
		}

		/**
		 * The position doubles as the id; onItemClick looks items up by position, not by id.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;

			Object item = getItem(position);

			// The item's type picks the layout: headers show the age class text, entries show the
			// usage text and an icon.
			if (item instanceof String)
			{
				if(view == null || view.getId() != R.layout.dosageadmin_header) {
					view = LayoutInflater.from(DrugDetailScreen.this).inflate(R.layout.dosageadmin_header, null);
				}
				((TextView)view.findViewById(R.id.AgeClassText)).setText(item.toString());
			}
			else if (item instanceof UsageAdaptorEntry)
			{
				DrugData.DrugUsageInfo usageInfo = ((UsageAdaptorEntry)item).usageInfo;

				if(view == null || view.getId() != R.layout.dosageadmin_row) {
					view = LayoutInflater.from(DrugDetailScreen.this).inflate(R.layout.dosageadmin_row, null);
				}
				((TextView)view.findViewById(R.id.UsageText)).setText(usageInfo.usage);

				// Rows with calculator set get the calculator icon and all others the info icon,
				// though onItemClick opens DrugCalculatorScreen for every entry.
				int iconId = R.drawable.info_icon;
				if(usageInfo.calculator == true) iconId = R.drawable.calc_icon;

				((ImageView)view.findViewById(R.id.InfoCalcView)).setImageDrawable(getResources().getDrawable(iconId));
			}

			return view;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drug_detail);

		findViewById(R.id.purchaseBanner).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				Intent i = new Intent(activityRef, PurchaseScreen.class);
				activityRef.startActivity(i);
			}
		});

		mDrugNameText = (TextView) findViewById(R.id.DrugNameText);
		mGroupText = (TextView) findViewById(R.id.GroupText);
		mIndicatedUsageText = (TextView) findViewById(R.id.IndicatedUsageText);
		mDeliveryText = (TextView) findViewById(R.id.DeliveryText);
		mDosageAdminList = (ListView) findViewById(R.id.DosageAdminList);
		mDosageAdminList.setOnItemClickListener(this);

		// Must precede the Data lookup and showResults below, which both rely on activityRef.
		activityRef = this;

		Intent intent = getIntent();
		drugType = intent.getStringExtra(DRUG_TYPE);
		drugName = intent.getStringExtra(DRUG_NAME);
		drugIndicatedUsage = intent.getStringExtra(DRUG_INDICATED_USAGE);

		drugInfo = Data.getInstance(activityRef).getDrugData().getDrugInfo(drugName, drugIndicatedUsage);

		showResults();
	}

	protected void onResume()
	{
		super.onResume();

		// Checked on every resume rather than once, so a subscription that starts while another
		// screen is open hides the banner when the user returns.
		if (SettingsManager.getInstance(getApplicationContext()).isSubscribed(activityRef)) {
			findViewById(R.id.purchaseBanner).setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
	    return true;
	}

	public void showResults()
	{
		mDrugNameText.setText(drugInfo.drug);
		mGroupText.setText(drugInfo.group);
		mIndicatedUsageText.setText(drugInfo.indicatedUsage);
		mDeliveryText.setText(drugInfo.delivery);

		// A new adaptor is built on each call, so the list is always rebuilt from the current
		// drugInfo.
		mDosageAdminList.setAdapter(new UsageAdaptor(drugInfo));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;

		switch (item.getItemId())
		{
			case R.id.search_item:
			{
				Intent i = new Intent(activityRef, SearchScreen.class);
				// CLEAR_TOP with SINGLE_TOP brings an existing SearchScreen in the back stack
				// forward and closes the screens above it, instead of stacking a new copy.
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
				// The static flag is set before the intent is sent, so it is already in place when
				// SearchScreen comes back to the top.
				SearchScreen.exitApp = true;
				Intent i = new Intent(activityRef, SearchScreen.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activityRef.startActivity(i);
				break;
			}

			default:
			{
				// Items not listed fall back to the base class, and its result is returned.
				handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Header rows are Strings and fall through without action; only UsageAdaptorEntry rows
		// open the calculator.
		Object o = mDosageAdminList.getAdapter().getItem(position);
		
		if(o instanceof UsageAdaptorEntry)
		{
			UsageAdaptorEntry entry = (UsageAdaptorEntry)o;

			Intent i = new Intent(activityRef, DrugCalculatorScreen.class);
			i.putExtra(DrugCalculatorScreen.DRUG_TYPE, drugType);
			i.putExtra(DrugCalculatorScreen.DRUG_NAME, drugName);
			i.putExtra(DrugCalculatorScreen.DRUG_INDICATED_USAGE, drugIndicatedUsage);
			i.putExtra(DrugCalculatorScreen.DRUG_USAGE_AGE_CLASS, entry.ageClass);
			// Age class and index together identify the tapped usage within drugInfo's usages map.
			i.putExtra(DrugCalculatorScreen.DRUG_USAGE_INDEX, entry.usageIndex);
			activityRef.startActivity(i);
		}
	}
}
