/*
 * Holds one shared Vector of ASA categories; loadIndex fills it from the asacats raw resource
 * through Category.loadIndex, with the tag ASA.
 */
package com.aldanor.abeocoder;

import android.content.Context;

import java.util.Vector;

public class ASACategories 
{
	private static ASACategories mInstance = null;
	
	public Vector vector;
	
	public static ASACategories getInstance()
	{
		if(mInstance == null)
			mInstance = new ASACategories();
		return mInstance;
	}
	
	public ASACategories()
	{
		vector = new Vector();
	}
	
	public void loadIndex(Context context)
	{
		Category.loadIndex(context, R.raw.asacats, vector, "ASA");
	}
}
