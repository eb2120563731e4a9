/*
 * Holds one CPT record together with its list of ASA crosswalk strings. An entry is built either
 * from a code alone, filled later by loadEntryFromDB from the record that Utilities.getCPTEntry
 * returns, or from a comma-separated line parsed by loadEntryFromString. getXWalkEntries turns a
 * slice of the ASA strings into XWalkEntry objects.
 */
package com.aldanor.abeocoder;

import android.content.Context;

import java.util.Vector;

class CPTEntry extends BaseEntry {

	public String code;
	public String shortName;
	public String name;
	public String sex;
	public String isMaternity;
	public String isStarred;
	public String isUnlisted;
	public Vector ASACodes;
	/**
	 * Set when built from a code, until loadEntryFromDB finds the entry; loadEntryFromDB does
	 * nothing while it is false.
	 */
	private boolean needToLoad = false;
	
	CPTEntry(Context context, String c, boolean loadIt) {
		code = c;
		ASACodes = new Vector();
		needToLoad = true;

		if (loadIt) {
			loadEntryFromDB(context);
		}
	}

	CPTEntry(String toLoad) {
		ASACodes = new Vector();
		loadEntryFromString(toLoad);
	}

	/**
	 * Returns false only when a lookup is needed and finds nothing. needToLoad then stays set, so
	 * the next call looks again. Entries built from a string skip the lookup and return true.
	 */
	public boolean loadEntryFromDB(Context context) {
		boolean result = true;
		if(needToLoad) {
			CPTEntry e = Utilities.getCPTEntry(context, code);
			if(e != null) {
				shortName = e.shortName;
				name = e.name;
				sex = e.sex;
				isMaternity = e.isMaternity;
				isStarred = e.isStarred;
				isUnlisted = e.isUnlisted;
				ASACodes = e.ASACodes;
				needToLoad = false;
			} else {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Fields are read in order: code, shortName, name, sex, isMaternity, isStarred, isUnlisted,
	 * then the crosswalk field, whose items are separated by semicolons. Any exception keeps the
	 * fields read so far and drops the rest.
	 */
	public void loadEntryFromString(String toLoad) {
		try {
			code = getNextField(toLoad, ',');
			shortName = getNextField(toLoad, ',');
			name = getNextField(toLoad, ',');
			sex = getNextField(toLoad, ',');
			isMaternity = getNextField(toLoad, ',');
			isStarred = getNextField(toLoad, ',');
			isUnlisted = getNextField(toLoad, ',');
			String xwalk = getNextField(toLoad, ',');

			if (xwalk != null && xwalk.length() > 0) {
				String xwalkElement;
				// Resets the read position so getNextField scans xwalk from its start, not from
				// where it stopped in toLoad.
				currentIndex = 0;
				xwalkElement = "";
				while (xwalkElement != null) {
					xwalkElement = getNextField(xwalk, ';');
					if (xwalkElement == null)
						break;
					ASACodes.addElement(xwalkElement);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public Vector getXWalkEntries(Context context, int startingFrom, int numToLoad) {
		Vector v = new Vector();
		try {
			int firstToLoad = startingFrom;
			int lastToLoad = firstToLoad + numToLoad;
			if (lastToLoad > ASACodes.size()) {
				lastToLoad = ASACodes.size();
			}
			
			for (int i = firstToLoad; i < lastToLoad; i++) {
				String raw = (String) ASACodes.elementAt(i);
		
				int nextColon;
				int currentIndex = 0;
		
				// Each item is split at its first three colons, so A:B:C:D gives cde A, bu B, mins
				// C and tm D. An item with fewer colons throws, and the entries built before it
				// are still returned.
				nextColon = raw.indexOf(':', currentIndex);
				String cde = raw.substring(currentIndex, nextColon);
				currentIndex = nextColon + 1;
		
				nextColon = raw.indexOf(':', currentIndex);
				String bu = raw.substring(currentIndex, nextColon);
				currentIndex = nextColon + 1;
		
				nextColon = raw.indexOf(':', currentIndex);
				String mins = raw.substring(currentIndex, nextColon);
				currentIndex = nextColon + 1;
		
				String tm = raw.substring(currentIndex);
		
				XWalkEntry newEntry = new XWalkEntry(context, cde, bu, mins, tm, "ASA");
				v.addElement(newEntry);
			}
		} catch (Exception e) {
		}
		return v;		
	}
	
}
