/*
 * Represents one ASA record and its linked CPT codes. It is built either from a comma-separated
 * line (code, shortName, name, baseUnits, then semicolon-separated codes) or from a bare code that
 * loadEntryFromDB fills later through Utilities.getASAEntry. getXWalkEntries turns a slice of the
 * stored codes into CPT XWalkEntry objects.
 */
package com.aldanor.abeocoder;

import android.content.Context;

import java.util.Vector;

class ASAEntry extends BaseEntry
{
	public String baseUnits;
	public String name;
	public String shortName;
	private boolean needToLoad = false;
	public String code;
	public Vector CPTCodes;
	
	/**
	 * needToLoad is set only here, so only code-only entries go to the database; passing loadEntry
	 * false defers that to a later loadEntryFromDB call.
	 */
	ASAEntry(Context context, String cde, boolean loadEntry)
	{
		code = cde;
		CPTCodes = new Vector();
		needToLoad = true;
		if(loadEntry == true)
			loadEntryFromDB(context);
	}
	
	ASAEntry(String inflated)
	{
		CPTCodes = new Vector();
		loadEntryFromString(inflated);
	}
	
	/**
	 * Returns true when nothing needs loading or the lookup succeeded. On a null lookup it returns
	 * false and needToLoad stays true, so the next call retries.
	 */
	public boolean loadEntryFromDB(Context context)
	{
		boolean entryLoaded = true;
		if(needToLoad == true)
		{
			ASAEntry e = Utilities.getASAEntry(context, code);
			if(e != null)
			{
				shortName = e.shortName;
				name = e.name;
				baseUnits = e.baseUnits;
				CPTCodes = e.CPTCodes;
				needToLoad = false;
			}
			else
				entryLoaded = false;
		}
		return entryLoaded;
	}
	public void loadEntryFromString(String line)
	{
		try
		{
			code = getNextField(line, ',');
			shortName = getNextField(line, ',');
			name = getNextField(line, ',');
			baseUnits = getNextField(line, ',');
			String codeList = getNextField(line, ',');
			
			if(codeList != null && codeList.length() > 0)
			{
				String cde;
				// currentIndex is reset before reading, because getNextField now works on codeList
				// rather than on line.
				currentIndex = 0;
				while(true)
				{
					cde = getNextField(codeList, ';');
					if(cde == null)
						break;
					CPTCodes.addElement(cde);
				}
			}
		}
		catch(Exception e)
		{		
		}
	}
	
	@Override
	public Vector getXWalkEntries(Context context, int start, int count)
	{
		Vector list = new Vector();
		try
		{
			String rawData;
			XWalkEntry newEntry;
			String cde;
			String bu;
			String pms;
			String tm;
			int currentIndex;
			int firstColon;
			int secondColon;
			int thirdColon;
			int l = start + count;
			
			// Clamps the slice to the list. For example, start 8, count 5 and size 10 give indices
			// 8 and 9, and a start at or past the size returns an empty Vector.
			if(l > CPTCodes.size())
				l = CPTCodes.size();
			if(start < CPTCodes.size())
			{	
				for(int i = start; i < l; i++)
				{
					rawData = (String)CPTCodes.elementAt(i);
					
					// each code is stored as code:baseUnits:minutes:time
					currentIndex = 0;
					// With fewer than three colons, indexOf returns -1 and substring throws; the
					// catch then returns only the entries built before that value.
					firstColon = rawData.indexOf(':', currentIndex);
					cde = rawData.substring(currentIndex, firstColon);
					
					currentIndex = firstColon + 1;
					secondColon = rawData.indexOf(':', currentIndex);
					bu = rawData.substring(currentIndex, secondColon);
					
					currentIndex = secondColon + 1;
					thirdColon = rawData.indexOf(':', currentIndex);
					pms = rawData.substring(currentIndex, thirdColon);
					
					currentIndex = thirdColon + 1;
					tm = rawData.substring(currentIndex);
					
					newEntry = new XWalkEntry(context, cde, bu, pms, tm, "CPT");
					list.addElement(newEntry);
				}
			}
		}
		catch(Exception e)
		{
			
		}
		return list;
	}
}
