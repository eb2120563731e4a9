/*
 * Shows the codes of one subcategory and opens a code's detail screen when a row is tapped.
 * onCreate reads the code type and the category and subcategory indexes from the launching intent.
 * showResults then looks the subcategory up in the matching singleton category set, wraps each
 * code string in a typed entry, and installs a typed adapter inside an AdAdapterWrapper.
 * onItemClick works back from the row's view holder to the entry's code and type and passes them
 * to DetailsScreen, while the options menu moves to the app's other screens.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.Vector;

public class CategoryResultsScreen extends AbeoActivity implements OnItemClickListener{
  private ListView mResultsList;

  private Handler myHandler;
  private CategoryResultsScreen activityRef;

  private String mCodeType;
  private int mCategoryIndex;
  private int mSubcategoryIndex;

  /**
   * Intent extra keys that callers use to launch this screen; the code type must be one of "ASA",
   * "CPT", "ICD" or "ICD10", the only strings showResults compares against.
   */
  public static String CODE_TYPE = "CodeType";
  public static String CATEGORY_INDEX = "CatIndex";
  public static String SUBCATEGORY_INDEX = "SubCatIndex";
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.category_results);
    
    // Initialize objects
    myHandler = new Handler();
    activityRef = this;

    // Retrieve the code type and indexes from the intent
    Intent intent = getIntent(); 
    mCodeType = intent.getStringExtra(CODE_TYPE);
    // Missing index extras default to 0, meaning the first category and its first subcategory.
    mCategoryIndex = intent.getIntExtra(CATEGORY_INDEX, 0);
    mSubcategoryIndex = intent.getIntExtra(SUBCATEGORY_INDEX, 0);
    
    // Next need to wire up the result entries...
    mResultsList = (ListView)findViewById(R.id.CategoryResultList);
    mResultsList.setOnItemClickListener(this);
    
    // Runs only after mResultsList has been found, because showResults sets its adapter.
    showResults();

  }
  
  private void showResults(){
    
    Category cat;
    Subcategory subcat;
    BaseAdapter adapter = null;
    Vector catVector = new Vector();
    
    // Show the correct display data based on which code set is to be used
    if (mCodeType.equals("ASA"))
        catVector = ASACategories.getInstance().vector;
    if (mCodeType.equals("CPT"))
        catVector = CPTCategories.getInstance().vector;
    if (mCodeType.equals("ICD"))
        catVector = ICDCategories.getInstance().vector;
    if (mCodeType.equals("ICD10"))
        catVector = ICDCategories.getICD10Instance().vector;

    // The indexes are positions in the vectors, so category 2 with subcategory 0 picks the first
    // subcategory of the third category; an index past the end throws.
    cat = (Category) catVector.elementAt(mCategoryIndex);
    Vector subcatVector = cat.subcategories;
    subcat = (Subcategory) subcatVector.elementAt(mSubcategoryIndex);
    Vector codesVector = subcat.codes;

    // Now walk through each code and create the appropriate entries
    if (mCodeType.equals("ASA"))
    {
      ASAEntry[] asaEntries = new ASAEntry[codesVector.size()];
      for (int i = 0; i < codesVector.size(); i++)
      {
        // Each element is cast to String, so the subcategory's codes vector must hold only strings
        // or the cast throws ClassCastException.
        asaEntries[i] = new ASAEntry(this,(String)codesVector.elementAt(i),false);
      }
      adapter = new ASAResultListAdapter(activityRef,R.layout.results_row, asaEntries);

    }

    if (mCodeType.equals("CPT"))
    {
      CPTEntry[] cptEntries = new CPTEntry[codesVector.size()];
      for (int i = 0; i < codesVector.size(); i++)
      {
        cptEntries[i] = new CPTEntry(this,(String)codesVector.elementAt(i),false);
      }
      adapter = new CPTResultListAdapter(activityRef,R.layout.results_row, cptEntries);

    }

    if (mCodeType.equals("ICD"))
    {
      ICDEntry[] icdEntries = new ICDEntry[codesVector.size()];
      for (int i = 0; i < codesVector.size(); i++)
      {
        icdEntries[i] = new ICDEntry(this,(String)codesVector.elementAt(i),false);
      }
      adapter = new ICDResultListAdapter(activityRef,R.layout.results_row, icdEntries);
    }
    if (mCodeType.equals("ICD10"))
    {
      ICD10Entry[] icdEntries = new ICD10Entry[codesVector.size()];
      for (int i = 0; i < codesVector.size(); i++)
      {
        icdEntries[i] = new ICD10Entry(this,(String)codesVector.elementAt(i),false);
      }
      // ICD10 entries go through the same ICD adapter; onItemClick later tells them apart by
      // checking the entry's class.
      adapter = new ICDResultListAdapter(activityRef,R.layout.results_row, icdEntries);
    }
    
    if(adapter != null)
	{

    	// The wrapper, built with the ad provider chosen in settings, becomes the list's adapter
    	// in place of the typed adapter.
    	BaseAdapter wrappedAdapter = new AdAdapterWrapper(activityRef, adapter, 
    			0,	
    			8,
			SettingsManager.getInstance(activityRef).getAdProvider());
    	mResultsList.setAdapter(wrappedAdapter);
    }
  }

public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

  // The tag is the view holder set by the row's adapter, so the holder's class tells which code
  // type the row holds; a tag of any other class, or null, matches no branch and the tap does
  // nothing.
  Object tag = view.getTag();
  
  if(tag instanceof ICDResultViewHolder){
    ICDResultViewHolder holder = (ICDResultViewHolder)tag;

    Intent i = new Intent(activityRef,DetailsScreen.class);
    String icdtype = "ICD";
    // ICD and ICD10 rows share ICDResultViewHolder, so the entry's class decides which type string
    // DetailsScreen receives.
    if(holder.entry instanceof ICD10Entry == true)
    	icdtype = "ICD10";
    
    i.putExtra(DetailsScreen.CODE_TYPE, icdtype);
    i.putExtra(DetailsScreen.CODE_VALUE, holder.entry.code);
    
    activityRef.startActivity(i);
  }
  
  
if(tag instanceof CPTResultViewHolder){
  CPTResultViewHolder holder = (CPTResultViewHolder)tag;
  
  Intent i = new Intent(activityRef,DetailsScreen.class);

  i.putExtra(DetailsScreen.CODE_TYPE, "CPT");
  i.putExtra(DetailsScreen.CODE_VALUE, holder.entry.code);
  
  activityRef.startActivity(i);
}
if(tag instanceof ASAResultViewHolder){
	ASAResultViewHolder holder = (ASAResultViewHolder)tag;
	  
	  Intent i = new Intent(activityRef,DetailsScreen.class);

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

/* Handles item selections */
@Override
public boolean onOptionsItemSelected(MenuItem item) {
  Intent i = null;
  // Stays true for every item handled here; only the default branch asks the superclass.
  boolean result = true;
  

  switch (item.getItemId()) {
      case R.id.search_item:
              i = new Intent(activityRef, SearchScreen.class);
              
              // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing SearchScreen
              // in the task and hands it this intent instead of starting another copy.
              i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
              activityRef.startActivity(i);
              break;
      case R.id.category_item:
              // Do nothing.
              break;
      case R.id.favorites_item:
              i = new Intent(activityRef, FavoritesScreen.class);
              activityRef.startActivity(i);
              break;
         case R.id.drugs_item:
              i = new Intent(activityRef, DrugsScreen.class);
              activityRef.startActivity(i);
              break;
      case R.id.account_item:
              i = new Intent(activityRef, AccountScreen.class);
              activityRef.startActivity(i);
              break;
      case R.id.about_item:
              i = new Intent(activityRef, AboutScreen.class);
              activityRef.startActivity(i);
              break;
      case R.id.help_item:
              i = new Intent(activityRef, HelpScreen.class);
              activityRef.startActivity(i);
              break;
      case R.id.tips_item:
              i = new Intent(activityRef, TipsScreen.class);
              activityRef.startActivity(i);
              break;
      case R.id.purchase_item:
    	  	 i = new Intent(activityRef, PurchaseScreen.class);
    	  	 activityRef.startActivity(i);
    	  	break;
    	  	
      case R.id.exit_item:
              // Set the exit flag before sending to search
              SearchScreen.exitApp = true;
              
              // The static exitApp flag is set before the intent goes out, so it is already in
              // place when SearchScreen receives it through the same flag pair as the search item.
              i = new Intent(activityRef, SearchScreen.class);
              
              i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
              activityRef.startActivity(i);
              break;
      default:
              // Unhandled items get the superclass's handling and its return value.
              result = super.onOptionsItemSelected(item);
  }
  return result;
}

}
