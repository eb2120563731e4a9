/*
 * Represents a code entry that is filled either by parsing a comma-separated line or later from
 * the database by its code. needToLoad marks a code-only entry until a database lookup succeeds.
 */
package com.aldanor.abeocoder;

import android.content.Context;

class ICDEntry extends BaseEntry
{
	public String code;
	public String shortName;
	public String name;
	public String sex;
	public String isBillable;
	public String isMaternity;
	public String isUnspecified;
	
	protected boolean needToLoad = false;
	
	/**
	 * When loadNow is false, only the code is set and every other field stays null until
	 * loadEntryFromDB runs.
	 */
	ICDEntry(Context context, String code, boolean loadNow)
	{
		this.code = code;
		needToLoad = true;
		
		if(loadNow)
		{
			loadEntryFromDB(context);
		}
	}

	ICDEntry(String string)
	{
		loadEntryFromString(string);
	}
	
	/**
	 * Returns true when nothing needed loading or the lookup found the code. On a null lookup it
	 * returns false and leaves needToLoad set, so a later call tries again.
	 */
	public boolean loadEntryFromDB(Context context)
	{
		boolean result = true;
		
		if(needToLoad)
		{
			ICDEntry entry = Utilities.getICDEntry(context, code);
			
			if(entry != null)
			{
				// Copy the members from the loaded entry into this entry
				shortName = entry.shortName;
				name = entry.name;
				sex = entry.sex;
				isBillable = entry.isBillable;
				isMaternity = entry.isMaternity;
				isUnspecified = entry.isUnspecified;
				
				needToLoad = false;
			}
			else
			{
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * Reads seven fields in order through getNextField. Any exception is swallowed, so fields from
	 * the failing one onward keep whatever they held before.
	 */
	public void loadEntryFromString(String string)
	{
		try
		{
			code = getNextField(string, ',');
			shortName = getNextField(string, ',');
			name = getNextField(string, ',');
			sex = getNextField(string, ',');
			isBillable = getNextField(string, ',');
			isMaternity = getNextField(string, ',');
			isUnspecified = getNextField(string, ',');
		}
		catch (Exception e)
		{
		}
	}
}
