/*
 * Holds one typed search word plus Substitutions alternatives, and tests whether it looks like a
 * code.
 */
package com.aldanor.abeocoder;

import java.util.Vector;

public class SearchTerm {
	public Vector terms;
	
	public SearchTerm(String term, Substitutions subs) {
		terms = new Vector();
		terms.addElement(term);
		subs.findSearchTerms(term, terms);
	}
	
	public boolean isMedicalCode() {
		boolean result = false;
		
		// Element 0 is the word itself. It counts when it starts with 'e', 'v' or a digit and the
		// rest is digits or dots: "v45.1" passes, "vein" fails.
		if (terms.size() != 0 && ((String)terms.elementAt(0)).length() > 0) {
			String firstTerm = (String)terms.elementAt(0);
			char firstChar = firstTerm.charAt(0);
			if (firstChar == 'e' || firstChar == 'v' || Character.isDigit(firstChar)) {
				// test remainder of term
				for (int i = 1; i < firstTerm.length(); i++) {
					char c = firstTerm.charAt(i);
					if (Character.isDigit(c) || c == '.') {
						// character is ok
					}
					else {
						return false;
					}
				}
				result = true;
			}
		}
		
		return result;
	}
}
