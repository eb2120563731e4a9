/*
 * Stand-in for the store's in-app billing service, which cannot be reached here. It offers each
 * subscription asked for, cancels every purchase and owns none, so the app stays unpaid. The host
 * (Robolectric in the tests and the start launcher) binds it for PurchaseScreen's bind intent.
 */
package standin;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInStore extends IInAppBillingService.Stub {

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				JSONObject offer = new JSONObject();
				offer.put("productId", sku);
				offer.put("type", type);
				offer.put("price", "$4.99");
				offer.put("price_currency_code", "USD");
				offer.put("title", "Monthly subscription");
				offer.put("description", "Unlocks CPT and ASA codes and their updates.");
				details.add(offer.toString());
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		// The purchase is cancelled: the bundle holds no BUY_INTENT.
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 1);
		return result;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return result;
	}
}
