/*
 * Shows the stored favorite codes for the code set (ASA, CPT, ICD or ICD10) that Utilities holds
 * as in use. It loads each code's entry and lists the entries through a result adapter wrapped for
 * ads. The four segmented buttons change that shared code set and rebuild the list. The list is
 * also rebuilt whenever the window regains focus. Tapping a row reads its view holder tag to
 * decide the code type and opens DetailsScreen with the type and the code. When there are no
 * favorites, an info text replaces the list.
 */
package com.aldanor.abeocoder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FavoritesScreen extends AbeoActivity implements AdapterView.OnItemClickListener {
	private ListView				mFavoriteList;
	private FavoritesScreen			activityRef;
	private Handler					myHandler;
	private TextView				mInfoText;
	private RadioGroup				mRadioGroup;
	private SegmentedButton			mCPTButton;
	private SegmentedButton			mASAButton;
	private SegmentedButton			mICDButton;
	private SegmentedButton			mICD10Button;
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Rebuilding on each focus gain, not only at creation, makes the list show favorites
		// stored since it was last displayed.
		if (hasFocus) {
			showResults();
		}
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite);
		
		myHandler = new Handler();
		activityRef = this;
		
		mInfoText = (TextView) findViewById(R.id.favInfoText);
		
		mFavoriteList = (ListView) findViewById(R.id.FavoriteList);
		mFavoriteList.setOnItemClickListener(this);
		
		mRadioGroup = (RadioGroup) findViewById(R.id.codeGroup3);
		
		mCPTButton = (SegmentedButton) findViewById(R.id.favCPTButton);
		mCPTButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The choice is kept in Utilities, not in this screen; showResults reads it back
				// to decide which favorites to load.
				Utilities.setCodeSetInUse("CPT");
				showResults();
			}
		});
		
		mASAButton = (SegmentedButton) findViewById(R.id.favASAButton);
		mASAButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilities.setCodeSetInUse("ASA");
				showResults();
			}
		});
		
		mICDButton = (SegmentedButton) findViewById(R.id.favICDButton);
		mICDButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilities.setCodeSetInUse("ICD");
				showResults();
			}
		});

		mICD10Button = (SegmentedButton) findViewById(R.id.favICD10Button);
		mICD10Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilities.setCodeSetInUse("ICD10");
				showResults();
			}
		});
		
		// At most one of these four checks can match. If the stored code set is none of them, no
		// button is checked.
		if (Utilities.getCodeSetInUse().equals("ASA")) {
			mASAButton.setChecked(true);
		}
		
		if (Utilities.getCodeSetInUse().equals("CPT")) {
			mCPTButton.setChecked(true);
		}
		
		if (Utilities.getCodeSetInUse().equals("ICD")) {
			mICDButton.setChecked(true);
		}
		
		if (Utilities.getCodeSetInUse().equals("ICD10")) {
			mICD10Button.setChecked(true);
		}
		
		// Builds the list once here; onWindowFocusChanged builds it again each time focus returns.
		showResults();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		SettingsManager settingsManager = SettingsManager.getInstance(this);
		// Only the CPT and ASA buttons depend on allowCodeAccess; the ICD and ICD10 buttons are
		// not changed here.
		mCPTButton.setEnabled(settingsManager.allowCodeAccess());
		mASAButton.setEnabled(settingsManager.allowCodeAccess());
	}
	
	private void showResults() {
		/* Retrieve the list of favorite codes */
		ArrayList<String> favCodes = new ArrayList<String>();
		if (Utilities.getCodeSetInUse().equals("ASA")) {
			favCodes = SettingsManager.getInstance(this).getASAFavorites();
		}
		
		if (Utilities.getCodeSetInUse().equals("CPT")) {
			favCodes = SettingsManager.getInstance(this).getCPTFavorites();
		}
		
		if (Utilities.getCodeSetInUse().equals("ICD")) {
			favCodes = SettingsManager.getInstance(this).getICDFavorites();
		}
		
		if (Utilities.getCodeSetInUse().equals("ICD10")) {
			favCodes = SettingsManager.getInstance(this).getICD10Favorites();
		}
		
		// favCodes starts as an empty list, so a code set matching none of the four branches also
		// ends up here and shows the info text.
		if (favCodes.size() == 0) {
			mInfoText.setVisibility(View.VISIBLE);
			mFavoriteList.setVisibility(View.GONE);
		} else {
			// If favorites exist but none of them loads, the list is still shown, with an empty
			// adapter, and the info text stays hidden.
			mInfoText.setVisibility(View.GONE);
			mFavoriteList.setVisibility(View.VISIBLE);
			BaseAdapter adapter = null;
			
			/* ASA RESULTS */
			if (Utilities.getCodeSetInUse().equals("ASA")) {
				/* Fetch the ASA Entry for each favorite code * */
				List<ASAEntry> entries = new ArrayList<ASAEntry>();
				
				for (int i = 0; i < favCodes.size(); i++) {
					// The entry is built with loadNow false and loaded on the next line. Codes
					// whose entry fails to load are dropped without notice.
					ASAEntry e = new ASAEntry(this, favCodes.get(i), false);
					if (e.loadEntryFromDB(activityRef) == true) {
						entries.add(e);
					}
				}
				/* Create array to hold ASA Entries */
				ASAEntry[] entriesArray = entries.toArray(new ASAEntry[0]);
				
				adapter = new ASAResultListAdapter(activityRef, R.layout.results_row, entriesArray);
			}
			
			/* CPT RESULTS */
			if (Utilities.getCodeSetInUse().equals("CPT")) {
				/* Fetch the CPT Entry for each favorite code * */
				List<CPTEntry> entries = new ArrayList<CPTEntry>();
				
				for (int i = 0; i < favCodes.size(); i++) {
					CPTEntry e = new CPTEntry(this, favCodes.get(i), false);
					if (e.loadEntryFromDB(activityRef) == true) {
						entries.add(e);
					}
				}
				/* Create array to hold CPT Entries */
				CPTEntry[] entriesArray = entries.toArray(new CPTEntry[0]);  
				
				adapter = new CPTResultListAdapter(activityRef, R.layout.results_row, entriesArray);
			}			
			
			/* ICD RESULTS */
			if (Utilities.getCodeSetInUse().equals("ICD")) {
				/* Fetch the ICD Entry for each favorite code * */
				List<ICDEntry> entries = new ArrayList<ICDEntry>();
				
				for (int i = 0; i < favCodes.size(); i++) {
					ICDEntry e = new ICDEntry(this, favCodes.get(i), false);
					if (e.loadEntryFromDB(activityRef) == true) {
						entries.add(e);
					}
				}
				/* Create array to hold ICD Entries */
				ICDEntry[] entriesArray = entries.toArray(new ICDEntry[0]);  
				
				adapter = new ICDResultListAdapter(activityRef, R.layout.results_row, entriesArray);
			}
			
			/* ICD10 RESULTS */
			if (Utilities.getCodeSetInUse().equals("ICD10")) {
				/* Fetch the ICD10 Entry for each favorite code * */
				List<ICD10Entry> entries = new ArrayList<ICD10Entry>();
				
				for (int i = 0; i < favCodes.size(); i++) {
					ICD10Entry e = new ICD10Entry(this, favCodes.get(i), false);
					if (e.loadEntryFromDB(this) == true) {
						entries.add(e);
					}
				}
				/* Create array to hold ICD Entries */
				ICD10Entry[] entriesArray = entries.toArray(new ICD10Entry[0]);  
				
				// ICD10Entry extends ICDEntry, so ICD10 favorites reuse the ICD adapter and its
				// view holder.
				adapter = new ICDResultListAdapter(activityRef, R.layout.results_row, entriesArray);
			}
			
			/* ListAdapter Results */
			if (adapter != null) {
				// The ad wrapper, not the entry adapter, becomes the list's adapter, using the ad
				// provider from settings.
				adapter = new AdAdapterWrapper(activityRef, adapter, 0, 8, SettingsManager.getInstance(activityRef).getAdProvider());
				mFavoriteList.setAdapter(adapter);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object o = view.getTag();
		// ICD and ICD10 rows share ICDResultViewHolder, so the class of the holder's entry decides
		// which code type is sent.
		if (o instanceof ICDResultViewHolder) {
			ICDResultViewHolder holder = (ICDResultViewHolder) o;
			String codeType = "ICD";
			if (holder.entry instanceof ICD10Entry) {
				codeType = "ICD10";
			}
			Intent i = new Intent(activityRef, DetailsScreen.class);
			i.putExtra(DetailsScreen.CODE_TYPE, codeType); 
			i.putExtra(DetailsScreen.CODE_VALUE, holder.entry.code); 
            activityRef.startActivity(i); 
			
		}
		
		// The checks are independent. A tag that matches none of the holder types, such as a view
		// with no tag, starts nothing.
		if (o instanceof CPTResultViewHolder) {
			CPTResultViewHolder holder = (CPTResultViewHolder) o;
			Intent i = new Intent(activityRef, DetailsScreen.class);
			i.putExtra(DetailsScreen.CODE_TYPE, "CPT"); 
			i.putExtra(DetailsScreen.CODE_VALUE, holder.entry.code); 
            activityRef.startActivity(i); 
		}
		
		if (o instanceof ASAResultViewHolder) {
			ASAResultViewHolder holder = (ASAResultViewHolder) o;
			Intent i = new Intent(activityRef, DetailsScreen.class);
			i.putExtra(DetailsScreen.CODE_TYPE, "ASA"); 
			i.putExtra(DetailsScreen.CODE_VALUE, holder.entry.code); 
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
        	// This screen is already showing, so nothing is started.
        	break;
        case R.id.search_item:
			i = new Intent(activityRef, SearchScreen.class);
			// Reuses an existing SearchScreen and closes the screens above it rather than adding a
			// new copy.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activityRef.startActivity(i);
			break;
        case R.id.tips_item:
        	i = new Intent(activityRef, TipsScreen.class);
			activityRef.startActivity(i);
			break;
        case R.id.drugs_item:
			i = new Intent(activityRef, DrugsScreen.class);
			activityRef.startActivity(i); 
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
        	// when that screen gets the intent.
        	SearchScreen.exitApp = true;
			i = new Intent(activityRef, SearchScreen.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activityRef.startActivity(i);
			break;
        default:
	        // Ids not handled above go to the base activity and its result is returned.
	        result = super.onOptionsItemSelected(item);
	    }
	    
	    return result;
	}
}
