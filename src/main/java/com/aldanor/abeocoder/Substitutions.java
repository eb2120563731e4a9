/*
 * Keeps a shared table of three-character '#' codes and their replacement texts, loaded from a raw
 * resource, and expands those codes inside entry strings. The table starts empty, so loadItems
 * must run before doSubstitutions or findSearchTerms can find anything. findSearchTerms searches
 * the replacement texts for a term and collects the codes whose text matches.
 */
package com.aldanor.abeocoder;

import android.content.Context;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Substitutions
{
	public Hashtable codes;
	private static Substitutions mInstance = null;

	public Substitutions()
	{
		codes = new Hashtable();
	}

	public static Substitutions getInstance()
	{
		// Created on the first call and shared by every later caller.
		if(mInstance == null)
		{
			mInstance = new Substitutions();
		}
		return mInstance;
	}

	public void loadItems(Context context)
	{
		// Cleared first, so a second call to loadItems replaces the table rather than merging into
		// it.
		codes.clear();

		BufferedReader lr = null;

		try
		{
			InputStream is = Data.getInstance(context).openResourceStream(R.raw.substitutions);
			lr = new BufferedReader(new InputStreamReader(is));
			// Reads until the end of the stream ends the loop with an exception
			while (true)
			{
				String linebytes = lr.readLine();
				// Characters 0 to 2 form the key and the text after index 3 is the value, so the
				// character at index 3 is skipped; a line shorter than four characters throws and
				// ends loading at that line.
				String code = linebytes.substring(0, 3);
				String string = linebytes.substring(4);
				codes.put(code, string);
			}
		}
		catch (EOFException ex)
		{
			// Finished
		}
		catch (Exception ex)
		{
			// Finished
		}

		if (lr != null)
		{
			try
			{
				lr.close();
			}
			catch (Exception ex)
			{
			}
		}
	}

	public String doSubstitutions(String input)
	{
		String output = input;
		int currentIndex = 0;

		// Each search starts one position further than the previous search began, whatever
		// position the last code was found at.
		int nextSub = output.indexOf('#', currentIndex++);
		while (nextSub >= 0)
		{
			// A '#' within the last two characters gives a short code that is no key.
			String code = output.substring(nextSub, Math.min(nextSub+3, output.length()));
			String replaceWith = (String)codes.get(code);
			if (replaceWith != null)
			{
				// Example: with "#ab" mapped to "xyz", "1#ab2" becomes "1xyz2".
				output = output.substring(0, nextSub) + replaceWith + output.substring(nextSub+3);
			}
			nextSub = output.indexOf('#', currentIndex++);
		}

		return output;
	}

	public void findSearchTerms(String term, Vector terms)
	{
		// Find ones that match
		Enumeration e = codes.keys();
		while (e.hasMoreElements())
		{
			String key = (String)e.nextElement();
			
			// See	if the substitution matches
			String value = (String)codes.get(key);
			// Only the value is lower-cased, so term must already be lower case; matching keys are
			// appended to terms in the Hashtable's enumeration order.
			String lc = value.toLowerCase();
			if (lc.indexOf(term) >= 0)
			{
				terms.addElement(key);
			}
		}
	}
}
