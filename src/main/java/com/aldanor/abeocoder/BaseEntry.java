package com.aldanor.abeocoder;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

class BaseEntry {

	/**
	 * Parse cursor shared by getNextField calls. getNextField never resets it, so set it to 0
	 * before parsing another line.
	 */
	int currentIndex = 0;
	int nextSep = 0;
	
	public BaseEntry() { }

	public Vector getXWalkEntries(Context context, int source, int target) {
		return new Vector();
	}

	/**
	 * Get the next field from the resource line
	 * 
	 * @param sourceLine String to parse
	 * @param sep The delimiter to find
	 * @return The string that goes from the current position to the delimiter, or the end of the line
	 */
	protected String getNextField(String sourceLine, char sep) {
		String strReturn = null;

		// Returns null once the line is used up.
		if (currentIndex >= sourceLine.length()) {
			// already at end of string

		} else if (sourceLine.charAt(currentIndex) == '"') {
			// skip opening double quote
			currentIndex++;

			// find the delimiting double quote
			nextSep = sourceLine.indexOf('"', currentIndex);

			// An unclosed quote returns the rest of the line. Otherwise the cursor skips the
			// closing quote plus one character, whatever sep is. Example: "a,b",c yields a,b and
			// then c.
			if (nextSep < 0) {
				strReturn = sourceLine.substring(currentIndex);
				currentIndex = sourceLine.length();
			} else {
				// leaves out the double quote characters
				strReturn = sourceLine.substring(currentIndex, nextSep);

				// jump past the double quote and comma delimiter
				currentIndex = nextSep + 2;
			}

		} else {
			// get standard field

			nextSep = sourceLine.indexOf(sep, currentIndex);
			if (nextSep < 0) {
				strReturn = sourceLine.substring(currentIndex);
				currentIndex = sourceLine.length();
			} else {
				strReturn = sourceLine.substring(currentIndex, nextSep);
				currentIndex = nextSep + 1;
			}
		}

		return strReturn;
	}

	/**
	 * Get a string from a database resource, given the resource ID and line location.
	 * 
	 * @param context Current Activity
	 * @param resId Resource ID to read
	 * @param lineLoc Character offset of the line in the resource file
	 * @param modifier Offset subtracted from the line location
	 * @return String of the resource record
	 */
	public static String getEntryFromFile(Context context, int resId, int lineLoc, int modifier) {
		String line = null;

		try {
			InputStream entryStream = Data.getInstance(context).openResourceStream(resId);
			
			BufferedReader entryReader = new BufferedReader(new InputStreamReader(entryStream));

			// Skips decoded characters in the platform's default charset, not bytes. Any failure,
			// including a bad resource, returns null.
			entryReader.skip(lineLoc - modifier);

			line = entryReader.readLine();

			entryReader.close();
			entryStream.close();
		} catch (Exception e) {
			// Do nothing
		}

		return line;
	}
}
