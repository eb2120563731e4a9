/*
 * Collects a user name and an entity, both prefilled from settings. On submit it saves both,
 * clears the sent flag and calls SendNameOperation.sendInfo, then restarts the app at SearchScreen
 * in a new task.
 */
package com.aldanor.abeocoder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class EntityScreen extends AbeoActivity {
	private Activity 		activityRef;
	private EditText		mUsernameText;
	private EditText		mEntityText;
	private Button			mSubmitButton;
	private SettingsManager mSettings;

	/**
	 * The empty override swallows the back key, so pressing back does not leave this screen.
	 */
	@Override
	public void onBackPressed () {
		// Back is disabled on this screen
	}	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entity);
		
		activityRef = this;
		mSettings = SettingsManager.getInstance(this);
		
		mUsernameText = (EditText) findViewById(R.id.UserNameText);
		mUsernameText.setText(mSettings.getUsername());
		mEntityText = (EditText) findViewById(R.id.EntityText);
		mEntityText.setText(mSettings.getEntity());
		mSubmitButton = (Button) findViewById(R.id.SubmitButton);
		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields must be non-empty. Whitespace counts as text, so a single space
				// passes this check.
				if ((mUsernameText.getText().length() == 0) || (mEntityText.getText().length() == 0)) {
					Utilities.showErrorDialog(activityRef, activityRef.getString(R.string.entityMissing));
				} else {
					mSettings.setUsername(activityRef, mUsernameText.getText().toString());
					mSettings.setEntity(activityRef, mEntityText.getText().toString());
					// The sent flag is cleared before sendInfo is called, so the new values are
					// marked as not yet sent at the time of the call.
					mSettings.setSentInfo(activityRef, false);
					SendNameOperation.sendInfo(EntityScreen.this);	
					Intent i = new Intent(activityRef, SearchScreen.class);
					// NEW_TASK with CLEAR_TASK makes SearchScreen the root of a fresh task and
					// drops this screen and every other one from the back stack.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					activityRef.startActivity(i);
				}
			}
		});
	}
	
}
