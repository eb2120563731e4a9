/*
 * Caches the child views of one CPT result row and the entry shown in it, so CPTResultListAdapter
 * can rebind a recycled row without looking the views up again.
 */
package com.aldanor.abeocoder;

import android.widget.ImageView;
import android.widget.TextView;

public class CPTResultViewHolder {
        
	public CPTEntry entry;
	public TextView title; 
	public ImageView star;
	public ImageView question;
	public ImageView pregnancy;
	public ImageView venus;
	public ImageView mars;
	public TextView description;
	public TextView otherInfo;
	public TextView otherInfo2;
}
