/*
 * Lets the user sign in to an account, sign out, request a password reset and open a help page,
 * and provides the shared options menu for moving between screens. onResume reads the stored
 * username, password and save-password flag from SettingsManager, then shows either the login form
 * or the logged-in controls depending on hasValidAccount. The login button stores the credentials
 * and runs AuthenticateAsyncTask, which posts JSON to the auth service off the UI thread and posts
 * the parsed reply back to the UI thread to switch the controls and save the account status. The
 * reset button runs ResetPasswordAsyncTask, which posts the username and reports the outcome in a
 * dialog.
 */
package com.aldanor.abeocoder;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountScreen extends AbeoActivity {

	/**
	 * Page opened in the browser by the help button; the two URLs below are the POST targets of
	 * AuthenticateAsyncTask and ResetPasswordAsyncTask.
	 */
	private static String helpUrl			= "http://www.vendor.example/coder/coder_questions/";
	private static String authenticateUrl	= "https://portal.vendor.example/coderauth.php";
	private static String resetPasswordUrl	= "https://portal.vendor.example/resetpasswordpost.php";

	// holds reference to self
	private AccountScreen activityRef;
	
	// holds reference to settings
	private SettingsManager settingsManager;
	
	// device identifier sent with account requests
	private String machineId;
	
	// authentication controls
	private TextView usernameTextView;
	private EditText usernameEditText;
	private TextView passwordTextView;
	private EditText passwordEditText;
	private CheckBox savePasswordCheckbox;
	private TextView accountAuthMessageText;
	private Button logoutButton;

	/**
	 * Mirrors the save-password checkbox: loaded from settings in onResume, updated by the
	 * checkbox listener, and read once by AuthenticateAsyncTask when it starts.
	 */
	private boolean savePasswordToSettings = false;
	/**
	 * Stored password loaded in onResume and placed in the password field.
	 */
	private String attemptPassword;
	
	private Button loginButton;

	/**
	 * Reset password attempt button
	 */
	private Button resetPasswordButton;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, since they look up views in this layout.
        setContentView(R.layout.account);

        // store reference to activity
        activityRef = this;

        // retrieve machine id from helper function
        machineId = SendNameOperation.getDeviceId(activityRef);
        
        // obtain reference to settings preference manager
        settingsManager = SettingsManager.getInstance(activityRef);
        
        // obtain references to controls
        usernameTextView = (TextView) findViewById(R.id.usernameLabel);
        usernameEditText = (EditText) findViewById(R.id.usernameEdit);
        passwordTextView = (TextView) findViewById(R.id.passwordLabel);
        passwordEditText = (EditText) findViewById(R.id.passwordEdit);
        savePasswordCheckbox = (CheckBox) findViewById(R.id.savePassword);
        accountAuthMessageText = (TextView) findViewById(R.id.accountAuthMessage);
        logoutButton = (Button) findViewById(R.id.logoutButton);
        
        loginButton = (Button) findViewById(R.id.loginButton);
        
        resetPasswordButton = (Button) findViewById(R.id.resetPasswordButton);
        
        Button btn = (Button) findViewById(R.id.helpButton);
        
        // Opens helpUrl in whatever app handles ACTION_VIEW for that address.
        btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Uri url = Uri.parse(helpUrl);
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
				launchBrowser.setData(url);
				startActivity(launchBrowser);
			}
		});
        
        loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stays disabled while the request runs, so repeated taps start no extra tasks;
				// AuthenticateAsyncTask.onPostExecute enables it again.
				loginButton.setEnabled(false);

				// store new credentials to settings
				boolean savePassword = savePasswordCheckbox.isChecked();
				// With the box unchecked an empty string is stored in place of the password, so
				// the typed password is kept only in the field and in the task arguments.
				String storedPassword = savePassword ? passwordEditText.getText().toString() : "";
				// Credentials are saved before the server answers, so the username persists even
				// when authentication fails; a successful reply saves them again.
				settingsManager.setAccountCredentials(activityRef, usernameEditText.getText().toString(), storedPassword, savePassword);
				
				// send authentication request
				AuthenticateAsyncTask aat = new AuthenticateAsyncTask();
				// The order username, password, machine id matches strings[0], strings[1] and
				// strings[2] in doInBackground; the password comes from the field, not from
				// settings.
				aat.execute(new String[] { usernameEditText.getText().toString(), passwordEditText.getText().toString(), machineId	});
			}
		});
        
        // Shows the same set of controls as the logged-out branch of onResume, then marks the
        // account as logged out; this listener does not call setAccountCredentials.
        logoutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	            passwordTextView.setVisibility(View.VISIBLE);
	            passwordEditText.setVisibility(View.VISIBLE);
	            savePasswordCheckbox.setVisibility(View.VISIBLE);
	            accountAuthMessageText.setVisibility(View.GONE);
	            loginButton.setVisibility(View.VISIBLE);
	            usernameEditText.setEnabled(true);
	            logoutButton.setVisibility(View.GONE);
	            
	            // mark the account as logged out
	            settingsManager.setAccountStatus(activityRef, false);
			}
		});

        // Keeps savePasswordToSettings in step with the box between onResume and the next login.
        savePasswordCheckbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The auth task reads this field once, when it starts, so toggling the box while
				// a reply is pending changes nothing that the reply saves.
				savePasswordToSettings = savePasswordCheckbox.isChecked();
			}
		});
        
        // The button stays disabled until ResetPasswordAsyncTask.onPostExecute enables it again.
        resetPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// send reset password request across the web
				resetPasswordButton.setEnabled(false);
				ResetPasswordAsyncTask rpat = new ResetPasswordAsyncTask();
				// The order username, machine id matches strings[0] and strings[1] in the task.
				rpat.execute(new String[] { usernameEditText.getText().toString(), machineId });
			}
		});
    }
    
    @Override
    protected void onResume() {
        // Runs on every return to this screen, so the form always reflects what is currently
        // stored, including changes made by the login task or by logout.
        super.onResume();
        
        // retrieve settings and apply to layout
        usernameEditText.setText(settingsManager.getAccountUsername());
        attemptPassword = settingsManager.getAccountPassword();
        // The checkbox is set from the stored flag, not from its previous on-screen state.
        savePasswordToSettings = settingsManager.getAccountSavePassword();
        savePasswordCheckbox.setChecked(savePasswordToSettings);
        
        passwordEditText.setText(attemptPassword);

        // hasValidAccount chooses between the logged-in layout (password controls and login
        // hidden, username locked, logout shown) and the login form.
        if (settingsManager.hasValidAccount()) {
        	// already logged in, set login status controls
            passwordTextView.setVisibility(View.GONE);
            passwordEditText.setVisibility(View.GONE);
            savePasswordCheckbox.setVisibility(View.GONE);
            accountAuthMessageText.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
            usernameEditText.setEnabled(false);
            logoutButton.setVisibility(View.VISIBLE);
        } else {
        	// not logged in, set login form controls
            passwordTextView.setVisibility(View.VISIBLE);
            passwordEditText.setVisibility(View.VISIBLE);
            savePasswordCheckbox.setVisibility(View.VISIBLE);
            accountAuthMessageText.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            usernameEditText.setEnabled(true);
            logoutButton.setVisibility(View.GONE);
        }
        
        // When saving is off the field is emptied again, so any stored password set into it above
        // is not shown.
        if (!settingsManager.getAccountSavePassword()) {
        	passwordEditText.setText("");
        }
    }
    
    @Override
    protected void onDestroy() {
    	
    	super.onDestroy();
    }

    /**
     * Results from started activities are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	  
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Menu items come from R.menu.main_menu and are handled in onOptionsItemSelected.
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.main_menu, menu);
    	return true;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	Intent in;
    	
        // Each item opens its screen; search and exit use SINGLE_TOP with CLEAR_TOP, which reuse
        // an existing SearchScreen in the task and close the screens above it.
        switch (item.getItemId()) {
	        case R.id.search_item:
	    		in = new Intent(activityRef, SearchScreen.class);
	    		in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		activityRef.startActivity(in);
	        	return true;
	        case R.id.category_item:
	    		in = new Intent(activityRef, CategoryScreen.class);
	    		activityRef.startActivity(in);
	        	return true;
	        case R.id.favorites_item:
	    		in = new Intent(activityRef, FavoritesScreen.class);
	    		activityRef.startActivity(in);
	        	return true;
	        case R.id.drugs_item:
	    		in = new Intent(activityRef, DrugsScreen.class);
	    		activityRef.startActivity(in);
	        	return true;
	        case R.id.account_item:
	        	// already on the account screen
	        	return true;
	        case R.id.about_item:
	    		in = new Intent(activityRef, AboutScreen.class);
	    		activityRef.startActivity(in);
	        	return true;
	        case R.id.help_item:
	    		in = new Intent(activityRef, HelpScreen.class);
	    		activityRef.startActivity(in);
	        	return true;
	        case R.id.tips_item:
	    		in = new Intent(activityRef, TipsScreen.class);
	    		activityRef.startActivity(in);
	        	return true;
	        case R.id.purchase_item:
	    		in = new Intent(activityRef, PurchaseScreen.class);
	    		activityRef.startActivity(in);
	    		return true;
	        case R.id.exit_item:
	        	// Sets the static flag on SearchScreen before bringing that screen to the front.
	        	SearchScreen.exitApp = true;
	    		in = new Intent(activityRef, SearchScreen.class);
	    		in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		activityRef.startActivity(in);
	    		return true;
	        default:
	        	// Unknown items go to the superclass handler.
	        	return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Takes username, password and machine id. Returns true once a reply has been parsed as JSON
     * and handed to the UI thread; returns false for missing arguments or for any network, HTTP or
     * parse failure. onPostExecute shows an error dialog on false and re-enables the login button
     * in both cases.
     */
    protected class AuthenticateAsyncTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(final String... strings) {
			Boolean result = false;
			// Fewer than three arguments sends no request and returns false.
			if (strings != null && strings.length >= 3) {
				
				String username = strings[0];
				String password = strings[1];
				String machineId = strings[2];

				// Captures the checkbox value as it was when the task started. The UI runnable
				// below uses it for both the stored flag and the stored password.
				final boolean savePassword = savePasswordToSettings;
				
				try {
					// Request body holds the type marker under "code-unlock-status" plus username,
					// password and machineid.
					JSONObject jobj = new JSONObject();
					jobj.put("code-unlock-status", "auth-type");
					jobj.put("username", username);
					jobj.put("password", password);
					jobj.put("machineid", machineId);
					
					// serialize authentication request
					String jsonString = jobj.toString();
					
					// initialize response, stays empty unless the server answers OK
					String response = "";
					try {
						// establish connection
						HttpClient httpClient = new DefaultHttpClient();
						// new URI can throw URISyntaxException, which the catch(Exception) below
						// handles by returning false.
						HttpPost httpPost = new HttpPost(new URI(authenticateUrl));
						httpPost.setHeader("Accept", "application/json");
						httpPost.setHeader("Content-Type", "application/json");
						
						// set json content
						StringEntity jsonEntity = new StringEntity(jsonString);
						httpPost.setEntity(jsonEntity);
						HttpResponse httpResponse;
						
						// make web service call
						httpResponse = httpClient.execute(httpPost);
						
						// retrieve return status
						StatusLine statusLine = httpResponse.getStatusLine();
						int statusCode = statusLine.getStatusCode();
						// Only a 200 body is read; for any other status the response stays empty,
						// the JSON parse below throws, and the task returns false.
						if (statusCode==HttpStatus.SC_OK){
							HttpEntity entity = httpResponse.getEntity();
							response = EntityUtils.toString(entity);
						}
						// Called after the body has been read into a string, so closing the
						// connection manager loses no data.
						httpClient.getConnectionManager().shutdown();

						// initialize parse variables
						String unlockStatus = "";
						String errorMessage = "";
						
						try {
							// parse response
							JSONObject jobjres = new JSONObject(response);
							// Both keys are optional; a reply without a status falls into the
							// not-authenticated branch, and one without an error message shows no
							// dialog.
							if (jobjres.has("code-unlock-status")) {
								unlockStatus = jobjres.getString("code-unlock-status");
							}
							if (jobjres.has("error-message")) {
								errorMessage =	jobjres.getString("error-message");
							}

						} catch (JSONException ex) {
							// failure
							ex.printStackTrace(System.err);
							return false;
						}
							
						// Final copies so the UI-thread runnable can capture them.
						final String message = errorMessage;
						final String status = unlockStatus;
							
						// UI changes and settings writes must happen on the UI thread, so they are
						// posted there instead of being done in doInBackground.
						runOnUiThread(new Runnable() {
							public void run() {
								
								// Matched case-insensitively, so "Authenticated" also logs in; any
								// other value, including an empty one, marks the account logged
								// out.
								if ("authenticated".equalsIgnoreCase(status)) {
									// set account login status to active
						            passwordTextView.setVisibility(View.GONE);
						            passwordEditText.setVisibility(View.GONE);
						            savePasswordCheckbox.setVisibility(View.GONE);
						            accountAuthMessageText.setVisibility(View.VISIBLE);
						            loginButton.setVisibility(View.GONE);
						            usernameEditText.setEnabled(false);
						            logoutButton.setVisibility(View.VISIBLE);
						            
						            // drop the password unless it is to be saved
						            String tempPassword = password;
						            // Uses the flag captured when the task started, so toggling
						            // the box while the request is pending has no effect here.
						            if (!savePassword) {
						            	tempPassword = "";
						            	passwordEditText.setText("");
						            }
									// store new credentials to settings
									settingsManager.setAccountCredentials(activityRef, username, tempPassword, savePassword);
						            
									settingsManager.setAccountStatus(activityRef, true);
								} else {
						            // cached coder not authenticated, clear pref
									settingsManager.setAccountStatus(activityRef, false);
								}
								
								// A server message is shown whether or not authentication
								// succeeded.
								if (message.length() > 0) {
									
									// show message returned by the server
						            new AlertDialog.Builder(AccountScreen.this)
						                .setTitle("Account Message")
						                .setMessage(message)
						                .setIcon(android.R.drawable.ic_dialog_alert)
						                .setPositiveButton("Close", null)
						                .show();
								}
							}
						});
				        
						// request completed
						result = true;
					} catch(Exception ex) {
						// failure is reported to the user in onPostExecute
						ex.printStackTrace(System.err);
				        // Returning false makes onPostExecute show the generic error dialog.
				        return false;
					}
				} catch(JSONException ex) {
					// Thrown only by the put calls that build the request JSON.
					ex.printStackTrace(System.err);
					return result;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the UI thread after doInBackground; false covers every failure path above.
			if (!result) {
				// request failed, notify user
				new AlertDialog.Builder(AccountScreen.this)
		            .setTitle("Error Authenticating")
		            .setMessage("Network or other error occurred while attempting to authenticate.")
		            .setIcon(android.R.drawable.ic_dialog_alert)
		            .setPositiveButton(R.string.OK, null)
		            .show();
			}
			
			loginButton.setEnabled(true);
		}
    }

    /**
     * Takes username and machine id, and posts "username=<name>" as plain text. A reply other than
     * 200 is reported as an error.
     */
    protected class ResetPasswordAsyncTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(final String... strings) {
			Boolean result = false;
			// Fewer than two arguments returns false, which onPostExecute reports as an error.
			if (strings != null && strings.length >= 2) {
				
				String username = strings[0];
				String machineId = strings[1];
				
				// pass username as request variable
				String resetPasswordRequestString = "username=" + username;
				
				// initialize response
				String response = "Password reset request sent.";
				// Any exception or non-200 status replaces the default text with an error text, so
				// the dialog reports the outcome.
				try {
					// establish connection
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(new URI(resetPasswordUrl));
					httpPost.setHeader("Content-Type", "text/plain");
					
					// set request string entity content
					StringEntity postEntity = new StringEntity(resetPasswordRequestString);
					httpPost.setEntity(postEntity);
					HttpResponse httpResponse;
					
					// make web service call
					httpResponse = httpClient.execute(httpPost);
					
					// retrieve return status
					StatusLine statusLine = httpResponse.getStatusLine();
					if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
						response = "Error sending password request.";
					}
					httpClient.getConnectionManager().shutdown();
				} catch (Exception ex) {
					ex.printStackTrace(System.err);
					response = "Error sending password request.";
				}
						
				final String message = response;
					
				runOnUiThread(new Runnable() {
					public void run() {
						
						// Both possible messages are non-empty, so a dialog appears for every
						// request that reached this point.
						if (message.length() > 0) {
							
							// show result of the reset request
				            new AlertDialog.Builder(AccountScreen.this)
				                .setTitle("Account Message")
				                .setMessage(message)
				                .setIcon(android.R.drawable.ic_dialog_alert)
				                .setPositiveButton("Close", null)
				                .show();
						}
					}
				});
		        
				// request completed
				result = true;
			}
			
			// True whenever the arguments were present, even when the request failed; such
			// failures show only through the message dialog, not through onPostExecute's error
			// dialog.
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!result) {
				// request failed, notify user
				new AlertDialog.Builder(AccountScreen.this)
				.setTitle("Error Attempting Password Reset")
				.setMessage("Network or other error occurred while attempting to submit password reset request .")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.OK, null)
				.show();
			}
			// Runs for both outcomes, so the reset button is always usable again.
			resetPasswordButton.setEnabled(true);
		}
	}
}
