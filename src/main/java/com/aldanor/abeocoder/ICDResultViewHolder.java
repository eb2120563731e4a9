/*
 * Caches one list row's subviews and the entry it shows, so a recycled row reaches its views
 * without new lookups.
 */
package com.aldanor.abeocoder;

import android.widget.ImageView;
import android.widget.TextView;

public class ICDResultViewHolder 
{
	public TextView title;
	public ImageView star;
	public ImageView question;
	public ImageView pregnancy;
	public ImageView mars;
	public ImageView venus;
	public TextView description;
	public TextView otherInfo;
	public TextView otherInfo2;
	
	public ICDEntry entry; 
}
