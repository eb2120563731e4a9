/*
 * Keeps two lazily created singletons, one for ICD categories and one for ICD10, each with its own
 * search type and raw resource. loadIndex passes that resource, the type and the instance's public
 * vector to Category.loadIndex.
 */
package com.aldanor.abeocoder;

import android.content.Context;

import java.util.Vector;

public class ICDCategories
{
    private static ICDCategories mInstance = null;
    private static ICDCategories m10Instance = null;
	private String searchType = "ICD";
	private int resourceId = R.raw.icdcats;
    
    public Vector vector = new Vector();
    
    /**
     * Each getter also creates the other instance if it is still null. The calls between them stop
     * after one step, because each getter only calls the other while that instance is null.
     */
    public static ICDCategories getInstance() 
    {
        if(ICDCategories.mInstance == null)
        {
        	ICDCategories.mInstance = new ICDCategories();
        }
        
    	if(m10Instance == null)
    	{
    		getICD10Instance();
    	}

        return ICDCategories.mInstance;
    }

    public static ICDCategories getICD10Instance() 
    {
        if(ICDCategories.m10Instance == null)
        {
        	m10Instance = new ICDCategories();
        	m10Instance.searchType = "ICD10";
        	m10Instance.resourceId = R.raw.icd10cats;
        }
        
    	if(mInstance == null)
    	{
    		getInstance();
    	}

        return ICDCategories.m10Instance;
    }

	public void loadIndex(Context context) 
	{
		Category.loadIndex(context, resourceId, vector, searchType);
	}
}
