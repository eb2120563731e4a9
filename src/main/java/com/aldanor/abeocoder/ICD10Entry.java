/*
 * An ICDEntry that loads itself by looking up its code in the ICD10 data through Utilities and
 * copying the found entry's fields into this one.
 */
package com.aldanor.abeocoder;

import android.content.Context;

public class ICD10Entry extends ICDEntry {
	
	ICD10Entry(Context context, String icdCode, boolean loadNow) {
		super(context, icdCode, loadNow);
	}
	
	/* Alternate constructor that builds the entry from a data line */
	ICD10Entry(String icdLine) {
		super(icdLine);
	}
	
	/* Override for ICD10 */
	@Override
	public boolean loadEntryFromDB(Context context) {
		boolean result = true;
		// When needToLoad is already false, this returns true without doing a lookup.
		if (needToLoad == true) {
			ICDEntry e = Utilities.getICD10Entry(context, this.code);
			if (e != null) {
				this.shortName = e.shortName;
				this.name = e.name;
				this.sex = e.sex;
				this.isBillable = e.isBillable;
				this.isMaternity = e.isMaternity;
				this.isUnspecified = e.isUnspecified;
				this.needToLoad = false;
			} else {
				// needToLoad stays true on failure, so a later call tries the lookup again.
				result = false;
			}
		}
		
		return result;
	}
}
