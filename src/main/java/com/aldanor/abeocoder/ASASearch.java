/*
 * Runs the single search over the ASA entries resource, using the ASAEntryIndex singleton. The
 * overridden insert methods parse each raw line into an ASAEntry and add it to searchResults,
 * either appended or in code order.
 */
package com.aldanor.abeocoder;

import android.content.Context;

import java.util.Vector;

class ASASearch extends BaseSearch implements SearchStatus
{
	private static ASASearch mInstance = null;
	
	public static ASASearch getInstance()
	{
		if(mInstance == null)
			mInstance = new ASASearch(ASAEntryIndex.getInstance());
		return mInstance;
	}
	
	public ASASearch(ASAEntryIndex idx)
	{
		super(idx);
	}
	
	public void startSearch(Context context, Vector terms, SearchComplete completeListener)
	{
		startSearch(context, "ASA", R.raw.asaentries, terms, completeListener, 0);
	}
	@Override
	protected void insertSortedEntry(String rawString)
	{
		ASAEntry entry = new ASAEntry(rawString);
		
		// Inserts before the first result with a larger code, so equal codes keep their arrival
		// order: with existing B and D, a new C goes to index 1.
		int idxToInsertAt = searchResults.size();
		ASAEntry entryAt;
		for(int i = 0; i < searchResults.size(); i++)
		{
			entryAt = (ASAEntry)searchResults.elementAt(i);
			if (entry.code.compareTo(entryAt.code) < 0)
			{
				idxToInsertAt = i;
				break;
			}
		}
		searchResults.insertElementAt(entry, idxToInsertAt);
	}
	@Override
	protected void insertEntry(String rawString)
	{
		ASAEntry entry = new ASAEntry(rawString);
		
		searchResults.addElement(entry);
	}
}
