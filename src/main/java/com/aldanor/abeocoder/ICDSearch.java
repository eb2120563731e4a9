/*
 * Keeps two lazily created search singletons, ICD and ICD10, each paired with its matching index
 * singleton, search type and raw entries resource. Requesting either one creates both. startSearch
 * hands these to BaseSearch.startSearch with offset 0. The two overrides turn each inflated line
 * into an entry and add it to searchResults, either appended or placed in code order.
 */
package com.aldanor.abeocoder;

import android.content.Context;

import java.util.Vector;

class ICDSearch extends BaseSearch implements SearchStatus
{
	private static ICDSearch mInstance = null;
    private static ICDSearch m10Instance = null;
	private String searchType = "ICD";
	private int resourceId = R.raw.icdentries;
	
	/**
	 * The two getters call each other only while the other instance is null, so the calls stop
	 * after one step.
	 */
	public static ICDSearch getInstance() 
	{
        if(mInstance == null)
        {
        	mInstance = new ICDSearch(ICDEntryIndex.getInstance());
        }
        
    	if(m10Instance == null)
    	{
    		getICD10Instance();
    	}

        return mInstance;
    }

	public static ICDSearch getICD10Instance() 
	{
        if(m10Instance == null)
        {
        	m10Instance = new ICDSearch(ICDEntryIndex.getICD10Instance());
        	m10Instance.searchType = "ICD10";
        	m10Instance.resourceId = R.raw.icd10entries;
        }

    	if(mInstance == null)
    	{
    		getInstance();
    	}

        return m10Instance;
    }

    public ICDSearch(ICDEntryIndex entryIndex)
	{
		super(entryIndex);
	}

	public void startSearch(Context context, Vector newTerms, SearchComplete callback)
	{
		startSearch(context, this.searchType, this.resourceId, newTerms, callback, 0);
	}

	/**
	 * Inserts before the first result whose code compares greater, so equal codes go after
	 * existing ones. For example, with results A10 and B20, a new B05 lands at index 1.
	 */
	@Override
	protected void insertSortedEntry(String inflated)
	{
		if(m10Instance.resourceId == R.raw.icd10entries)
		{
			ICD10Entry newEntry = new ICD10Entry(inflated);
			int indexToInsertAt = searchResults.size();
			
			for(int i = 0; i < searchResults.size(); i++)
			{
				ICD10Entry entryAt = (ICD10Entry) searchResults.elementAt(i);
				// compareTo on strings is lexicographic, so "100" sorts before "20".
				if(newEntry.code.compareTo(entryAt.code) < 0)
				{
					indexToInsertAt = i;
					break;
				}
			}
			searchResults.insertElementAt(newEntry, indexToInsertAt);
		}
		else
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
	}
	
	/**
	 * Appends in arrival order without sorting.
	 */
	@Override
	protected void insertEntry(String inflated)
	{
		if(m10Instance.resourceId == R.raw.icd10entries)
		{
			ICD10Entry newEntry = new ICD10Entry(inflated);
			searchResults.addElement(newEntry);
		}
		else
		{
			ICDEntry newEntry = new ICDEntry(inflated);
			searchResults.addElement(newEntry);
		}
	}
}
