/*
 * Provides one lazily created, shared EntryIndex, whose loadIndex reads the CPT index from the
 * cptindex raw resource.
 */
package com.aldanor.abeocoder;

import android.content.Context;

public class CPTEntryIndex extends EntryIndex {
	
	private static CPTEntryIndex mInstance = null;
	
	public static CPTEntryIndex getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new CPTEntryIndex();
		}
		return mInstance;
	}
	
	public CPTEntryIndex() {
		super();
	}

	public void loadIndex(Context context) {
		super.loadIndex(context, R.raw.cptindex);
	}

}
