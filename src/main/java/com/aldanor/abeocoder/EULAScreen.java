/*
 * Shows the license text with Accept and Decline buttons. Accepting stores a code set value in
 * settings and opens SearchScreen; either button closes this screen.
 */
package com.aldanor.abeocoder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class EULAScreen extends Activity {
	private Button			mAcceptButton;
	private Button			mDeclineButton;
	private Activity 		activityRef;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eula);
		
		activityRef = this;
		
		// Set the Accept button
		mAcceptButton = (Button) findViewById(R.id.AcceptButton);
		mAcceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save the accepted code set version
				SettingsManager mSettings = SettingsManager.getInstance(EULAScreen.this);
				// The stored code set is the fixed string "2017", and it is written before
				// SearchScreen starts.
				mSettings.setCodeSet(activityRef, "2017");
				
				Intent i = new Intent(activityRef, SearchScreen.class);
				activityRef.startActivity(i);
				finish();
			}
		});
		
		// Set the Decline button
		mDeclineButton = (Button) findViewById(R.id.DeclineButton);
		mDeclineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declining closes the screen without saving anything, so no code set is recorded.
				finish();
			}
		});		
	}
}
