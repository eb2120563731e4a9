/*
 * Sells and restores a Google Play subscription that unlocks code content, using the in-app
 * billing service bound in onCreate. Once the binding connects, QueryAvailableTask asks Play for
 * the details of codesSubscriptionId and switches between the progress, error and purchase
 * layouts. The subscribe button launches Play's buy flow with request code 1001. A successful
 * result, like the restore button, runs restorePurchases, which verifies each returned purchase's
 * signature against the string built by enablePackagedServices and records a match through
 * SettingsManager. mBillingService is shared by all these paths and is null until connected and
 * after onDestroy.
 */
package com.aldanor.abeocoder;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.iab.util.Security;
import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Activity for purchasing access to CPT and ASA codes
 */
public class PurchaseScreen extends AbeoActivity{

	/**
	 * Set to this in onCreate and used as the Context inside the listeners and restorePurchases.
	 */
	private PurchaseScreen activityRef; 
	/**
	 * Null until onServiceConnected and set back to null on disconnect or destroy, so every call
	 * through it sits inside a try block that catches Exception.
	 */
	private IInAppBillingService mBillingService;
	
	public static String drugsSubscriptionId = "enhanced_drug_database_subscription_a";
	/**
	 * Product id used for the SKU query, the buy intent and matching restored purchases.
	 */
	public static String codesSubscriptionId = "cpt_asa_code_unlock_updates_a";
	private ProgressBar progressBar;
	
	/**
	 * Builds the string passed to Security.verifyPurchase in restorePurchases by mapping each
	 * character of a fixed string; it is rebuilt on every call, once per purchase entry checked.
	 */
	public static String enablePackagedServices(){
		// The public key used to verify purchases is kept out of the
		// source file in clear text and decoded at runtime.
		String encryptedString = 
					 "|xxqx;p}q8<B9<:vhH_qp\"tupp~rp\"gp|xxqr8zrp\"tpGA4A*7qGw5~q^7_={IE;!r)dyGJD9;E!q3h^|vdh^fv>sd"
			 + "Is`DA(<27):h7Fx:DJ@dvK5Cxp{w3!8C$Aa#7EgE=\";2I;ICB|E6C^I~E6_IyD!C~DtKr3t2578<`K7&?3;3rZpD~8+q?Zu;%_a^_+H^wwtfc<6'hpA?^hv5D)5:|(u_{>;>7cxC)6435\"g|\"bC46Igv};dqA<z#u#:E6275rHt7H&@3c*ge_d#t{7_5vscp{6!'gd&gx+Iyw"
			 + "wv!GdHrd@x=HB'p?4rwK&zFc'!Z^Bh328a?:Fqp\"\"~#$=\"++(<2Fa%Jp9I>{}zJ38%p9BE8rtv%<&IKB4F$D3r#&`>Hxsp\"pq";
		
		// Decrypt the string
		StringBuilder decryptedString = new StringBuilder();
		for (int c=0; c<encryptedString.length(); c++){
			char thisChar = encryptedString.charAt(c);
			// Characters outside '!'..'~' are copied as they are; every other one is shifted by 14
			// modulo 94 (0x5e, the size of that range) and offset by '!', so the result always
			// falls back inside '!'..'~' and the output is as long as the input.
			if ((int) thisChar < (int) '!' || (int) thisChar > (int) '~')
				decryptedString.append(thisChar);
			else
				decryptedString.append( (char) (((int)thisChar + 14) % (int)0x5e + (int)'!'));
		}
		return decryptedString.toString();
		
	}
	

    /**
     * These callbacks run on the main thread, and the SKU query is started only here, so it never
     * runs before mBillingService is set.
     */
    private ServiceConnection mBillingServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        	mBillingService = IInAppBillingService.Stub.asInterface(service);
        	new QueryAvailableTask().execute("");
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, the button handlers and restorePurchases reach a null service
            // and end in their catch blocks.
            mBillingService = null;
        }
        
    };

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase);
		activityRef = this;
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.getIndeterminateDrawable().
		setColorFilter( getResources().getColor(R.color.abeo_base), PorterDuff.Mode.MULTIPLY);
		progressBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Do nothing, this is only so that when progress bar is displayed
				// clicking on it does not launch an activity below it.
			}
		});
        // The explicit package restricts the bind to the Play Store app; binding is asynchronous,
        // so the query starts from onServiceConnected rather than here.
        Intent serviceIntent =  new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        this.bindService(serviceIntent, mBillingServiceConnection, Context.BIND_AUTO_CREATE);
		Button subscribeButton = (Button) findViewById(R.id.subscribeButton);
		subscribeButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					// Asks billing API version 3 for a buy intent of type "subs" with an empty
					// developer payload; if the service is not yet connected, the null access
					// throws and the catch below only prints it.
					Bundle buyIntentBundle = mBillingService.getBuyIntent(3, getPackageName(), PurchaseScreen.codesSubscriptionId , "subs", "");
					PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
					int flags = Integer.valueOf(0);
					// Request code 1001 is the one onActivityResult checks; the three zeros pass
					// no fill-in intent flags, no flag mask and no extra flags.
					startIntentSenderForResult(
							pendingIntent.getIntentSender(),
						1001, new Intent(), 
						flags, flags, flags);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		Button restorePurchases = (Button) findViewById(R.id.restorePurchases);
		restorePurchases.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				restorePurchases();
			}
		});
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check stops a second unbind once the field has been cleared below.
        if (mBillingServiceConnection != null) {
            unbindService(mBillingServiceConnection);
        }
        mBillingService = null;
        mBillingServiceConnection = null;
    }
    

    
    /**
     * Class for performing query for available subscriptions from Google Play server
     *
     */
    private class QueryAvailableTask extends AsyncTask<String, String, Integer>{

		@Override
		protected Integer doInBackground(String... arg0) {
			
			// Starts empty so that a failed or non-zero response publishes no product strings.
			String[] responseArray = new String[0];
			try{
				// prepare query for Android store for Google Play 
				ArrayList<String> skuList = new ArrayList<String> ();
				skuList.add(PurchaseScreen.codesSubscriptionId);
				Bundle querySkus = new Bundle();
				querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
				Bundle skuDetails = mBillingService.getSkuDetails(3, getPackageName(), "subs", querySkus);
				
				// Parse earlier query
				int response = skuDetails.getInt("RESPONSE_CODE");
				// Only response code 0 fills the array, with one JSON string per returned product.
				if (response == 0){
					ArrayList<String> skuDetailsJsonList = skuDetails.getStringArrayList("DETAILS_LIST");
					responseArray = skuDetailsJsonList.toArray(responseArray);
				}
				
				
				
			}catch (Exception e){
				// On an exception two updates are published: first "exception" with the message,
				// then the empty array from finally. On success, only the finally update is sent.
				this.publishProgress("exception", e.getLocalizedMessage());
			}finally{
				this.publishProgress(responseArray);
			}
			return 0;
		}

		/**
		 * Runs on the main thread for each publishProgress call and resets the layouts every time,
		 * so the last update decides what is shown. Example: after an exception, the first call
		 * sees "exception", skips the message and shows the error layout; the second gets an empty
		 * array, loops zero times and shows it again.
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			boolean skuOK = false;
			try {
				boolean foundException = false;
				for (String thisValue : values){
					// Only the first value equal to "exception" (ignoring case) sets the flag, and
					// every value after it is then skipped.
					if (!foundException && "exception".equalsIgnoreCase(thisValue))
						foundException = true;
					else{
						if (!foundException){
							JSONObject skuDetailsObject = new JSONObject(thisValue);
							// A missing field makes getString throw, which ends parsing and leaves
							// skuOK false.
							String sku = skuDetailsObject.getString("productId");
							String price = skuDetailsObject.getString("price");
							String priceCurrencyCode = skuDetailsObject.getString("price_currency_code");
							String description = skuDetailsObject.getString("description");
							String title = skuDetailsObject.getString("title");
							// Stops at the first entry whose productId matches; other products are
							// parsed but not shown.
							if (PurchaseScreen.codesSubscriptionId.equals(sku)){
								skuOK = true;
								((TextView) findViewById(R.id.storeDescription)).setText(title + "\n\n" + description);
								((TextView) findViewById(R.id.storePrice)).setText(price + " " + priceCurrencyCode);
								break;
							}
						}
					}
				}
			} catch (Exception e) {
				// Layout is chosen below depending on whether the product was found
			} finally {
				// The progress layout is hidden in both branches, and exactly one of the error and
				// purchase layouts is made visible.
				if (skuOK){
					findViewById(R.id.progressLayout).setVisibility(View.GONE);
					findViewById(R.id.errorLayout).setVisibility(View.GONE);
					findViewById(R.id.purchaseLayout).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.progressLayout).setVisibility(View.GONE);
					findViewById(R.id.errorLayout).setVisibility(View.VISIBLE);
					findViewById(R.id.purchaseLayout).setVisibility(View.GONE);
				}
			}
		}
    	
    }
    
    /**
     * Checks if current available purchases match with locally stored subscription settings
     * update subscriptions if they do not match
     */
    private void restorePurchases(){
    	// Runs on the main thread from the restore button and from onActivityResult, calling the
    	// service synchronously; the null continuation token asks for the first page of purchases.
    	boolean subscriptionExists = false;
    	boolean restoredSubscription = false;
		try {
			Bundle purchasedItems = mBillingService.getPurchases(3, this.getPackageName(), "subs", null);
			int response = purchasedItems.getInt("RESPONSE_CODE");
	        if (response==0){
	            
				purchasedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	            ArrayList<String>  purchaseDataList = purchasedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	            ArrayList<String>  signatureList = purchasedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
	            purchasedItems.getString("INAPP_CONTINUATION_TOKEN");
	            
	            // The data and signature lists are read in step by index, so entry i of one must
	            // belong to entry i of the other.
	            for (int i = 0; i < purchaseDataList.size(); ++i) {
	               String signatureData = signatureList.get(i);
	               String purchaseData = purchaseDataList.get(i);
	               JSONObject purchaseDataJSON = new JSONObject(purchaseData);
	               String productId = purchaseDataJSON.getString("productId");
	               String purchaseState = purchaseDataJSON.getString("purchaseState");
	               purchaseDataJSON.getString("purchaseTime");
	               String purchaseToken = purchaseDataJSON.getString("purchaseToken");
	               // Entries whose signature fails against the enablePackagedServices string are
	               // skipped without any message.
	               boolean verified = Security.verifyPurchase(enablePackagedServices(), purchaseData, signatureData);
	               if (verified){
	            	    // Only the codes subscription with purchaseState "0" counts, and both
	            	    // flags are set together here.
	            	    if (codesSubscriptionId.equals(productId) && "0".equals(purchaseState)){
	            	    	// If user has a subscription to this product, then unlock it.
		            		subscriptionExists = true;
		            		restoredSubscription = true;
		                    Toast.makeText(activityRef,	"Thank you for your purchase.",
		                            Toast.LENGTH_SHORT).show();
	            	    	// If user has not yet registered for application, then send user
	            	    	// to registration screen
	            	    	if (SettingsManager.postPurchaseSendCheck != true){
	                    		// postPurchaseSendCheck is set before EntityScreen starts, so
	                    		// while it stays true, later matches skip this registration check.
	                    		if (!SettingsManager.getInstance(activityRef).hasSentInfo()){
	                    			SettingsManager.postPurchaseSendCheck = true;
	                    			Intent newIntent = new Intent(activityRef, EntityScreen.class);
	                    			activityRef.startActivity(newIntent);
	                    		}	            	    		
	            	    	}
	            	    	
		                    // Called once for each matching verified entry, passing that entry's
		                    // purchase token.
		                    SettingsManager.getInstance(activityRef).setSubscription(activityRef, subscriptionExists, restoredSubscription, 
		                    		purchaseToken);
	            	    }		                    	            	    
	               }
	            }
	            
	            if (!subscriptionExists){
	            	// Couldn't identify associated subscription in current list of purchases.
                    Toast.makeText(PurchaseScreen.this,	"Purchase not found.",
                            Toast.LENGTH_SHORT).show();
	            }else if (!restoredSubscription){
	            	// An old subscription identified, not current subscription.
                    Toast.makeText(PurchaseScreen.this,	"Prior purchase found without current subscription.",
                            Toast.LENGTH_SHORT).show();
	            }
	        }else{
	        	// A non-zero response code ends the restore with this message and writes no
	        	// settings.
	        	Toast.makeText(activityRef, "Unexpected response from the Google Play.", Toast.LENGTH_SHORT).show();
	        }
	        
		} catch (Exception e) {
			// Any failure, such as a null service, malformed JSON or a missing field, ends with
			// this message; settings already written for earlier entries are kept.
			Toast.makeText(activityRef, "Error while attempting to restore purchase.", 
	        		Toast.LENGTH_SHORT).show();
		}
    }
    


    /**
     * Only request code 1001 with RESULT_OK triggers a restore, so a cancelled or failed buy flow
     * changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// User returns from Purchase Screen
        if (requestCode == 1001){
    		if (resultCode == Activity.RESULT_OK){
    			restorePurchases();
    		}
        }
    }
	/**
	 * Inflates the shared main menu; returning true lets it show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.main_menu, menu);
		return true;

	}

	/**
	 * Each handled item starts its screen from activityRef, and unhandled ids go to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {

		// CLEAR_TOP with SINGLE_TOP brings an existing SearchScreen forward and closes the
		// activities above it instead of stacking a new one.
		case R.id.search_item:
			Intent newIntent = new Intent(activityRef,
					SearchScreen.class);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activityRef.startActivity(newIntent);
			break;
		case R.id.category_item:
			newIntent = new Intent(activityRef,
					CategoryScreen.class);
			activityRef.startActivity(newIntent);
			break;
		case R.id.favorites_item:
			newIntent = new Intent(activityRef,
					FavoritesScreen.class);
			activityRef.startActivity(newIntent);
			break;
		case R.id.drugs_item:
			newIntent = new Intent(activityRef,
					DrugsScreen.class);
			activityRef.startActivity(newIntent);
			break;
		case R.id.account_item:
			newIntent = new Intent(activityRef,
					AccountScreen.class);
			activityRef.startActivity(newIntent);
			break;
		case R.id.help_item:
			newIntent = new Intent(activityRef,
					HelpScreen.class);
			activityRef.startActivity(newIntent);
			break;
		case R.id.tips_item:
			newIntent = new Intent(activityRef,
					TipsScreen.class);
			activityRef.startActivity(newIntent);
			break;
		// No flags are set, so this starts another PurchaseScreen on top of the current one.
		case R.id.purchase_item:
			newIntent = new Intent(activityRef,
					PurchaseScreen.class);
			activityRef.startActivity(newIntent);
			break;
		case R.id.about_item:
			newIntent = new Intent(activityRef,
					AboutScreen.class);
			activityRef.startActivity(newIntent);
			break;
		// Sets the static exitApp flag, then returns to SearchScreen with the same flags as the
		// search item, leaving the flag for SearchScreen to read.
		case R.id.exit_item:
			SearchScreen.exitApp = true;
			newIntent = new Intent(activityRef,
					SearchScreen.class);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activityRef.startActivity(newIntent);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		
		return result;

	}
}
