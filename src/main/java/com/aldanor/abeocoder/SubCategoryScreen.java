/*
 * Lists the subcategories of one category and opens CategoryResultsScreen for the row the user
 * taps. onCreate reads the code type and category index from the launching intent. showResults
 * then finds that category in the matching singleton category list, copies its subcategories into
 * an array and shows them through SubcategoryListAdapter inside AdAdapterWrapper. Each row's
 * SubcategoryViewHolder carries that row's index, and onItemClick sends it on with the code type
 * and category index. The options menu moves between the app's other screens.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Vector;

public class SubCategoryScreen extends AbeoActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Intent extra keys read in onCreate: CODE_TYPE holds one of "ASA", "CPT", "ICD" or "ICD10" as
	 * matched in showResults, and INDEX holds the category's position in that type's list.
	 */
	public static String CODE_TYPE = "CodeType";
	public static String INDEX = "Index";

	/**
	 * Set to this in onCreate and used as the Context for the adapters and for every intent this
	 * screen starts.
	 */
	private SubCategoryScreen activityRef;
	private Handler myHandler;

	private ListView mSubcategoryList;

	private int mCategoryIndex;
	private String mCodeType;

	@Override
	public void onCreate(Bundle savedInstanceState)
    {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.subcategory);

		myHandler = new Handler();
		activityRef = this;

		Intent intent = getIntent();
		mCodeType = intent.getStringExtra(CODE_TYPE);
		// A missing INDEX extra falls back to the first category, 0.
		mCategoryIndex = intent.getIntExtra(INDEX, 0);

		mSubcategoryList = (ListView) this.findViewById(R.id.SubCategoryList);
		mSubcategoryList.setOnItemClickListener(this);

		this.showResults();
    }

	private void showResults()
	{
		// Stays empty when mCodeType matches none of the four types, so elementAt below throws; a
		// null mCodeType throws at the first equals.
		Vector catVector = new Vector();

		if (mCodeType.equals("ASA")) catVector = ASACategories.getInstance().vector;
		if (mCodeType.equals("CPT")) catVector = CPTCategories.getInstance().vector;
		if (mCodeType.equals("ICD")) catVector = ICDCategories.getInstance().vector;
		// ICD and ICD10 both come from ICDCategories, but from separate instances.
		if (mCodeType.equals("ICD10")) catVector = ICDCategories.getICD10Instance().vector;

		// mCategoryIndex must lie inside the chosen vector, e.g. 0 to 4 for five categories, or
		// elementAt throws ArrayIndexOutOfBoundsException.
		Category cat = (Category)catVector.elementAt(mCategoryIndex);
		Vector subCatVector = cat.subcategories;

		// ArrayAdapter takes a typed array while the raw Vector holds Objects, so each element is
		// cast and copied in order; an empty vector gives an empty list.
		Subcategory[] subCats = new Subcategory[subCatVector.size()];
		for (int i=0; i < subCatVector.size(); i++)
		{
			subCats[i] = (Subcategory)subCatVector.elementAt(i);
		}

		// Display data
		BaseAdapter adapter = new SubcategoryListAdapter(activityRef, R.layout.category_row, subCats);        

		// The list is given the wrapper, not the subcategory adapter itself, and the ad provider
		// comes from the stored settings.
		BaseAdapter adapter1 = new AdAdapterWrapper(activityRef, adapter, 0, 8,
                SettingsManager.getInstance(activityRef).getAdProvider());
		mSubcategoryList.setAdapter(adapter1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Goes by the tapped row's tag, not the position argument: only rows built by
		// SubcategoryListAdapter carry a SubcategoryViewHolder, and taps on any other row are
		// ignored.
		Object o = view.getTag();

		if (o instanceof SubcategoryViewHolder)
		{
			SubcategoryViewHolder holder = (SubcategoryViewHolder)o;

			// Open the category results activity
			Intent i = new Intent(activityRef, CategoryResultsScreen.class);
			i.putExtra(CategoryResultsScreen.CODE_TYPE, mCodeType);
			i.putExtra(CategoryResultsScreen.CATEGORY_INDEX, mCategoryIndex);
			// holder.index is the position last bound in SubcategoryListAdapter.getView, which is
			// the index into this category's subcategories vector.
			i.putExtra(CategoryResultsScreen.SUBCATEGORY_INDEX, holder.index);
			activityRef.startActivity(i);
		}
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main_menu, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    // Handle item selection
	    switch (item.getItemId())
	    {
	        case R.id.search_item:
	        	{
		        	// Start a new search screen
					Intent i = new Intent(activityRef, SearchScreen.class);
					// CLEAR_TOP with SINGLE_TOP returns to an existing SearchScreen and finishes
					// the activities above it, instead of stacking a new instance.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					activityRef.startActivity(i);
	        	}
	            return true;

	        // Counted as handled with no action while on this screen.
	        case R.id.category_item:
	            return true;

	        case R.id.favorites_item:
	        	{
					Intent i = new Intent(activityRef, FavoritesScreen.class);
					activityRef.startActivity(i);
				}
	            return true;

	        case R.id.drugs_item:
	        	{
					Intent i = new Intent(activityRef, DrugsScreen.class);
					activityRef.startActivity(i);
				}
	            return true;

	        case R.id.account_item:
	        	{
					Intent i = new Intent(activityRef, AccountScreen.class);
					activityRef.startActivity(i);
				}
	            return true;

	        case R.id.about_item:
	        	{
					Intent i = new Intent(activityRef, AboutScreen.class);
					activityRef.startActivity(i);
				}
	            return true;

	        case R.id.help_item:
	        	{
					Intent i = new Intent(activityRef, HelpScreen.class);
					activityRef.startActivity(i);
				}
	            return true;

	        case R.id.tips_item:
	        	{
					Intent i = new Intent(activityRef, TipsScreen.class);
					activityRef.startActivity(i);
				}
	            return true;

	        case R.id.purchase_item:
	        	{
					Intent i = new Intent(activityRef, PurchaseScreen.class);
					activityRef.startActivity(i);
				}
	            return true;

	        case R.id.exit_item:
	        	{
	        		// Exit the app
	        		SearchScreen.exitApp = true;
	
					// Start a new search screen which will exit the app
					Intent i = new Intent(activityRef, SearchScreen.class);
					// exitApp is set before this intent is sent, so it is already true when
					// SearchScreen is brought back to the front.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					activityRef.startActivity(i);
				}
	            return true;

	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	/**
	 * Binds each Subcategory to the row layout and records the row's position in the row's holder.
	 */
	private class SubcategoryListAdapter extends ArrayAdapter<Subcategory>
	{
		private Context myContext;
		private int viewId;
		private LayoutInflater mInflater;

		public SubcategoryListAdapter(Context context, int viewResourceId, Subcategory[] items)
		{
			super(context, viewResourceId, items);
			myContext = context;
			viewId = viewResourceId;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			SubcategoryViewHolder holder;

			// A null convertView means no recycled row is available, so a new row is inflated and
			// given a holder as its tag; recycled rows reuse the holder they already have.
			if (v == null)
			{
				// Load the view
				v = mInflater.inflate(viewId, null);

				holder = new SubcategoryViewHolder();
				holder.name = (TextView)v.findViewById(R.id.CategoryNameText);
				v.setTag(holder);
			}
			else
			{
				// A recycled row keeps the holder made when it was first inflated, so its index is
				// overwritten below because the row may now show another position.
				holder = (SubcategoryViewHolder)v.getTag();
			}

			// Update the entry value
			holder.index = position;

			// Display the name of the category
			Subcategory s = getItem(position);
			holder.name.setText(s.name);
			
	        return v;
		}
	}

	/**
	 * Per-row data kept in the row view's tag: the name TextView and the position the row shows.
	 */
	public class SubcategoryViewHolder
	{
	    public TextView name;
	    public int index;
	}
}
