/*
 * Binds an array of entries to list rows. Each row's subviews are looked up once and kept in a
 * view holder stored as the view's tag. Before display, each entry is loaded from the database if
 * it still needs it. Icons and a billing note are then shown or hidden from the entry's flag
 * strings.
 */
package com.aldanor.abeocoder;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ICDResultListAdapter extends ArrayAdapter<ICDEntry> 
{
    private ICDEntry[] items;
    private LayoutInflater mInflater;
    private int viewId;
    private Context myContext;
    
	/**
	 * items is the same array given to the superclass, so getView indexes it directly by position.
	 */
	public ICDResultListAdapter(Context context, int viewResourceId, ICDEntry[] objects) 
	{
		super(context, viewResourceId, objects);
        myContext = context;
		items = objects;
        viewId = viewResourceId;
        mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;
        ICDResultViewHolder holder;
        
		// A null convertView means there is no recycled row, so a new one is inflated and its
		// holder built. Otherwise the holder saved in the tag is reused with no further
		// findViewById calls.
		if (v == null) 
        {
			v = mInflater.inflate(viewId, null);
			
			holder = new ICDResultViewHolder();
			holder.title = (TextView) v.findViewById(R.id.CodeNameText);
			holder.star = (ImageView) v.findViewById(R.id.star_mark_image);
			holder.question = (ImageView) v.findViewById(R.id.question_mark_image);
			holder.pregnancy = (ImageView) v.findViewById(R.id.pregnancy_image);
			holder.mars = (ImageView) v.findViewById(R.id.mars_image);
			holder.venus = (ImageView) v.findViewById(R.id.venus_image);
			holder.description = (TextView) v.findViewById(R.id.CodeDescText);
			holder.otherInfo = (TextView) v.findViewById(R.id.OtherInfoText);
			holder.otherInfo2 = (TextView) v.findViewById(R.id.OtherInfo2Text);
			
			v.setTag(holder);
	    } 
		else 
	    {
			holder = (ICDResultViewHolder)v.getTag();
	    }

        // Load up the ICD Entry, if needed
        items[position].loadEntryFromDB(myContext);
	    
        holder.entry = items[position];
		holder.title.setText(items[position].code + " - " + items[position].shortName);
		holder.description.setText(items[position].name);
        
        // The star is hidden on every bind.
        holder.star.setVisibility(View.GONE);

        // A null sex, isMaternity, isUnspecified or isBillable counts as unset, so every view gets
        // a state and none keeps the recycled row's.
        try
        {
	        // Only an exact "F" or "M" shows a sex icon. Any other value, such as lowercase "f",
	        // hides both icons.
	        if ("F".equals(items[position].sex))
	        {
	            holder.mars.setVisibility(View.GONE);
	            holder.venus.setVisibility(View.VISIBLE);
	        }
	        else if ("M".equals(items[position].sex))
	        {
	            holder.mars.setVisibility(View.VISIBLE);
	            holder.venus.setVisibility(View.GONE);
	        }
	        else
	        {
	            holder.mars.setVisibility(View.GONE);
	            holder.venus.setVisibility(View.GONE);
	        }
	        
	        // Only the string "1" shows the pregnancy icon; "0", "true" or any other value hides
	        // it.
	        if ("1".equals(items[position].isMaternity))
	        {
	            holder.pregnancy.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	            holder.pregnancy.setVisibility(View.GONE);
	        }
	        
	        if ("1".equals(items[position].isUnspecified))
	        {
	            holder.question.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	            holder.question.setVisibility(View.GONE);
	        }
	        
	        // Only an explicit "0" marks the row Not Billable. A null or any other value hides the
	        // note, so a missing flag reads as billable.
	        if("0".equals(items[position].isBillable))
	        {
	        	holder.otherInfo.setText("Not Billable");
	        	holder.otherInfo.setTextColor(Color.RED);
	            holder.otherInfo.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	        	holder.otherInfo.setVisibility(View.GONE);
	        }
        } 
        catch(Exception ex)
        {
        	// The error is logged with the position and whether the item is an ICD10Entry, and the
        	// row is still returned.
        	System.err.println("ICDResultListAdaptor error: " + ex);
        	System.err.println("  isICD10:" + (items[position] instanceof ICD10Entry));
        	System.err.println("  position:" + position);
        }
        
    	// This runs outside the try block, so otherInfo2 is hidden even when the block above
    	// throws.
    	holder.otherInfo2.setVisibility(View.GONE);
        
		return v;
	}
}
