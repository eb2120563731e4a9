/*
 * Creates its single EntryIndex lazily; loadIndex reads the asaindex raw resource through the
 * inherited loader.
 */
package com.aldanor.abeocoder;

import android.content.Context;

public class ASAEntryIndex extends EntryIndex
{
	private static ASAEntryIndex mInstance = null;
	
	public static ASAEntryIndex getInstance()
	{
		if(mInstance == null)
			mInstance = new ASAEntryIndex();
		return mInstance;
	}
	public void loadIndex(Context context)
	{
		super.loadIndex(context, R.raw.asaindex);
	}
}
