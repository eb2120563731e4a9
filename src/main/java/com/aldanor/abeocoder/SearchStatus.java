/*
 * Reports a running search's progress: percent, total and searched entries.
 */
package com.aldanor.abeocoder;

public interface SearchStatus {
	int percentComplete();
	int getTotalEntries();
	int getEntriesSearched();
}
