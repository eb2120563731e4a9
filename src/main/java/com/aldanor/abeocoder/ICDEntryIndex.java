/*
 * Holds three lazily created index singletons that choose which raw index resource loadIndex
 * reads: ICD10, primary ICD or secondary ICD. Only the secondary instance keeps
 * EntryIndex.loadIndex's return value, as firstOffset, which ICDSearch2 passes to startSearch.
 */
package com.aldanor.abeocoder;

import android.content.Context;

public class ICDEntryIndex extends EntryIndex 
{
    private static ICDEntryIndex mInstance = null;
    private static ICDEntryIndex mInstance2 = null;
    private static ICDEntryIndex m10Instance = null;
    
    public boolean is10 = false;
    public boolean isPrimary = false;
    public int firstOffset = 0;
    
    public static ICDEntryIndex getInstance() 
    {
        if(mInstance == null)
        {
        	mInstance = new ICDEntryIndex();
        	mInstance.isPrimary = true;
        	mInstance.firstOffset = 0;
        }
        return mInstance;
    }

    public static ICDEntryIndex getInstance2() 
    {
        if(mInstance2 == null)
        {
        	mInstance2 = new ICDEntryIndex();
        	mInstance2.isPrimary = false;
        }
        return mInstance2;
    }

    public static ICDEntryIndex getICD10Instance() 
    {
        if(m10Instance == null)
        {
        	m10Instance = new ICDEntryIndex();
        	m10Instance.is10 = true;
        	m10Instance.isPrimary = true;
        	m10Instance.firstOffset = 0;
        }
        return m10Instance;
    }
    
	/**
	 * is10 is tested first, so isPrimary only matters for non-ICD10 instances.
	 */
	public void loadIndex(Context context)
	{
		if(is10)
		{
			super.loadIndex(context, R.raw.icd10index);
		}
		else
		{
			if(isPrimary)
			{
				super.loadIndex(context, R.raw.icdindex);
			}
			else
			{
				// firstOffset stays 0 on the secondary instance until this call has run.
				this.firstOffset = super.loadIndex(context, R.raw.icdindex2);
			}
		}
	}
}
