/*
 * Stand-in for the in-app billing helper's inventory: the purchases owned, by product id.
 */
package com.android.iab.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
