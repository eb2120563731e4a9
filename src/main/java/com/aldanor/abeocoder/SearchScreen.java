/*
 * Runs the main code-lookup screen. The user picks a code set (CPT, ASA, ICD or ICD10) with
 * segmented buttons and types at least three characters. performSearch then splits the text into
 * SearchTerm objects and hands them to the matching search singleton, with this activity as the
 * callback. Progress arrives through searchProgress and results through searchComplete, and both
 * post their view changes through myHandler; an ICD search runs in two passes whose results are
 * merged before display. onCreate also checks the in-app subscription, and CPT and ASA are enabled
 * only when SettingsManager allows code access, while exitApp and mExitSelected decide whether
 * onDestroy ends the whole process.
 */
package com.aldanor.abeocoder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.iab.util.IabHelper;
import com.android.iab.util.IabResult;
import com.android.iab.util.Inventory;
import com.android.iab.util.Purchase;

import java.util.Vector;

public class SearchScreen extends AbeoActivity implements SearchComplete, AdapterView.OnItemClickListener {

	/**
	 * Static flag set outside this screen; onResume consumes it by resetting it and finishing with
	 * mExitSelected set, so onDestroy then kills the process.
	 */
	public static boolean exitApp = false;
	
	/**
	 * Holds "CPT", "ASA", "ICD" or "ICD10"; it picks which search runs and how searchComplete
	 * casts the result entries, so it must match the code set whose results are arriving.
	 */
	private String currentCodeType;
	private ListView mResultList;
	private SegmentedButton mCPTButton, mASAButton, mICDButton, mICD10Button;
	private RadioGroup mRadioGroup;
	private EditText mSearchText;
	private Button mSearchButton;
	private TextView mInfoText;
	private SearchScreen activityRef;
	/**
	 * Results being shown; during an ICD search it first holds the first-pass matches, and the
	 * second pass appends to the same vector.
	 */
	private Vector myResults;
	private IabHelper iabHelper;
	/**
	 * Records searched by the first ICD pass, added to the second pass's count so the progress
	 * text shows a running total; each new search resets it to zero.
	 */
	private int previousSearchCount;
	/**
	 * Created on the UI thread in onCreate, so Runnables posted from the search callbacks change
	 * views on that thread.
	 */
	private Handler myHandler;
	private boolean attemptedSendNameCapture = false;
	/**
	 * True once the user chose to exit; onDestroy reads it.
	 */
	private boolean mExitSelected;

    /**
     * When exit was chosen, or the ICD category list is empty, the whole process is killed rather
     * than only this activity being destroyed.
     */
    public void onDestroy() {
    	ICDCategories icdCats = ICDCategories.getInstance();
    	if (mExitSelected || icdCats.vector.size() == 0) {
    		int pid = android.os.Process.myPid();
        	android.os.Process.killProcess(pid);
    	}
    	
    	super.onDestroy();
    }
    
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        
        mExitSelected = false;
        
        activityRef = this;
        mResultList = (ListView) this.findViewById(R.id.SearchResultsList);
        mResultList.setOnItemClickListener(this);
       
        mRadioGroup = (RadioGroup) this.findViewById(R.id.codeGroup1);
        mCPTButton = (SegmentedButton) this.findViewById(R.id.cptButton);
        // Each code-set button stores the choice through Utilities, updates currentCodeType and
        // reruns the search on the current text.
        mCPTButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utilities.setCodeSetInUse("CPT");
				currentCodeType = "CPT";
				performSearch(false);
			}
        });
        mASAButton = (SegmentedButton) this.findViewById(R.id.asaButton);
        mASAButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utilities.setCodeSetInUse("ASA");
				currentCodeType = "ASA";
				performSearch(false);
			}
        });
        mICDButton = (SegmentedButton) this.findViewById(R.id.icdButton);
        mICDButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utilities.setCodeSetInUse("ICD");
				currentCodeType = "ICD";
				performSearch(false);
				// Redraws both ICD buttons after switching between the two ICD sets.
				mICDButton.invalidate();
				mICD10Button.invalidate();
			}
        });
        mICD10Button = (SegmentedButton) findViewById(R.id.icd10Button);
        mICD10Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utilities.setCodeSetInUse("ICD10");
				currentCodeType = "ICD10";
				performSearch(false);
				mICDButton.invalidate();
				mICD10Button.invalidate();
			}
        });
        
        
        // Restores the stored code set by checking its button; the checked radio button is read
        // later to label progress and status text.
        String current = Utilities.getCodeSetInUse();
        if (current.equals("CPT")) {
        	mCPTButton.setChecked(true);
        	currentCodeType = "CPT";
        }
        if (current.equals("ASA")) {
        	mASAButton.setChecked(true);
        	currentCodeType = "ASA";
        }
        if (current.equals("ICD")) {
        	mICDButton.setChecked(true);
        	currentCodeType = "ICD";
        }
        if (current.equals("ICD10")) {
        	mICD10Button.setChecked(true);
        	currentCodeType = "ICD10";
        }
        
        mInfoText = (TextView) this.findViewById(R.id.InfoText);
        mSearchText = (EditText) this.findViewById(R.id.SearchText);
        TextWatcher textWatcher = new TextWatcher() {

    		public void afterTextChanged(Editable editable) {
    			// Pressing Enter adds a newline, so the text is trimmed and the search run.
    			// setText fires this watcher again, but the trimmed text no longer ends in a
    			// newline, so it stops there.
    			if (mSearchText.getEditableText().toString().endsWith("\n")) {
        	        // this trims the new line character from the end of the string
    				String newText = mSearchText.getEditableText().toString().trim();
    				mSearchText.setText(newText);
    				performSearch(false);
    			}
    		}
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    		public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };
        mSearchText.addTextChangedListener(textWatcher);
        
        mSearchButton = (Button) this.findViewById(R.id.SearchButton);
        mSearchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String searchText = mSearchText.getEditableText().toString();
 		    	// Only this button warns about short text; the Enter path reaches performSearch,
 		    	// which silently skips text under three characters.
 		    	if (searchText.length() < 3) {
 					Utilities.showErrorDialog(activityRef, activityRef.getString(R.string.searchToShort));
 		    	}
				else {
					performSearch(false);
				}
			}
        });
        
        // Make sure the SettingsManager is created.
        myHandler = new Handler();
        // Held as final so the purchase callbacks below can use it.
        final SettingsManager settingsManager = SettingsManager.getInstance(activityRef);
        SendNameOperation.sendInfo(this);
        
        // Try to initialize the purchase facility.
		try {
			// Setup is asynchronous; inventory is queried only after a successful setup, and a
			// failure at either step leaves the subscription settings untouched.
			iabHelper = new IabHelper(this, PurchaseScreen.enablePackagedServices());
			
			iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (result.isSuccess()) {
						// Get the current inventory of purchases.
						iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
							public void onQueryInventoryFinished(IabResult result, Inventory inv) {			
								if (result.isSuccess()) {
									// Check for the codes subscription purchase.
									Purchase purchase = inv.getPurchase(PurchaseScreen.codesSubscriptionId);
									if (purchase != null) {
										// Time since purchase; the subscription is treated as active regardless.
										long now = System.currentTimeMillis();
										long purchaseTime = purchase.getPurchaseTime();
										long yearInMilliseconds = 3600*24*366;
										yearInMilliseconds *= 1000;
										
										long duration = now - purchaseTime;
										final boolean subscribed = true;
										final String token = purchase.getToken();
										
										// The settings and button updates change views, so they
										// are posted to the UI thread.
										runOnUiThread(new Runnable() {
											public void run() {
												settingsManager.setSubscription(activityRef, true, subscribed, token); 
												mCPTButton.setEnabled(settingsManager.allowCodeAccess());
												mASAButton.setEnabled(settingsManager.allowCodeAccess());
												// Setting the static postPurchaseSendCheck keeps the
												// thank-you and the EntityScreen launch from
												// repeating on later checks; they also wait until
												// the account info has not yet been sent.
												if (subscribed && !SettingsManager.postPurchaseSendCheck
														&& !SettingsManager.getInstance(activityRef).hasSentInfo()) {
													SettingsManager.postPurchaseSendCheck = true;
													Toast.makeText(activityRef, "Thank you for your purchase.", Toast.LENGTH_SHORT).show();
													Intent intent = new Intent(activityRef, EntityScreen.class);
													activityRef.startActivity(intent);
												}
											}
										});
									}
								}
							}
						});
					}
				}
			});
		} catch (Exception ex) {
			System.err.println("Purchase Exception:");
			ex.printStackTrace(System.err);
			
			// If setup throws, iabHelper is left null and the screen carries on without purchase
			// state.
			iabHelper = null;
		}
        
        // Check for outstanding download operations.
		Data.getInstance(this).checkPendingCodeData();
    }
    
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	
    	// The EditText text comes back with the saved state but the result list does not, so a
    	// non-empty query is searched again to rebuild it.
    	if (mSearchText.getText().length() > 0) {
    		performSearch(false);
    	}
    }

    public void onResume() {
    	super.onResume();
    	
    	// finish() does not stop this method, so the rest of onResume still runs once after it.
    	if (exitApp) {	
            exitApp = false;
    		mExitSelected = true;
    		finish();
    	}
    	
    	SettingsManager settingsManager = SettingsManager.getInstance(this);
        // CPT and ASA stay disabled until SettingsManager allows code access; re-checking on each
        // resume picks up changes made while the screen was paused.
        mCPTButton.setEnabled(settingsManager.allowCodeAccess());
        mASAButton.setEnabled(settingsManager.allowCodeAccess());
        if (!settingsManager.allowCodeAccess()) {
        	final SharedPreferences prefs = this.getSharedPreferences("reminderSettings", 0);
	        // The reminder defaults to shown; only the "don't show again" button stores false
	        // under "remindCodeUnlock" in the "reminderSettings" preferences.
	        boolean remindCodeUnlockOptions = prefs.getBoolean("remindCodeUnlock", true);
			if (remindCodeUnlockOptions) {
		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setMessage(R.string.codeUnlockOptions);
		        builder.setCancelable(false);
		        builder.setNeutralButton(R.string.dontShowAgain, new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                	   SharedPreferences.Editor editor = prefs.edit();
		                	   editor.putBoolean("remindCodeUnlock", false);
		                	   editor.commit();
		                	   dialog.cancel();
		                   }
		        });
		        builder.setPositiveButton(this.getString(R.string.OK), new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int id) {
		        		dialog.cancel();
		        	}
		        });
		        AlertDialog alert = builder.create();
		        alert.show();
			}
        }
        
    }
    
    /**
     * Called during a search with the pass type and the count so far; the text names the checked
     * code-set button. For example, if the first ICD pass reported 5000 and a later "ICD2" report
     * says 1200, it shows 6200.
     */
    public void searchProgress(final String type, final int numberSearched) {
    	myHandler.post(new Runnable() { 
    		public void run() {
    			if (type.equals("ICD")) {
    				previousSearchCount = numberSearched;
    			}
    			SegmentedButton choice = (SegmentedButton)findViewById(mRadioGroup.getCheckedRadioButtonId());
    			if (type.equals("ICD2")) {
    	    		mInfoText.setText("Searched " + (previousSearchCount + numberSearched) + " records " + "from " + choice.getText() + " codes."); 
    			}
    			else {
    				mInfoText.setText("Searched " + numberSearched + " records " + "from " + choice.getText() + " codes."); 
    			}
    		} 
		});
    }
    
    /**
     * "ICD" results are copied into a new myResults, and the second pass starts with nothing
     * displayed. "ICD2" results are appended to that vector, so an "ICD" pass must finish first.
     * Any other type replaces myResults, and the resulting vector is then shown.
     */
    public void searchComplete(String type, Vector results) {

    	if (type.equals("ICD")) {
    		// save all matching ICD codes but don't display results
    		myResults = new Vector();
        	for (int i = 0; i < results.size(); i++) {
        		myResults.add(results.elementAt(i));
    		}
        	
        	// perform the second ICD search now
        	performSearch(true);
        }
    	else {
    		if (type.equals("ICD2")) {
               	// add ALL results to array
		        for (int i = 0; i < results.size(); i++) {
	           		myResults.add(results.elementAt(i));
		    	}
            }
        	else {
        		// a normal search operation
    	        myResults = results;
    		}
            
	    	// show the results through an adapter wrapped with ads
	    	if (myResults.size() > 0) {
	
	    		// Entries are cast to the class for currentCodeType and copied into an array
	    		// before posting, so the posted Runnable shows a fixed snapshot rather than
	    		// myResults, which a later search could replace.
	    		if (currentCodeType.equals("ICD10")) {
		    		ICD10Entry[] icdResults = new ICD10Entry[myResults.size()];
	    			for (int i = 0; i < myResults.size(); i++) {
	    				icdResults[i] = (ICD10Entry) myResults.elementAt(i);
		    		}
		    		
		    		final ICD10Entry[] finalICDResults = icdResults;
		    		
		    		myHandler.post(new Runnable() { 
		                public void run() { 
		                	mInfoText.setVisibility(View.GONE);
		                	
		                	BaseAdapter adapter1 = new ICDResultListAdapter(activityRef, R.layout.results_row, finalICDResults);
		                	BaseAdapter adapter = new AdAdapterWrapper(activityRef, 
				    				 								   adapter1, 
				    				 								   0,
				    				 								   7, 
				    				 								   SettingsManager.getInstance(activityRef).getAdProvider());
		
		                    mResultList.setAdapter(adapter);			
		                    mResultList.setVisibility(View.VISIBLE);
		                } 
		    		});
	    		}
	    		
	    		
	    		// ICD and ICD10 results both use ICDResultListAdapter, which is why onItemClick
	    		// reads currentCodeType for ICD rows.
	    		if (currentCodeType.equals("ICD")) {
		    		ICDEntry[] icdResults = new ICDEntry[myResults.size()];
	    			for (int i = 0; i < myResults.size(); i++) {
	    				icdResults[i] = (ICDEntry) myResults.elementAt(i);
		    		}
		    		
		    		final ICDEntry[] finalICDResults = icdResults;
		    		
		    		myHandler.post(new Runnable() { 
		                public void run() { 
		                	mInfoText.setVisibility(View.GONE);
		                	
		                	BaseAdapter adapter1 = new ICDResultListAdapter(activityRef, R.layout.results_row, finalICDResults);
		                	BaseAdapter adapter = new AdAdapterWrapper(activityRef, 
				    				 								   adapter1, 
				    				 								   0,
				    				 								   7, 
				    				 								   SettingsManager.getInstance(activityRef).getAdProvider());
		
		                    mResultList.setAdapter(adapter);			
		                    mResultList.setVisibility(View.VISIBLE);
		                } 
		    		});
	    		}
	    		
	    		if (currentCodeType.equals("CPT")) {
		    		CPTEntry[] cptResults = new CPTEntry[myResults.size()];
	    			for (int i = 0; i < myResults.size(); i++) {
	    				cptResults[i] = (CPTEntry) myResults.elementAt(i);
		    		}
		    		
		    		final CPTEntry[] finalCPTResults = cptResults;
		    		
		    		myHandler.post(new Runnable() { 
		                public void run() { 
		                	mInfoText.setVisibility(View.GONE);
		                	
		                	BaseAdapter adapter1 = new CPTResultListAdapter(activityRef, R.layout.results_row, finalCPTResults);
		                	BaseAdapter adapter = new AdAdapterWrapper(activityRef, 
				    				 								   adapter1, 
				    				 								   0,
				    				 								   7, 
				    				 								   SettingsManager.getInstance(activityRef).getAdProvider());
		
		                    mResultList.setAdapter(adapter);			
		                    mResultList.setVisibility(View.VISIBLE);
		                } 
		    		});
	    		}
	    		
	    		if (currentCodeType.equals("ASA")) {
		    		ASAEntry[] asaResults = new ASAEntry[myResults.size()];
	    			for (int i = 0; i < myResults.size(); i++) {
	    				asaResults[i] = (ASAEntry) myResults.elementAt(i);
		    		}
		    		
		    		final ASAEntry[] finalASAResults = asaResults;
		    		
		    		myHandler.post(new Runnable() { 
		                public void run() { 
		                	mInfoText.setVisibility(View.GONE);
		                	
		                	BaseAdapter adapter1 = new ASAResultListAdapter(activityRef, R.layout.results_row, finalASAResults);
		                	BaseAdapter adapter = new AdAdapterWrapper(activityRef, 
			    				 								   adapter1, 
			    				 								   0,
			    				 								   7, 
			    				 								   SettingsManager.getInstance(activityRef).getAdProvider());
		
		                    mResultList.setAdapter(adapter);			
		                    mResultList.setVisibility(View.VISIBLE);
		                } 
		    		});
	    		}
	    		
	    	}
	    	else {
	    		// No result found
	    		myHandler.post(new Runnable() { 
	                public void run() { 
	                	mInfoText.setVisibility(View.VISIBLE);
	                	mInfoText.setText("No Results Found."); 
	                } 
	    		});
	    	}
    
    	}
    }
    
    /**
     * Builds the terms and starts the search for currentCodeType; text under three characters does
     * nothing. With isICD2 true it runs the second ICD pass, keeping previousSearchCount and
     * leaving the keyboard and status text alone.
     */
    private void performSearch(boolean isICD2) {
    	
    	if (!isICD2) {
    		previousSearchCount = 0;
    	}
    	
    	String searchText = mSearchText.getEditableText().toString();
    	if (searchText != null && searchText.length() >=3) {
				
    		SegmentedButton choice = (SegmentedButton)this.findViewById(mRadioGroup.getCheckedRadioButtonId());
	        
    		if (!isICD2) {
				// Hide the soft keyboard.
		    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
		        
		        // Hides old results while the new search runs; searchComplete shows the list
		        // again.
		        mResultList.setVisibility(View.GONE);
				mInfoText.setVisibility(View.VISIBLE);
				mInfoText.setText("Searching for " + mSearchText.getEditableText().toString() + " from " + choice.getText() + " codes."); 
    		}
			
	        // Collect the search entries.
	        int currentIndex = 0;
	        // Splits the trimmed text on spaces into lowercase SearchTerms. Terms that look like
	        // medical codes go to the front, so with several codes the last typed comes first. For
	        // example, "fracture 813.0 arm" gives 813.0, fracture, arm.
	        Vector searchTerms = new Vector();
	        searchText = searchText.trim();
	        int nextSpace;
	        
	        while (true) {
	        	nextSpace = searchText.indexOf(' ', currentIndex);
	        	
	        	if (nextSpace < 0) {
	        		break;
	        	}
	        	
	        	// in the case of back to back spaces
	        	if (nextSpace <= currentIndex) {
	        		currentIndex++;
	        		continue;
	        	}
	        	
	        	String termString = searchText.substring(currentIndex, nextSpace).toLowerCase();
	    		SearchTerm st = new SearchTerm(termString, Substitutions.getInstance());
	    		
	    		if (st.isMedicalCode()) {
	    			searchTerms.insertElementAt(st, 0);
	    		}
	    		else {
	    			searchTerms.addElement(st);
	    		}
	    		
	        	currentIndex = nextSpace + 1;
	        }
	        
	        // Text after the last space, or the whole text when there is none, becomes the final
	        // term.
	        SearchTerm st = new SearchTerm(searchText.substring(currentIndex).toLowerCase(), Substitutions.getInstance());
	        if (st.isMedicalCode()) {
    			searchTerms.insertElementAt(st, 0);
    		}
    		else {
    			searchTerms.addElement(st);
    		}
	        
	        currentIndex = nextSpace + 1;
	        
	        // Each branch passes the terms to sameSearch and then startSearch, in that order, with
	        // this activity as both context and listener.
	        if (currentCodeType.equals("ICD10")) {
	        	ICDSearch icdSearch = ICDSearch.getICD10Instance();
	        	icdSearch.sameSearch(searchTerms);
	        	icdSearch.startSearch(this, searchTerms, this);
	        }
	        else if (currentCodeType.equals("ICD")) {
	        	// The first ICD pass uses ICDSearch.getInstance and the second uses ICDSearch2;
	        	// ICD10 uses ICDSearch.getICD10Instance instead.
	        	if (isICD2) {
		        	ICDSearch2 icdSearch = ICDSearch2.getInstance();
		        	icdSearch.sameSearch(searchTerms);
		        	icdSearch.startSearch(this, searchTerms, this);
	        	}
	        	else {
		        	ICDSearch icdSearch = ICDSearch.getInstance();
		        	icdSearch.sameSearch(searchTerms);
		        	icdSearch.startSearch(this, searchTerms, this);
	        	}
	        }
	        else if (currentCodeType.equals("ASA")) {
	        	ASASearch asaSearch = ASASearch.getInstance();
	        	asaSearch.sameSearch(searchTerms);
	        	asaSearch.startSearch(this, searchTerms, this);
	        }
	        else {
				// Any code type other than ICD10, ICD or ASA falls through to a CPT search.
				CPTSearch cptSearch = CPTSearch.getInstance();
	        	cptSearch.sameSearch(searchTerms);
	        	cptSearch.startSearch(this, searchTerms, this);
	        }
    	}
    }

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's view tag decides the action; a tag of none of these holder types does nothing.
		Object c = view.getTag();
		if (c instanceof ICDResultViewHolder) {
			ICDResultViewHolder h = (ICDResultViewHolder) c;
    		
    		// Launch the description view for clicked entry.
    		Intent i = new Intent(activityRef, DetailsScreen.class);
    		i.putExtra(DetailsScreen.CODE_TYPE, currentCodeType);
    		i.putExtra(DetailsScreen.CODE_VALUE, h.entry.code);   		
    		activityRef.startActivity(i);
		}
		if (c instanceof CPTResultViewHolder) {
			CPTResultViewHolder h = (CPTResultViewHolder) c;
    		
    		// Launch the description view for clicked entry.
    		Intent i = new Intent(activityRef, DetailsScreen.class);
    		// CPT and ASA holders send a fixed code type instead of currentCodeType.
    		i.putExtra(DetailsScreen.CODE_TYPE, "CPT");
    		i.putExtra(DetailsScreen.CODE_VALUE, h.entry.code);   		
    		activityRef.startActivity(i);
		}
		if (c instanceof ASAResultViewHolder) {
			ASAResultViewHolder h = (ASAResultViewHolder) c;
    		
    		// Launch the description view for clicked entry.
    		Intent i = new Intent(activityRef, DetailsScreen.class);
    		i.putExtra(DetailsScreen.CODE_TYPE, "ASA");
    		i.putExtra(DetailsScreen.CODE_VALUE, h.entry.code);   		
    		activityRef.startActivity(i);
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
        switch (item.getItemId()) {
	        // Already on the search screen, so nothing happens.
	        case R.id.search_item: {
	        	break;
	        }

	        case R.id.category_item: {
		        Intent i = new Intent(activityRef, CategoryScreen.class);
				activityRef.startActivity(i);
				break;
	        }
	        
	        case R.id.favorites_item: {
		        Intent i = new Intent(activityRef, FavoritesScreen.class);
				activityRef.startActivity(i);
				break;
	        }

	        case R.id.drugs_item: {
		        Intent i = new Intent(activityRef, DrugsScreen.class);
				activityRef.startActivity(i);
				break;
	        }
	        
	        case R.id.account_item: {
	        	Intent i = new Intent(activityRef, AccountScreen.class);
	        	activityRef.startActivity(i);
	        	break;
	        }
	        
	        case R.id.about_item: {
		        Intent i = new Intent(activityRef, AboutScreen.class);
				activityRef.startActivity(i);
				break;
	        }
	        
	        case R.id.help_item: {
		        Intent i = new Intent(activityRef, HelpScreen.class);
				activityRef.startActivity(i);
				break;
	        }
	        
	        case R.id.tips_item: {
		        Intent i = new Intent(activityRef, TipsScreen.class);
				activityRef.startActivity(i);
				break;
	        }
	        
			case R.id.purchase_item: {
				Intent i = new Intent(activityRef, PurchaseScreen.class);	
				activityRef.startActivity(i);
				break;
			}
			
			case R.id.exit_item: {
				// Setting mExitSelected makes onDestroy kill the process instead of only closing
				// this activity.
				mExitSelected = true;
				finish();
				break;
			}
			
			default: {
				// Items not handled here go to the superclass, whose answer is returned.
				result = super.onOptionsItemSelected(item);
				break;
			}
        }
        return result;
	}

		
}
