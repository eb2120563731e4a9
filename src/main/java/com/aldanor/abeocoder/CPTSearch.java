/*
 * Runs BaseSearch over the CPT entries resource with the shared CPTEntryIndex, storing each match
 * as a CPTEntry. One instance is created lazily and shared. Plain-text matches are appended in
 * file order, and medical-code matches are kept in ascending code order.
 */
package com.aldanor.abeocoder;

import android.content.Context;

import java.util.Vector;

class CPTSearch extends BaseSearch implements SearchStatus {

	private static CPTSearch mInstance = null;
	
	public static CPTSearch getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new CPTSearch(CPTEntryIndex.getInstance());
		}
		return mInstance;
	}
	
	public CPTSearch(CPTEntryIndex entryIndex) {
		super(entryIndex);
	}

	public void startSearch(final Context context, Vector newTerms, final SearchComplete callback) {
		startSearch(context, "CPT", R.raw.cptentries, newTerms, callback, 0);
	}

	@Override
	protected void insertSortedEntry(String inflated) {
		CPTEntry entry = new CPTEntry(inflated);
		int indexToInsertAt = searchResults.size();
		
		for (int i=0;i<searchResults.size();i++) {
			CPTEntry entryAt = (CPTEntry)searchResults.elementAt(i);
			if(entry.code.compareTo(entryAt.code) < 0) {
				indexToInsertAt = i;
				break;
			}
		}
		searchResults.insertElementAt(entry, indexToInsertAt);
	}

	@Override
	protected void insertEntry(String inflated) {
		CPTEntry entry = new CPTEntry(inflated);
		searchResults.addElement(entry);		
	}
	
}
