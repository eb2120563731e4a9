/*
 * Holds a subcategory's name and type, plus a codes vector that starts empty.
 */
package com.aldanor.abeocoder;

import java.util.Vector;

public class Subcategory
{
	public String type;
	
	public String name;
	public Vector codes;

	public Subcategory(String name, String type)
	{
		this.type = type;
		this.name = name;
		codes = new Vector();
	}
}
