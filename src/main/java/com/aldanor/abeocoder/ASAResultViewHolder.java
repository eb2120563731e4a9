/*
 * Caches a row's looked-up views and the ASAEntry it shows, so the adapter skips findViewById when
 * the row view is reused.
 */
package com.aldanor.abeocoder;

import android.widget.ImageView;
import android.widget.TextView;

public class ASAResultViewHolder 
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
	public ASAEntry entry;
}
