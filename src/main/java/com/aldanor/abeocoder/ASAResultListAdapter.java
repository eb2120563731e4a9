/*
 * Binds an array of ASAEntry objects to list rows. getView reuses the ASAResultViewHolder of a
 * recycled row and makes sure the entry is loaded from the database. It then fills the title, the
 * description, a summary of up to ten CPT codes and a base-units line, and hides every icon.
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

public class ASAResultListAdapter extends ArrayAdapter<ASAEntry> 
{
	private Context myContext;
	private ASAEntry[] items;
	private LayoutInflater mInflater;
	private int viewId;
	
	public ASAResultListAdapter(Context context, int textViewResourceId,
			ASAEntry[] objects) 
	{
		super(context, textViewResourceId, objects);
		myContext = context;
		items = objects;
		viewId = textViewResourceId;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;
		ASAResultViewHolder holder;
		if(v == null)
		{	
			v = mInflater.inflate(viewId, null);
			holder = new ASAResultViewHolder();
			holder.title = (TextView)v.findViewById(R.id.CodeNameText);
			holder.star = (ImageView)v.findViewById(R.id.star_mark_image);
			holder.question = (ImageView)v.findViewById(R.id.question_mark_image);
			holder.pregnancy = (ImageView)v.findViewById(R.id.pregnancy_image);
			holder.mars = (ImageView)v.findViewById(R.id.mars_image);
			holder.venus = (ImageView)v.findViewById(R.id.venus_image);
			holder.description = (TextView)v.findViewById(R.id.CodeDescText);
			holder.otherInfo = (TextView)v.findViewById(R.id.OtherInfoText);
			holder.otherInfo2 = (TextView)v.findViewById(R.id.OtherInfo2Text);
			v.setTag(holder);
		}
		else
		{
			holder = (ASAResultViewHolder)v.getTag();
		}
			// Called on every bind; after one successful load it returns without using the
			// database. If a load fails, the fields shown below can appear as null.
			this.items[position].loadEntryFromDB(myContext);
			holder.entry = this.items[position];
			
			holder.title.setText(this.items[position].code + " - " + this.items[position].shortName);
		
			holder.description.setText(this.items[position].name);
			// All five icon views are hidden on every bind, so a reused row never keeps icons from
			// an earlier use.
			holder.mars.setVisibility(View.GONE);
			holder.venus.setVisibility(View.GONE);
			holder.pregnancy.setVisibility(View.GONE);
			holder.star.setVisibility(View.GONE);
			holder.question.setVisibility(View.GONE);
		if(this.items[position].CPTCodes.size() == 0)
			holder.otherInfo.setText("No CPT codes");
		else
		{
			String s;
			int firstColon;
			StringBuffer sb = new StringBuffer();
			if(this.items[position].CPTCodes.size() == 1)
				sb.append("CPT code: ");
			else
				sb.append("CPT codes: ");
			// Lists at most ten codes, each cut at its first colon. For example, stored codes
			// A:1:x:y and B:2:x:y give "CPT codes: A, B".
			int maxCodes = this.items[position].CPTCodes.size();
			if(maxCodes > 10)
				maxCodes = 10;
			for(int i = 0; i < maxCodes; i++)
			{
				if(i > 0)
					sb.append(", ");
				s = (String)this.items[position].CPTCodes.elementAt(i);
				firstColon = s.indexOf(':');
				sb.append(s.substring(0, firstColon));
				holder.otherInfo.setText(sb.toString());
			}
		}
		// Colour and visibility are set again on every bind because a recycled row keeps whatever
		// an earlier bind set.
		holder.otherInfo.setTextColor(Color.BLACK);
		holder.otherInfo.setVisibility(View.VISIBLE);
		
		String s = "Base Units: " + this.items[position].baseUnits + " + TM";
		holder.otherInfo2.setText(s);
		holder.otherInfo2.setVisibility(View.VISIBLE);
		
		return v;
	}
}
