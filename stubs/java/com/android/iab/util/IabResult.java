/*
 * Stand-in for the in-app billing helper's result of one store call.
 */
package com.android.iab.util;

public class IabResult {
	private final int response;

	public IabResult(int response) {
		this.response = response;
	}

	public boolean isSuccess() {
		return response == 0;
	}
}
