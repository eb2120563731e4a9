/*
 * Stand-in for the in-app billing helper's record of one purchase.
 */
package com.android.iab.util;

public class Purchase {
	private long purchaseTime;
	private String token;

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public String getToken() {
		return token;
	}
}
