/*
 * Sends a one-time registration request on a background thread. It reads the username, entity and
 * subscription id from SettingsManager, adds a device identifier from getDeviceId, and issues an
 * HTTP GET with them as query parameters. An HTTP 200 response sets the persisted sent flag, so
 * later calls skip the request. Any exception ends the attempt silently and leaves the flag unset,
 * so a later call tries again.
 */
package com.aldanor.abeocoder;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.URI;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SendNameOperation {

	public static void sendInfo(final Context context) { 
		
		final Thread sendingThread = new Thread() { 
			public void run() {
				try 
				{
					SettingsManager settings = SettingsManager.getInstance(context);
					
					// The flag is checked on the worker thread, and it is set only after a
					// successful response.
					if(settings.hasSentInfo() == false)
					{
						// Try to send the info.
						// Create the URI params.
						String username = settings.getUsername();
						String entity = settings.getEntity();
						String subscriptionid = settings.getSubscriptionId();
						
						// Username and entity must both be non-empty. The subscription id may be
						// empty and is still sent.
						if(username.length() > 0 && entity.length() > 0)
						{
							String baseUrl = "https://www.service.example/registration/register.aspx";
							// Uri.encode escapes each value, so an "&" or a space inside a
							// username cannot split the query into extra parameters.
							String args = "?username=" + Uri.encode(username) + 
										  "&entityname=" + Uri.encode(entity) +
										  "&machineid=" + Uri.encode(getDeviceId(context)) +
										  "&subscriptionid=" + Uri.encode(subscriptionid);
							Uri uri = Uri.parse(baseUrl + args);
							
							// Connect to the web server.
							URI uriToSend = new URI(uri.toString());
							HttpClient httpclient = new DefaultHttpClient();
							HttpResponse response = null;
							HttpGet httpget = new HttpGet(uriToSend);
	
							// Execute the get request.
							response = httpclient.execute(httpget);
							
							// Make sure the response from the server was OK.
							StatusLine statusLine = response.getStatusLine();
							int statusCode = statusLine.getStatusCode();
							// Any status other than 200 leaves the flag false, so the registration
							// is retried on the next sendInfo call.
							if(statusCode == HttpStatus.SC_OK)
							{
								// Mark that we have sent the info!
								settings.setSentInfo(context, true);
							}
							
							// Close our streams.
							response.getEntity().getContent().close();
							httpclient.getConnectionManager().shutdown();
						}				
					}
				}
				catch(Exception e) { }
			}}; 
		
		// Send the info in a background thread.
		sendingThread.setPriority(Thread.NORM_PRIORITY); 
		sendingThread.start();
	}
	
	public static String getDeviceId(Context context)
	{
		String theId = "";
		
		try
		{
			final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	
			final String tmDevice, tmSerial, androidId;
			// Concatenating with "" turns a null return into the text "null", so the hashCode
			// calls below never meet a null.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = "" + Settings.Secure.getString(context.getContentResolver(), 
														Settings.Secure.ANDROID_ID);
	
			// The high 64 bits come from the Android id hash. The low 64 bits combine the device
			// hash, shifted into the upper half, with the SIM serial hash.
			final UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
			theId = deviceUuid.toString();
		}
		catch(Exception e) { }

		// The id is empty only when an exception stopped the code before toString. The fallback is
		// "a" plus the current millis, for example "a1000", so it differs on every call.
		if(theId.length() == 0)
			theId = "a" + System.currentTimeMillis(); 
		return theId;
	}
}
