/*
 * Shows one code chosen by the CODE_TYPE and CODE_VALUE intent extras, looks its entry up through
 * Utilities, and fills name labels and flag icons from it. For ASA and CPT entries a background
 * thread loads each linked XWalkEntry in turn, posts progress text to the UI thread through a
 * Handler, and then installs an XWalkListAdapter in the list view. A favorites button toggles the
 * code in the SettingsManager list for its type, and its label is kept naming the action the next
 * click will take. The options menu opens the app's other screens.
 */
package com.aldanor.abeocoder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Activity whose whole display is decided once in onCreate from the intent; later changes come
 * only from the favorites button, the loader thread's posts and onResume.
 */
public class DetailsScreen extends AbeoActivity {
	
	/**
	 * Intent extra keys read in onCreate; a caller must put both, since a null CODE_TYPE reaches
	 * codeType.equals before any view is filled.
	 */
	public static String CODE_TYPE = "CodeType";
	public static String CODE_VALUE = "CodeValue";
	private TextView mCodeNameText;
	private TextView mShortNameText;
	private TextView mLongNameText;
	private TextView mCodesText;
	private TextView mLoadingText;
	private ImageView mMarsImage;
	private ImageView mVenusImage;
	private ImageView mPregnancyImage;
	private ImageView mQuestionImage;
	private ImageView mStarImage;
	private Button mFavoriteButton;
	/**
	 * Holds this activity so the anonymous listener, runnables and menu handler can pass it as a
	 * Context without writing DetailsScreen.this.
	 */
	private DetailsScreen activityRef;
	private ListView mListView;
	/**
	 * Set on the UI thread only after a loader thread has finished; it stays null for ICD codes
	 * and for ASA or CPT codes with no linked entries.
	 */
	private XWalkListAdapter mListAdapter;
	/**
	 * Linked-entry count for an ASA or CPT code; the loader thread reads it for its array size,
	 * loop bound and progress text, so it is set before the thread starts.
	 */
	private int mTotalXWalkEntries;
	private Handler myHandler;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.details);
        // A Handler built with no Looper argument binds to the creating thread, here the UI
        // thread, which is why the loader threads post all view updates through it.
        myHandler = new Handler();
        activityRef = this;
        
        Intent intent = this.getIntent();
        // Both values are final so the click listener below can capture them.
        final String codeType = intent.getStringExtra(CODE_TYPE);
        final String codeValue = intent.getStringExtra(CODE_VALUE);
        
        mCodeNameText = (TextView) findViewById(R.id.CodeNameText);
        mShortNameText = (TextView) findViewById(R.id.ShortNameText);
        mLongNameText = (TextView) findViewById(R.id.LongNameText);
        mCodesText = (TextView) findViewById(R.id.CodesText);
        mLoadingText = (TextView) findViewById(R.id.LoadingText);
        mStarImage = (ImageView) findViewById(R.id.star_mark_image);
        mQuestionImage = (ImageView) findViewById(R.id.question_mark_image);
        mPregnancyImage = (ImageView) findViewById(R.id.pregnancy_image);
        mMarsImage = (ImageView) findViewById(R.id.mars_image);
        mVenusImage = (ImageView) findViewById(R.id.venus_image);
        mFavoriteButton = (Button) findViewById(R.id.FavoriteButton);
        mFavoriteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Each branch checks current membership, flips it, and sets the label to the
				// opposite action; for example a CPT code not yet saved is added and the button
				// then reads the remove_from_favorites string.
				if (codeType.equals("ICD10")) {
					if (SettingsManager.getInstance(activityRef).isICD10Favorite(codeValue)) {
						SettingsManager.getInstance(activityRef).removeICD10Favorite(activityRef, codeValue);
						mFavoriteButton.setText(getString(R.string.add_to_favorites));
					} else {
						SettingsManager.getInstance(activityRef).addICD10Favorite(activityRef, codeValue);
						mFavoriteButton.setText(getString(R.string.remove_from_favorites));
					}
				} else if (codeType.equals("ICD")) {
					if (SettingsManager.getInstance(activityRef).isICDFavorite(codeValue)) {
						SettingsManager.getInstance(activityRef).removeICDFavorite(activityRef, codeValue);
						mFavoriteButton.setText(getString(R.string.add_to_favorites));
					} else {
						SettingsManager.getInstance(activityRef).addICDFavorite(activityRef, codeValue);
						mFavoriteButton.setText(getString(R.string.remove_from_favorites));
					}
				} else if (codeType.equals("ASA")) {
					if (SettingsManager.getInstance(activityRef).isASAFavorite(codeValue)) {
						SettingsManager.getInstance(activityRef).removeASAFavorite(activityRef, codeValue);
						mFavoriteButton.setText(getString(R.string.add_to_favorites));
					} else {
						SettingsManager.getInstance(activityRef).addASAFavorite(activityRef, codeValue);
						mFavoriteButton.setText(getString(R.string.remove_from_favorites));
					}
				} else {
					
					// Any type other than ICD10, ICD or ASA lands here and is handled as CPT,
					// matching the last display branch below.
					if (SettingsManager.getInstance(activityRef).isCPTFavorite(codeValue)) {
						SettingsManager.getInstance(activityRef).removeCPTFavorite(activityRef, codeValue);
						mFavoriteButton.setText(getString(R.string.add_to_favorites));
					} else {
						SettingsManager.getInstance(activityRef).addCPTFavorite(activityRef, codeValue);
						mFavoriteButton.setText(getString(R.string.remove_from_favorites));
					}
				}
			}
		});

        // Looked up before the display methods run, because the ASA and CPT loaders set its
        // adapter.
        mListView = (ListView) findViewById(R.id.XWalkList);
        
        // Picks the display method and the initial button label from the same type test as the
        // click listener, so both agree on which favorites list the code belongs to.
        if (codeType.equals("ICD10")) {
        	displayICDCode(codeValue, true);
        	if (SettingsManager.getInstance(this).isICD10Favorite(codeValue)) {
        		mFavoriteButton.setText(getString(R.string.remove_from_favorites));
        	} else {
        		mFavoriteButton.setText(getString(R.string.add_to_favorites));
        	}
        } else if (codeType.equals("ICD")) {
        	displayICDCode(codeValue, false);
        	if (SettingsManager.getInstance(this).isICDFavorite(codeValue)) {
        		mFavoriteButton.setText(getString(R.string.remove_from_favorites));
        	} else {
        		mFavoriteButton.setText(getString(R.string.add_to_favorites));
        	}
        } else if (codeType.equals("ASA")) {
        	displayASACode(codeValue);
        	if (SettingsManager.getInstance(this).isASAFavorite(codeValue)) {
        		mFavoriteButton.setText(getString(R.string.remove_from_favorites));
        	} else {
        		mFavoriteButton.setText(getString(R.string.add_to_favorites));
        	}
        } else {
        	displayCPTCode(codeValue);
        	if (SettingsManager.getInstance(this).isCPTFavorite(codeValue)) {
        		mFavoriteButton.setText(getString(R.string.remove_from_favorites));
        	} else {
        		mFavoriteButton.setText(getString(R.string.add_to_favorites));
        	}
        }
	}
	
	@Override 
	protected void onResume() {
		super.onResume();
		
		// Mark the crosswalk list as unlocked and refresh it.
		
		if (mListView != null) {
			ListAdapter adapter = mListView.getAdapter();
			// The adapter is null until a loader thread posts its result, and never set for ICD
			// codes; instanceof is false for null, so those cases skip the update.
			if (adapter instanceof XWalkListAdapter) {
				((XWalkListAdapter)adapter).setUnlocked(true);
				((XWalkListAdapter)adapter).notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Chooses the ICD10 or ICD lookup by the flag; if the lookup returns null no view is changed
	 * and the layout's defaults stay on screen.
	 */
	private void displayICDCode(String codeValue, boolean isICD10) {
		ICDEntry entry = null;
		if (isICD10) {
			entry = Utilities.getICD10Entry(this, codeValue);
		} else {
			entry = Utilities.getICDEntry(this, codeValue);
		}
		if (entry != null) {
			mCodeNameText.setText(entry.code);
			mShortNameText.setText(entry.shortName);
			mLongNameText.setText(entry.name);
			// Flags arrive as strings and are compared with "1"; a billable code hides the codes
			// line, any other value shows it in red as not billable.
			if (entry.isBillable.equals("1")) {
				mCodesText.setVisibility(TextView.GONE);
			} else {
				mCodesText.setTextColor(Color.RED);
				mCodesText.setText("Not Billable");
			}
			// The star icon is used only for CPT entries, so it is hidden for every ICD entry.
			mStarImage.setVisibility(ImageView.GONE);
			// "F" shows only the Venus icon, "M" only the Mars icon, and any other value,
			// including empty, hides both.
			if (entry.sex.equals("F")) {
				mMarsImage.setVisibility(ImageView.GONE);
				mVenusImage.setVisibility(ImageView.VISIBLE);
			} else if (entry.sex.equals("M")) {
				mMarsImage.setVisibility(ImageView.VISIBLE);
				mVenusImage.setVisibility(ImageView.GONE);
			} else {
				mMarsImage.setVisibility(ImageView.GONE);
				mVenusImage.setVisibility(ImageView.GONE);
			}
			if (entry.isMaternity.equals("1")) {
				mPregnancyImage.setVisibility(ImageView.VISIBLE);
			} else {
				mPregnancyImage.setVisibility(ImageView.GONE);
			}
			if (entry.isUnspecified.equals("1")) {
				mQuestionImage.setVisibility(ImageView.VISIBLE);
			} else {
				mQuestionImage.setVisibility(ImageView.GONE);
			}
			// ICD entries have no linked list, so the count is zeroed and the loading text hidden
			// at once instead of waiting for a thread.
			mListAdapter = null;
			mTotalXWalkEntries = 0;
			mLoadingText.setVisibility(TextView.GONE);
		}
	}
	
	/**
	 * Fills the labels, hides every flag icon, then loads the linked entries off the UI thread
	 * when the entry lists any CPT codes.
	 */
	private void displayASACode(String codeValue) {
		final ASAEntry entry = Utilities.getASAEntry(this, codeValue);
		if (entry != null) {
			mCodeNameText.setText(entry.code);
			mShortNameText.setText(entry.shortName);
			mLongNameText.setText(entry.name);
			mCodesText.setText("CPT Codes:");
			mMarsImage.setVisibility(ImageView.GONE);
			mVenusImage.setVisibility(ImageView.GONE);
			mPregnancyImage.setVisibility(ImageView.GONE);
			mStarImage.setVisibility(ImageView.GONE);
			mQuestionImage.setVisibility(ImageView.GONE);
			// The size of CPTCodes fixes how many linked entries the thread fetches.
			mTotalXWalkEntries = entry.CPTCodes.size();
			
			if (mTotalXWalkEntries > 0) {
			
				// Each fetch calls getXWalkEntries with index j and count 1 and keeps the first
				// element, so one lookup runs per linked code.
				Thread searchingThread = new Thread() {
					public void run() {
						XWalkEntry[] xwalkArray = new XWalkEntry[mTotalXWalkEntries];
						for (int j=0; j<mTotalXWalkEntries; j++) {
							xwalkArray[j] = (XWalkEntry)entry.getXWalkEntries(DetailsScreen.this, j, 1).elementAt(0);
							// Posts progress at every tenth index; with 25 entries the text reads
							// Loaded 0, then 10, then 20 out of 25 before the list replaces it.
							if (j % 10 == 0) { 
								final int currentCount = j;
								myHandler.post(new Runnable() {
									public void run() {
										// Show a count going up.
										mLoadingText.setText("Loaded " + currentCount + " out of " + mTotalXWalkEntries);
									}
								});
							}
						}
						// Copied into a final local so the anonymous runnable can capture it.
						final XWalkEntry[] finalXWalkArray = xwalkArray;
						// Views may be touched only on the UI thread, so the adapter is built and
						// set in a posted runnable rather than in the loader thread.
						myHandler.post(new Runnable() {
							public void run() {
								// Now that all data is loaded, fill in the list view.
								mListAdapter = new XWalkListAdapter(activityRef, R.layout.xwalk_row, finalXWalkArray, true);
								mListView.setAdapter(mListAdapter);
								mLoadingText.setVisibility(TextView.GONE);
							}
						});
					}
				};
				// Runs the loader at normal priority, so it shares the CPU with the UI thread
				// rather than preempting it.
				searchingThread.setPriority(Thread.NORM_PRIORITY);
				searchingThread.start();
			} else {
				// No linked codes means nothing to load, so the loading text is hidden right away.
				mLoadingText.setVisibility(TextView.GONE);
			}
		}
	}
	
	/**
	 * Same layout as the ASA path, with the star icon shown from isStarred, the question icon from
	 * isUnlisted, and the linked entries counted from ASACodes.
	 */
	private void displayCPTCode(String codeValue) {
		final CPTEntry entry = Utilities.getCPTEntry(this, codeValue);
		if (entry != null) {
			mCodeNameText.setText(entry.code);
			mShortNameText.setText(entry.shortName);
			mLongNameText.setText(entry.name);
			mCodesText.setText("ASA Codes:");
			if (entry.sex.equals("F")) {
				mMarsImage.setVisibility(ImageView.GONE);
				mVenusImage.setVisibility(ImageView.VISIBLE);
			} else if (entry.sex.equals("M")) {
				mMarsImage.setVisibility(ImageView.VISIBLE);
				mVenusImage.setVisibility(ImageView.GONE);
			} else {
				mMarsImage.setVisibility(ImageView.GONE);
				mVenusImage.setVisibility(ImageView.GONE);
			}
			if (entry.isMaternity.equals("1")) {
				mPregnancyImage.setVisibility(ImageView.VISIBLE);
			} else {
				mPregnancyImage.setVisibility(ImageView.GONE);
			}
			if (entry.isUnlisted.equals("1")) {
				mQuestionImage.setVisibility(ImageView.VISIBLE);
			} else {
				mQuestionImage.setVisibility(ImageView.GONE);
			}
			if (entry.isStarred.equals("1")) {
				mStarImage.setVisibility(ImageView.VISIBLE);
			} else {
				mStarImage.setVisibility(ImageView.GONE);
			}
			
			mTotalXWalkEntries = entry.ASACodes.size();
			
			if (mTotalXWalkEntries > 0) {
				// Captured for the loader thread; it refers to the same activity as
				// DetailsScreen.this in the ASA path.
				final Context context = this;
				Thread searchingThread = new Thread() {
					public void run() {
						XWalkEntry[] xwalkArray = new XWalkEntry[mTotalXWalkEntries];
						for (int j=0; j<mTotalXWalkEntries; j++) {
							xwalkArray[j] = (XWalkEntry)entry.getXWalkEntries(context, j, 1).elementAt(0);
							if (j % 10 == 0) { 
								final int currentCount = j;
								myHandler.post(new Runnable() {
									public void run() {
										// Show a count going up.
										mLoadingText.setText("Loaded " + currentCount + " out of " + mTotalXWalkEntries);
									}
								});
							}
						}
						final XWalkEntry[] finalXWalkArray = xwalkArray;
						myHandler.post(new Runnable() {
							public void run() {
								// Now that all data is loaded, fill in the list view.
								mListAdapter = new XWalkListAdapter(activityRef, R.layout.xwalk_row, finalXWalkArray, true);
								mListView.setAdapter(mListAdapter);
								mLoadingText.setVisibility(TextView.GONE);
							}
						});
					}
				};
				searchingThread.setPriority(Thread.NORM_PRIORITY);
				searchingThread.start();
			} else {
				mLoadingText.setVisibility(TextView.GONE);
			}
		}
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
        switch (item.getItemId()) {
        case R.id.search_item:
        	{
	        	Intent i = new Intent(activityRef, SearchScreen.class);
	    		// With CLEAR_TOP and SINGLE_TOP, an existing SearchScreen in the task has the
	    		// activities above it finished and receives this intent instead of a new instance
	    		// being created.
	    		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    		activityRef.startActivity(i);
        	}
    		break;

        case R.id.exit_item:
        	{
	        	// The static flag is set before SearchScreen is brought forward, in the same way
	        	// as the search item, so it is already true when that screen gets the intent.
	        	SearchScreen.exitApp = true;
	    		Intent i = new Intent(activityRef, SearchScreen.class);
	    		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    		activityRef.startActivity(i);
        	}
    		break;
        
        case R.id.category_item:
        	{
	        	// These screens open with default flags, so each click pushes a new activity on
	        	// top of this one.
	        	Intent i = new Intent(activityRef, CategoryScreen.class);
	    		activityRef.startActivity(i);
        	}
    		break;

        case R.id.favorites_item:
        	{
	        	Intent i = new Intent(activityRef, FavoritesScreen.class);
	    		activityRef.startActivity(i);
        	}
    		break;

        case R.id.drugs_item:
        	{
	        	Intent i = new Intent(activityRef, DrugsScreen.class);
	    		activityRef.startActivity(i);
        	}
    		break;

        case R.id.account_item:
        	{
	        	Intent i = new Intent(activityRef, AccountScreen.class);
	    		activityRef.startActivity(i);
        	}
    		break;

        case R.id.about_item:
        	{
	        	Intent i = new Intent(activityRef, AboutScreen.class);
	    		activityRef.startActivity(i);
        	}
    		break;
        
        case R.id.help_item:
        	{
	        	Intent i = new Intent(activityRef, HelpScreen.class);
	    		activityRef.startActivity(i);
        	}
    		break;
    		
        case R.id.tips_item:
        	{
	        	Intent i = new Intent(activityRef, TipsScreen.class);
	    		activityRef.startActivity(i);
        	}
    		break;
    		
        case R.id.purchase_item:
        	{
	        	Intent i = new Intent(activityRef, PurchaseScreen.class);
	    		activityRef.startActivity(i);
        	}
    		break;

        default:
            // Items this menu does not handle go to the superclass, which decides the return
            // value.
            return super.onOptionsItemSelected(item);
        }
        // Returning true marks the item as handled for every case above.
        return true;
    }	


}
