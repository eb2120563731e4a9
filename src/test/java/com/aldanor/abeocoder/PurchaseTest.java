/*
 * Checks the purchase screen against the billing service the host binds: the offer's price appears
 * once loading ends, a subscribe click starts nothing, and restoring purchases finds none, so the
 * subscription flag stays off.
 */
package com.aldanor.abeocoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PurchaseTest extends AbeoTestBase {

	@Test
	public void purchaseShowsTheStoresOfferAndTheUnpaidStoreFindsNoPurchase() throws Exception {
		PurchaseScreen purchase = start(PurchaseScreen.class);
		View offer = purchase.findViewById(R.id.purchaseLayout);
		// The offer arrives after the screen starts, so the test waits for its layout to be shown
		// before reading the price.
		waitFor(() -> offer.getVisibility() == View.VISIBLE);
		assertEquals("$4.99 USD", ((TextView) purchase.findViewById(R.id.storePrice)).getText().toString());
		assertEquals(View.GONE, purchase.findViewById(R.id.progressLayout).getVisibility());

		purchase.findViewById(R.id.subscribeButton).performClick();
		assertNull(nextStarted());
		purchase.findViewById(R.id.restorePurchases).performClick();
		assertEquals("Purchase not found.", ShadowToast.getTextOfLatestToast());
		assertFalse(SettingsManager.getInstance(app).isSubscribed());
	}
}
