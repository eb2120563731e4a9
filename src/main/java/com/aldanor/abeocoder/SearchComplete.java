package com.aldanor.abeocoder;

import java.util.Vector;

/**
 * Callback for asynchronously loaded search results.
 */

public interface SearchComplete {
	/**
	 * Receives the finished results for searchString.
	 */
	public void searchComplete(final String searchString, final Vector thisVector);
	/**
	 * Reports partial progress for searchString.
	 */
	public void searchProgress(final String searchString, final int percentDone);
	
}
