package com.aldanor.abeocoder;

import android.content.Context;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Maps each code to the start location given for it in a resource of "code,location" lines.
 */
public class EntryIndex {
	public Hashtable	entries;                  // Maps each code to its file location
	
    public EntryIndex() {
    	entries = new Hashtable(20000);
	}
    
    // Loads index of keys and return the file location of the first entry in the index
    public int loadIndex(Context context, int resId) {
    	// Stays -1 if no line loads.
    	int firstEntryLoc = -1;    	
    	BufferedReader lr = null;
    	InputStream is = null;
    	
    	entries.clear();
    	
    	try {
    		is = Data.getInstance(context).openResourceStream(resId);
		    lr = new BufferedReader(new InputStreamReader(is));
		
		    // Load the line location index
		    for (;;) {
		    	// This loop never exits on its own. At end of input readLine returns null, and the
		    	// length call below throws, which ends the load.
		    	String linebytes = lr.readLine();          		    	    
		    	String code = null;
		    	int startOfLocation = -1;

		    	int lineLength = linebytes.length();
		    	// Splits at the first comma, so "A12,4520" gives the code "A12" and the location
		    	// 4520. A line with no comma leaves startOfLocation at -1, and substring then
		    	// throws; that line and every line after it are dropped.
		    	for (int i = 0; i < lineLength; i++) {
		    		char c = linebytes.charAt(i);
		    		if (c == ',') {                          	    			
		    			code = linebytes.substring(0, i);
		    			startOfLocation = i+1;
		    			break;
		    		}
		    	}
		    	String startString = linebytes.substring(startOfLocation);
		    	FileLocation loc = new FileLocation(Integer.parseInt(startString));
		    	// If a code appears twice, the later location replaces the earlier one.
		    	entries.put(code, loc);
		    	// Only the first line read sets this; it is not necessarily the smallest location.
		    	if (firstEntryLoc < 0) {
		    		firstEntryLoc = loc.start;
		    	}
		    }

    	} catch (EOFException e) {
    	
    	} catch (Exception e) {
    		// Reading stops here at the end of the file (readLine returns null) or on a bad line
    	
    	} 
    	
    	if (lr != null) {
    		try {
    			lr.close();
    	
    		} catch (Exception e) {
    			// Not much we can do!  Memory may not get freed. 
    		}
    	}
    	
    	if (is != null) {
    		try {
    			is.close();
    	
    		} catch (Exception e) {
    			// Not much we can do!  Memory may not get freed.  
    		}
    	}
       	
    	return firstEntryLoc;
    }
    
    // Returns the file location for the key
    public int getLocationForKey (String key) {
    	FileLocation fl = (FileLocation)entries.get(key);
        // Returns -1 for a code that is not in the index.
        return (fl != null) ? fl.start : -1;
    }
    

    // Inner Class
	protected class FileLocation {
		public int start;

        public FileLocation (int start) {
        	this.start = start;
        }
	}
	
}
