/*
 * Lists the categories of the code set chosen with four segmented buttons and opens the
 * subcategory screen for a tapped category. The chosen set lives in Utilities as a shared string.
 * Each button's click stores its type there and rebuilds the list, onCreate checks the button that
 * matches the stored value, and onItemClick forwards that value with the category's index. The
 * list is filled by the inner CategoryListAdapter wrapped in an AdAdapterWrapper, and onResume
 * enables the CPT and ASA buttons only when settings allow code access.
 */
package com.aldanor.abeocoder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Vector;

public class CategoryScreen extends AbeoActivity implements OnItemClickListener{
  private ListView mCategoryList;

  private Handler myHandler;
  private CategoryScreen activityRef;
  
  private RadioGroup mRadioGroup;
  private SegmentedButton mCPTButton;
  private SegmentedButton mASAButton;
  private SegmentedButton mICDButton;
  private SegmentedButton mICD10Button;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.category);

    // Initialize objects
    myHandler = new Handler();
    activityRef = this;
    
    mCategoryList = (ListView)findViewById(R.id.CategoryList);
    mCategoryList.setOnItemClickListener(this);
    
    mRadioGroup = (RadioGroup)findViewById(R.id.codeGroup2);

    // Now get to the buttons and set them up
    mCPTButton = (SegmentedButton)findViewById(R.id.catCPTButton);
    mCPTButton.setOnClickListener(new OnClickListener(){
      @Override
      public void onClick(View v) {
    	// Storing the type first is required, because showResults reads the code set back from
    	// Utilities rather than from the button.
    	Utilities.setCodeSetInUse("CPT");
        showResults();
      }
    });
    mASAButton = (SegmentedButton)findViewById(R.id.catASAButton);
    mASAButton.setOnClickListener(new OnClickListener(){
      @Override
      public void onClick(View v) {
    	Utilities.setCodeSetInUse("ASA");
        showResults();
      }
    });
    mICDButton = (SegmentedButton)findViewById(R.id.catICDButton);
    mICDButton.setOnClickListener(new OnClickListener(){
      @Override
      public void onClick(View v) {
    	Utilities.setCodeSetInUse("ICD");
        showResults();
      }
    });
    
    mICD10Button = (SegmentedButton)findViewById(R.id.catICD10Button);
    mICD10Button.setOnClickListener(new OnClickListener(){
      @Override
      public void onClick(View v) {
    	Utilities.setCodeSetInUse("ICD10");
        showResults();
      }
    });
    // Need to set the button to whatever the code type is
    if (Utilities.getCodeSetInUse().equals("ASA"))
      mASAButton.setChecked(true);
      
    if (Utilities.getCodeSetInUse().equals("CPT"))
      mCPTButton.setChecked(true);
    
    if (Utilities.getCodeSetInUse().equals("ICD"))
        mICDButton.setChecked(true);
    
    if (Utilities.getCodeSetInUse().equals("ICD10"))
        mICD10Button.setChecked(true);
    
    
    
    // And show the results!
    showResults();
  }
  
  private void showResults(){
    
    // Show the correct display data based on which code set is to be used
    Vector catVector = new Vector();
    // The same independent checks as in onCreate pick one singleton's vector; an unknown type
    // keeps the empty vector, so the list shows no categories rather than failing.
    if (Utilities.getCodeSetInUse().equals("ASA"))
      catVector = ASACategories.getInstance().vector;
    if (Utilities.getCodeSetInUse().equals("CPT"))
      catVector = CPTCategories.getInstance().vector;
    if (Utilities.getCodeSetInUse().equals("ICD"))
        catVector = ICDCategories.getInstance().vector;
    if (Utilities.getCodeSetInUse().equals("ICD10"))
        catVector = ICDCategories.getICD10Instance().vector;

    // First walk through all of the categories and create the appropriate entries
    Category[] cats = new Category[catVector.size()];
    // The vector is copied in order, so array position i is category i of the code set, and
    // getView records that position as the holder's index.
    for (int i = 0; i < catVector.size(); i++)
      cats[i] = (Category)catVector.elementAt(i);

    BaseAdapter adapter = new CategoryListAdapter(activityRef,R.layout.category_row, cats);
    
    // The wrapper, built with the ad provider chosen in settings, becomes the list's adapter in
    // place of CategoryListAdapter.
    BaseAdapter wrappedAdapter = new AdAdapterWrapper(activityRef, adapter, 
  			0,	
  			8,
  			SettingsManager.getInstance(activityRef).getAdProvider());
      	mCategoryList.setAdapter(wrappedAdapter);
  }
  
  @Override
  public void onResume(){
	  super.onResume();
	  
	  // Set cpt and asa button disabled if no access
	  SettingsManager settingsManager = SettingsManager.getInstance(this);
	  
	    // Re-checked on every resume, so a change in code access takes effect when the user
	    // returns to this screen; the ICD and ICD10 buttons are never disabled here. onCreate has
	    // already run, so the button fields are set.
	    mCPTButton.setEnabled(settingsManager.allowCodeAccess());
	    mASAButton.setEnabled(settingsManager.allowCodeAccess());
	  
  }

public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

  Object tag = view.getTag();
  // Rows whose tag is not a CategoryViewHolder are ignored.
  if(tag instanceof CategoryViewHolder){
    CategoryViewHolder holder = (CategoryViewHolder)tag;

    Intent i = new Intent(activityRef,SubCategoryScreen.class);
    i.putExtra(SubCategoryScreen.CODE_TYPE, Utilities.getCodeSetInUse());
    // holder.index is the position the inner adapter drew, which is the category's index in the
    // code set's vector; the click's position argument counts rows of the wrapped list instead.
    i.putExtra(SubCategoryScreen.INDEX, holder.index);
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
	  boolean result = true;

	  switch (item.getItemId()) {
        	case R.id.search_item:
                  i = new Intent(activityRef, SearchScreen.class);
                  // An existing SearchScreen is brought forward with the activities above it
                  // finished, and it receives the intent instead of a new copy starting.
                  i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                  activityRef.startActivity(i);
                  break;
	        case R.id.category_item:
	                // Already on page!, do nothing.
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
	                
	                // The static exitApp flag is set before the intent goes out, so SearchScreen
	                // finds it set when it receives the intent.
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

  /**
   * ArrayAdapter over the category array that reuses row views: a row is inflated only when no
   * recycled view is offered, and its TextView is looked up once and kept in a CategoryViewHolder
   * stored as the view's tag.
   */
  private class CategoryListAdapter extends ArrayAdapter<Category>{

    private int viewId;
    private Context myContext;
    private LayoutInflater mInflater;

    public CategoryListAdapter(Context context, int viewResourceId,
        Category[] items) {
      super(context, viewResourceId, items);
      myContext = context;
      viewId = viewResourceId;
      mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View v = convertView;
      CategoryViewHolder holder;
      
      if (v == null) {
          v = mInflater.inflate(viewId, null);
          holder = new CategoryViewHolder();
          holder.name = (TextView) v.findViewById(R.id.CategoryNameText);
          v.setTag(holder);
      } else {
          holder = (CategoryViewHolder)v.getTag();
      }

      // Index and text are reset on every call because a recycled view may have shown another
      // position; without this, onItemClick would open the wrong category.
      holder.index = position;
      holder.name.setText(this.getItem(position).name);

      return v;
    }
  }
  
  /**
   * Per-row data kept in a view's tag: name caches the row's TextView, and index holds the
   * category's position for onItemClick to read back.
   */
  public class CategoryViewHolder {
    public TextView name;
    public int index;
  }

}
