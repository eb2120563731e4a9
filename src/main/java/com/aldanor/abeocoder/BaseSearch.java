/*
 * Runs a text search over one raw data resource on a background thread and hands the matches to a
 * SearchComplete callback. startSearch answers at once for empty terms or a repeat of the last
 * terms; otherwise it interrupts and joins any running search, resets the shared count, terms and
 * results, then starts a new thread. Plain-text terms scan every line of the resource, while
 * medical-code terms walk the keys of the EntryIndex and read only the matching entries.
 * Subclasses decide how each match is stored through insertEntry and insertSortedEntry.
 */
package com.aldanor.abeocoder;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

public abstract class BaseSearch {

	protected EntryIndex entryIndex;
	/**
	 * The first term picks candidate lines or keys; every later term must also match, as checked
	 * by otherTermsFound.
	 */
	protected Vector searchTerms;
	/**
	 * Null until the first search starts; after that it is the vector the worker thread fills and
	 * hands to the callback.
	 */
	protected Vector searchResults;
	
	protected int entriesSearched;
	/**
	 * Number of keys in the index, taken once at construction and used as the divisor in
	 * percentComplete.
	 */
	protected int totalEntries;

	/** The thread of the latest search, which a newer search stops before taking its place. */
	private Thread searchingThread;

	BaseSearch(EntryIndex ei) {
		entryIndex = ei;
		totalEntries = ei.entries.size();
		searchTerms = new Vector();
		searchResults = null;
	}
	
	/**
	 * The type string is passed back unchanged to every callback, and startingOffset is used only
	 * by medical-code searches. The callback runs on the calling thread for the two early returns
	 * and on the worker thread otherwise.
	 */
	protected void startSearch(final Context context, final String type, final int resourceId, Vector newTerms, final SearchComplete callback, final int startingOffset) {
		if( (newTerms == null) || (newTerms.size() == 0) ) {
			callback.searchComplete(type, null);
			return;
		}
		
		// Same terms in the same order as the last search, so the existing results vector is
		// returned without searching again.
		if(sameSearch(newTerms)) {
			callback.searchComplete(type, searchResults);
			return;
		}
		
		// A search still running would read the new terms and fill the new results, so it is
		// stopped first; it stops at its next line or key and reports nothing.
		if(searchingThread != null) {
			searchingThread.interrupt();
			try {
				searchingThread.join();
			} catch (InterruptedException e) {
			}
		}

		// These fields are reset only after the old thread has ended, so no other thread writes
		// them while they change.
		entriesSearched = 0;
		searchTerms = newTerms;
		searchResults = new Vector();
		
		searchingThread = new Thread() {
	        public void run() {
	    		SearchTerm mainTerm = (SearchTerm)searchTerms.elementAt(0);
	    		Substitutions subs = Substitutions.getInstance();
	    		
        		try {
        			if(!mainTerm.isMedicalCode()) {
        				// Not a medical code: scan every line; the loop ends when readLine runs out
        				String s;
        				String lower;
        				int i;
        				
        				InputStream is = Data.getInstance(context).openResourceStream(resourceId);
        				BufferedReader lr = new BufferedReader (new InputStreamReader(is)); 
        				while ((s = lr.readLine()) != null && !isInterrupted()) {
        					lower = s.toLowerCase();
        					
        					// The main term's strings are alternatives. The first one found in the
        					// lowercased line ends the check, so a line is added at most once.
        					for(i=0;i<mainTerm.terms.size();i++) {
        						String lookFor = (String)mainTerm.terms.elementAt(i);
        						if (lower.indexOf(lookFor) >= 0) {
        							if(otherTermsFound(lower)) {
        								// Matching runs on the lowercased line, but the stored
        								// entry is built from the original line after
        								// substitutions.
        								String inflated = subs.doSubstitutions(s);
        								insertEntry(inflated);
        							}
        							break;
        						}
        					}
        					
        					entriesSearched++;
        					// Progress is reported every 100 entries, so after 250 entries the
        					// callback has seen 100 and 200.
        					if(entriesSearched%100 == 0) {
        						callback.searchProgress(type, entriesSearched);
        					}
        				}
        				lr.close();
        			} else {
        				// Only the first string of the main term is used here, as a prefix of each
        				// lowercased key. Matches go through insertSortedEntry instead of
        				// insertEntry.
        				String lookFor = (String)mainTerm.terms.elementAt(0);
        				
        				Enumeration e = entryIndex.entries.keys();
        				while (e.hasMoreElements() && !isInterrupted()) {
        					String key = (String)e.nextElement();
        					String lc = key.toLowerCase();
        					if(lc.startsWith(lookFor)) {
        						// We have a match
        						int location = entryIndex.getLocationForKey(key);
        						if(location>=0) {
        							String stringEntry = BaseEntry.getEntryFromFile(context, resourceId, location, startingOffset);
        							if (stringEntry != null) {
        								String lowerEntry = stringEntry.toLowerCase();
        								if(otherTermsFound(lowerEntry)) {
        									String inflated = subs.doSubstitutions(stringEntry);
        									insertSortedEntry(inflated);
        								}        										
        							}
        						}
        					}
        					entriesSearched++;
        					if(entriesSearched%100 == 0) {
        						callback.searchProgress(type, entriesSearched);
        					}

        				}
        			}
        		} catch (IOException ioe) {
        		} catch (Exception e) {
        			e.printStackTrace(System.err);
        		}
        		
        		// Reached after the stream runs out, after the enumeration ends, or after any
        		// exception, so the callback gets the results gathered so far, unless a newer
        		// search stopped this one.
        		if(!isInterrupted()) {
        			callback.searchComplete(type, searchResults);
        		}
	        }
	     };

	     searchingThread.setPriority(Thread.NORM_PRIORITY);
	     searchingThread.start();
				    
	}

	protected abstract void insertSortedEntry(String inflated);
	protected abstract void insertEntry(String inflated);

	/**
	 * Two terms match only with the same number of strings and equal strings at each position, so
	 * [a, b] and [b, a] differ.
	 */
	protected boolean termsMatch(SearchTerm st1, SearchTerm st2) {
		boolean match = false;
		
		if(st1.terms.size() != st2.terms.size()) {
			return match;
		}
		
		for (int j=0;j<st1.terms.size();j++) {
			String s1 = (String)st1.terms.elementAt(j);
			String s2 = (String)st2.terms.elementAt(j);
			if(!s1.equals(s2)) {
				return match;
			}
		}
		
		match = true;
		return match;
	}
	
	/**
	 * True only when a results vector already exists and newTerms equals the current terms, term
	 * by term and in order.
	 */
	public boolean sameSearch(Vector newTerms) {
		boolean answer = false;
		if( (searchResults == null) || (searchTerms.size() != newTerms.size()) ) {
			return answer;
		}
		
		for (int i=0;i<newTerms.size();i++) {
			SearchTerm ns = (SearchTerm)newTerms.elementAt(i);
			SearchTerm cs = (SearchTerm)searchTerms.elementAt(i);
			if(!termsMatch(ns, cs)) {
				return answer;
			}
		}

		answer = true;
		return answer;
	}
	
	/**
	 * Each term after the first must have at least one of its strings in toCheck. With [[heart],
	 * [valve, valvular], [repair]], a candidate needs valve or valvular, and also repair. With a
	 * single term there is nothing to check, so the result is true.
	 */
	protected boolean otherTermsFound(String toCheck) {
		int i;
		boolean result = true;
		
		for(i=1;i<searchTerms.size();i++) {
			SearchTerm currentSearchTerm = (SearchTerm)searchTerms.elementAt(i);
			boolean foundAMatch = false;
			
			for (int j=0;j<currentSearchTerm.terms.size();j++) {
				String s1 = (String)currentSearchTerm.terms.elementAt(j);
				if(toCheck.indexOf(s1) >= 0) {
					foundAMatch = true;
				}
			}

			if(!foundAMatch) {
				result = false;
				break;
			}
		}
		
		return result;
	}

	/**
	 * Integer percentage: 250 of 1000 gives 25. In plain-text searches entriesSearched counts
	 * lines, while totalEntries counts index keys.
	 */
	public int percentComplete() {
		return entriesSearched * 100 / totalEntries;
	}
	
	public int getEntriesSearched() {
		return entriesSearched;
	}

	public int getTotalEntries() {
		return totalEntries;
	}
	
}
