/*
 * Searches the secondary ICD entries resource through one lazily created singleton tied to the
 * secondary index. The start offset is that index's firstOffset, which stays 0 until that index's
 * loadIndex has run.
 */
package com.aldanor.abeocoder;

import android.content.Context;

import java.util.Vector;

class ICDSearch2 extends BaseSearch implements SearchStatus
{
	private static ICDSearch2 mInstance = null;
	
	public static ICDSearch2 getInstance() 
	{
        if(mInstance == null)
        {
        	mInstance = new ICDSearch2(ICDEntryIndex.getInstance2());
        }

        return mInstance;
    }

    public ICDSearch2(ICDEntryIndex entryIndex)
	{
		super(entryIndex);
	}

	public void startSearch(Context context, Vector newTerms, SearchComplete callback)
	{
		startSearch(context, "ICD2", R.raw.icdentries2, newTerms, callback, 
				ICDEntryIndex.getInstance2().firstOffset);
	}

	/**
	 * Places the new entry before the first result with a greater code and after any equal ones.
	 * Comparison is lexicographic, so "100" comes before "20".
	 */
	@Override
	protected void insertSortedEntry(String inflated)
	{
		ICDEntry newEntry = new ICDEntry(inflated);
		int indexToInsertAt = searchResults.size();
		
		for(int i = 0; i < searchResults.size(); i++)
		{
			ICDEntry entryAt = (ICDEntry) searchResults.elementAt(i);
			if(newEntry.code.compareTo(entryAt.code) < 0)
			{
				indexToInsertAt = i;
				break;
			}
		}
		searchResults.insertElementAt(newEntry, indexToInsertAt);
	}
	
	/**
	 * Appends without ordering.
	 */
	@Override
	protected void insertEntry(String inflated)
	{
		ICDEntry newEntry = new ICDEntry(inflated);
		searchResults.addElement(newEntry);
	}
}
