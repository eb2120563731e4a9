/*
 * Lists the drug types from the shared Data store as rows wrapped in an ad adapter, and tapping a
 * row opens DrugSelectionScreen with that type as an extra. A purchase banner opens PurchaseScreen
 * and is hidden on resume once settings report a subscription. DrugsListAdapter tags each row view
 * with its Integer position, and onItemClick uses that tag to tell drug rows from other views. The
 * options menu moves between the app's screens.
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

public class DrugsScreen extends AbeoActivity implements AdapterView.OnItemClickListener {
	private ListView			mDrugsList;
	/**
	 * Self reference used as the Context for intents, adapters and data lookups, including inside
	 * the anonymous listener; it is null until onCreate assigns it.
	 */
	private DrugsScreen			activityRef;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drugs);
		
		// The listener reads activityRef only when tapped, and by then onCreate has already
		// assigned it further down.
		findViewById(R.id.purchaseBanner).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activityRef, PurchaseScreen.class);
				activityRef.startActivity(i); 
			}
		});
		
		mDrugsList = (ListView) findViewById(R.id.DrugsList);
		mDrugsList.setOnItemClickListener(this);
		
		// Must run before showResults, which passes activityRef to Data.getInstance and to both
		// adapters; calling showResults first would hand them null.
		activityRef = this;
		showResults();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The banner is only ever hidden here and nothing in this class shows it again, so once
		// hidden it stays hidden for this activity.
		if (SettingsManager.getInstance(getApplicationContext()).isSubscribed(activityRef)) {
			findViewById(R.id.purchaseBanner).setVisibility(View.GONE);
		}
	}
	
	/* Show the list of drug types */
	public void showResults() {
		String[] drugTypes = Data.getInstance(activityRef).getDrugData().getDrugTypes();
		BaseAdapter baseAdapter = new DrugsListAdapter(activityRef, R.layout.drug_type_row, drugTypes); 
    	// The list gets the wrapper, not the drug adapter, so the positions seen in onItemClick
    	// are the wrapper's positions.
    	BaseAdapter adapter = new AdAdapterWrapper(activityRef, baseAdapter, 0, 8, SettingsManager.getInstance(activityRef).getAdProvider());
		mDrugsList.setAdapter(adapter);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object o = view.getTag();
		// Only views carrying the Integer tag set in DrugsListAdapter.getView count as drug rows;
		// any other view is ignored.
		if (o instanceof Integer) {			
			// Reads the item through the list's adapter, which is the wrapper, at the clicked
			// position and uses its string form as the drug type.
			String drugType = mDrugsList.getAdapter().getItem(position).toString();
			Intent i = new Intent(activityRef, DrugSelectionScreen.class);
			i.putExtra(DrugSelectionScreen.DRUG_TYPE, drugType); 
            activityRef.startActivity(i); 
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main_menu, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		Intent i;
		
	    switch (item.getItemId()) { 
        case R.id.favorites_item:
        	i = new Intent(activityRef, FavoritesScreen.class);
			activityRef.startActivity(i);
			break;
        case R.id.search_item:
			i = new Intent(activityRef, SearchScreen.class);
			// CLEAR_TOP with SINGLE_TOP brings an existing SearchScreen forward and closes the
			// screens above it instead of stacking a new copy.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activityRef.startActivity(i);
			break;
        case R.id.tips_item:
        	i = new Intent(activityRef, TipsScreen.class);
			activityRef.startActivity(i);
			break;
        case R.id.drugs_item:
        	// This screen is already showing, so nothing is started and the result stays true.
        	break;
        case R.id.category_item:
        	i = new Intent(activityRef, CategoryScreen.class);
			activityRef.startActivity(i);
			break;
        case R.id.help_item:
        	i = new Intent(activityRef, HelpScreen.class);
			activityRef.startActivity(i);
			break;
        case R.id.account_item:
        	i = new Intent(activityRef, AccountScreen.class);
			activityRef.startActivity(i);
			break;
        case R.id.purchase_item:
        	i = new Intent(activityRef, PurchaseScreen.class);
			activityRef.startActivity(i);
			break;
        case R.id.about_item:
			i = new Intent(activityRef, AboutScreen.class);
			activityRef.startActivity(i);      	
			break;
        case R.id.exit_item:
        	// The static flag is set before SearchScreen is brought forward, so it is already set
        	// when that screen receives the intent.
        	SearchScreen.exitApp = true;
			i = new Intent(activityRef, SearchScreen.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activityRef.startActivity(i);
			break;
        default:
	        // Menu ids not handled above fall back to the base activity, whose answer is returned.
	        result = super.onOptionsItemSelected(item);
	    }
	    
	    return result;
	}
	
	
	/* Drugs List ListAdapter  */
	private class DrugsListAdapter extends ArrayAdapter<String> {
    	private int				viewId;
    	private Context			myContext;
    	private LayoutInflater	mInflater;
    	
    	public DrugsListAdapter(Context context, int viewResourceId, String[] items) {
    		super(context, viewResourceId, items);
    		myContext = context;
    		viewId = viewResourceId;
    		mInflater = LayoutInflater.from(context);
    	}
    	
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		View v = convertView;
    		if (v == null) {
    			// Inflates with no parent only when the list offers no recycled view; a recycled
    			// view is refilled below.
    			v = mInflater.inflate(viewId, null);
    		}
    		
    		// Save the position.
    		v.setTag(Integer.valueOf(position));          

    		// The row layout must contain DrugTypeNameText, or findViewById returns null and
    		// setText throws.
    		TextView textView = (TextView) v.findViewById(R.id.DrugTypeNameText);
    		textView.setText(getItem(position));        	
    		return v;
    	}
    }
	
}
