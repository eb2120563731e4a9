package com.aldanor.abeocoder;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.io.InputStream;
import java.io.InputStreamReader;

public class SplashScreen extends Activity {
	// Set the display time, in milliseconds.
	protected int mSplashTime = 5000;

	// Keep a reference to the activity
	private Activity activityRef;

	private Handler myHandler;

	// Overlay text field.
	private TextView overlayText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		
		// Create the layout for the Activity.
        boolean customTitleSupported = requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(customTitleSupported == true)
			getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, 1);
		setContentView(R.layout.splash);

        // Store off a reference to the activity.
        activityRef = this;
        
        overlayText = (TextView)findViewById(R.id.splash_text);
        
        // Load in the disclaimer text.
        try
        {
			// Read in the data.
			InputStream textStream = Data.getInstance(this).openResourceStream(R.raw.disclaimer);
			InputStreamReader reader = new InputStreamReader(textStream, "UTF-8");
			char[] buffer = new char[textStream.available()];
			reader.read(buffer);
			String text = new String(buffer);
			
			text = text.replaceAll("\\\\n", "\n");
        			
			overlayText.setText(text);
			
			reader.close();
        }
        catch(Exception e) { }
        
        // Handler used to post UI updates from the splash thread.
        myHandler = new Handler();
        
		// Create the splash thread to handle the splash screen and other startup processing.
		// This thread finishes once the data has loaded and the splash screen time has elapsed.
		Thread splashTread = new Thread() { 
			@Override 
			public void run() { 
				try { 
					// Store the initial wake up time.
					long startTime = System.currentTimeMillis();
					
	            	// Check to see if we have finished opening the data, if not, we must do it.
	            	if(AbeoApplication.dataLoaded == false) {
	            		((AbeoApplication)getApplication()).loadData();
	            	}
					
					// Wait one second before showing the disclaimer text.
					sleep(1000);

					// Make the splash screen appear.
					myHandler.post(new Runnable() {
						public void run() {
							overlayText.setVisibility(View.VISIBLE);
						}
					});
					
					sleep(100);
					
					// Wait until the data has been loaded.
					while(AbeoApplication.dataLoaded == false)
						sleep(500);
					
		            long finishTime = System.currentTimeMillis();

		            // Calculate how long we should sleep.
		        	long sleepTime = (mSplashTime - ((finishTime - startTime)));
		        	for(int i=0; i<sleepTime; i+=500) {
						sleep(500);
					}
		        	
				} catch(InterruptedException e) { 
					
				} catch(Throwable e) {
					throw e;
				} finally {
					// A splash that the user already left with back opens no other screen.
					if(!isFinishing()) {
						// Close the splash screen.
						finish();
					
						// Start up the main App screen.
						SettingsManager settings = SettingsManager.getInstance(activityRef);
						if(settings.getCodeSet().equalsIgnoreCase(SettingsManager.CURRENT_CODE_SET) == true)
						{
							Intent i = new Intent(activityRef, SearchScreen.class);
							activityRef.startActivity(i);
						}
						else
						{
							Intent i = new Intent(activityRef, EULAScreen.class);
							activityRef.startActivity(i);
						}
					}
				}
			} 
		};
		// Start the thread to load the data.
		splashTread.start();

	}
}
