/*
 * Shows CPT search results in a list, binding each CPTEntry to a row inflated from the given
 * layout. getView inflates a row only when there is no view to recycle and caches the row's child
 * views in a CPTResultViewHolder tag. It then loads the entry's full record if needed and sets the
 * title, description, flag icons and a summary of the ASA codes.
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

public class CPTResultListAdapter extends ArrayAdapter<CPTEntry> {
	
    private Context myContext;
    private CPTEntry[] items;
    private int viewId;
    private LayoutInflater mInflater;

	public CPTResultListAdapter(Context context, int textViewResourceId,
			CPTEntry[] objects) {
		super(context, textViewResourceId, objects);
		
		this.myContext = context;
		this.items = objects;
		this.viewId = textViewResourceId; 
		this.mInflater = LayoutInflater.from(context);
	}


	@Override
	public View getView(int position, View v, ViewGroup parent) {
		CPTResultViewHolder holder;

		// A recycled row already carries its holder as its tag, so the lookups by id run only once
		// per inflated row.
		if (v == null) {
			v = mInflater.inflate(viewId, null);

			// Creates a ViewHolder and stores references to the child views
            holder = new CPTResultViewHolder();
            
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
        } else {
            holder = (CPTResultViewHolder) v.getTag();
        }

		// Fills the fields from the database when the entry was built from a code only, because
		// the fields below are read right after.
		items[position].loadEntryFromDB(myContext);
		holder.entry = items[position];	
        holder.title.setText(items[position].code + " - " + items[position].shortName);
        holder.description.setText(items[position].name);
        
        // Sex F shows only the venus icon, M shows only the mars icon, and any other value shows
        // neither.
        if(items[position].sex.equals("F")) {
        	holder.mars.setVisibility(View.GONE);
        	holder.venus.setVisibility(View.VISIBLE);
        } else if(items[position].sex.equals("M")) {
        	holder.mars.setVisibility(View.VISIBLE);
        	holder.venus.setVisibility(View.GONE);        	
        } else {
        	holder.mars.setVisibility(View.GONE);
        	holder.venus.setVisibility(View.GONE);        	        	
        }

        // Each flag field shows its icon only for the exact string "1".
        if(items[position].isMaternity.equals("1")) {
        	holder.pregnancy.setVisibility(View.VISIBLE);
        } else {
        	holder.pregnancy.setVisibility(View.GONE);
        }

        if(items[position].isUnlisted.equals("1")) {
        	holder.question.setVisibility(View.VISIBLE);
        } else {
        	holder.question.setVisibility(View.GONE);
        }

        if(items[position].isStarred.equals("1")) {
        	holder.star.setVisibility(View.VISIBLE);
        } else {
        	holder.star.setVisibility(View.GONE);
        }

        // The label is singular for one code and plural for more, and it lists at most the first
        // 10 codes, each cut at its first colon. So A:B:C:D shows as A, and 12 codes show the
        // first 10, separated by commas.
        if(items[position].ASACodes.size() == 0) {
        	holder.otherInfo.setText("No ASA codes");
        } else {
        	StringBuffer sb = new StringBuffer();
        	
        	if(items[position].ASACodes.size() == 1) {
        		sb.append("ASA code: ");
        	} else {
        		sb.append("ASA codes: ");
        	}
        	
        	int maxCodes = items[position].ASACodes.size();
        	if(maxCodes > 10 ) {
        		maxCodes = 10;
        	}
        	
        	for(int i=0;i<maxCodes;i++) {
        		int firstColon;
        		String s;
        		
        		if(i > 0) {
        			sb.append(", ");
        		}
        		
        		s = (String)items[position].ASACodes.elementAt(i);
        		firstColon = s.indexOf(':');
        		sb.append(s.substring(0,firstColon));
        		
        		// Set on every pass, so after the last code the text holds the full list.
        		holder.otherInfo.setText(sb.toString());
        	}
        }
        // These are set on each bind, so a recycled row never keeps an earlier colour or
        // visibility for these two views.
        holder.otherInfo.setTextColor(Color.BLACK);
        holder.otherInfo.setVisibility(View.VISIBLE);
        holder.otherInfo2.setVisibility(View.GONE);
		
        return v;
	}
}
