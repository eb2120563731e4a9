/*
 * Reads a category file into a list of Category objects, each holding its subcategories and their
 * codes. A line not starting with a space opens a new top-level category, quoted or not. A line
 * starting with a space adds a subcategory, whose name is followed by comma-separated codes, to
 * the category opened last. Each category is added to the list when the next one begins, and the
 * last one is added after reading stops.
 */
package com.aldanor.abeocoder;

import android.content.Context;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class Category {
	public String name;
	public Vector subcategories;
	
	public Category(String s) {
		name = s;
		subcategories = new Vector();
	}
	
	public static void loadIndex(Context context, int resourceId, Vector vector, String type) {
		String linebytes;
		InputStream is;
		BufferedReader lr = null;
		Category top=null;
		
    	// Clears the target so that a reload replaces the list instead of appending to it.
    	vector.clear();
        try {
        	is = Data.getInstance(context).openResourceStream(resourceId);
        	lr = new BufferedReader (new InputStreamReader(is)); 
        	
            while (true) {
            	linebytes = lr.readLine();

            	int len = linebytes.length();
            	
            	if(linebytes.startsWith(" ")) {
            		if(top != null) {
            			// This describes a sub-category. Skip this part if we get a subcategory
            			// and there is no category.
	            		int beginningOfWord;
	            		int endOfWord;
	            		int beginningOfNumbers;
	            		String subCatName;
	            		
	            		// A quoted name runs to the next quote, with a comma after it. So '
	            		// "Heart, valve",10,20' gives the name Heart, valve, and the codes start
	            		// two past the closing quote. An unquoted ' Misc,10,20' ends at the first
	            		// comma.
	            		if(linebytes.charAt(1) == '\"') {
	            			beginningOfWord = 2;
	            			endOfWord = linebytes.indexOf('\"', 2);
	            			beginningOfNumbers = endOfWord + 2;
	            		} else {
	            			beginningOfWord = 1;
	            			endOfWord = linebytes.indexOf(',', 1);
	            			beginningOfNumbers = endOfWord + 1;
	            		}
	            		subCatName = linebytes.substring(beginningOfWord, endOfWord);
	        			Subcategory sub= new Subcategory(subCatName, type);
	        			
	        			// Parse out each code
	        			int startOfCode = beginningOfNumbers;
	            		// Each comma closes one code, and the text after the last comma is the
	            		// final code, so 10,20,30 adds 10 and 20 here and 30 below.
	            		for(int i=beginningOfNumbers;i<len;i++) {
	            			if(linebytes.charAt(i) == ',') {
	            				String codestring = linebytes.substring(startOfCode,i);
	            				sub.codes.addElement(codestring);
	            				startOfCode = i+1;
	            			}
	            		}
	            		String codestring = linebytes.substring(startOfCode);
	            		sub.codes.addElement(codestring);
	            		
	        			top.subcategories.addElement(sub); 
	            	}            		
            	} else {
            		// A new top-level line means the previous category has all its subcategories,
            		// so it is added now.
            		if(top != null) {
            			vector.addElement(top);
            		}
            		
            		String catName;
            		if(linebytes.startsWith("\"")) {
            			// Drops the first and last characters, the surrounding quotes.
            			catName = linebytes.substring(1, len-1);
            		} else {
            			catName = linebytes;
            		}
            		
            		top = new Category(catName);
            	}
            }
        } catch (EOFException e) {
        	// Stream is over, so we're OK
         } catch (Exception e) {
        	// Also reached at the end of the stream, when readLine returns null
         }

        if(lr != null) {
        	try {
        		lr.close();
        	} catch (Exception e) {
        	}
        }
        
        // The last category has no following line to add it, so it is added here, after the reader
        // is closed.
        if(top != null) {
			vector.addElement(top);
		}
    }

	
}
