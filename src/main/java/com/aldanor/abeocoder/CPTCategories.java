/*
 * Keeps one lazily created, shared vector of CPT categories, which loadIndex fills from the
 * cptcats raw resource through Category.loadIndex, replacing any earlier contents.
 */
package com.aldanor.abeocoder;

import android.content.Context;

import java.util.Vector;

public class CPTCategories {
	
	private static CPTCategories mInstance = null;
	public Vector vector;
	
	public static CPTCategories getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new CPTCategories();
		}
		return mInstance;
	}
	
	public CPTCategories()
	{
		vector = new Vector();
	}
	
	public void loadIndex(Context context) {
		Category.loadIndex(context, R.raw.cptcats, vector, "CPT");
	}

}
