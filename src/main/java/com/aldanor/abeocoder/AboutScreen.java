/*
 * Shows the about screen: contact links, app and code-data versions, a hidden toggle for debug
 * data, and buttons that reset or update the data held by Data. While the activity is resumed, a
 * Timer refreshes the update button every five seconds from Data's code-update status. The timer
 * is started in onResume and cancelled in onPause. The options menu opens the other screens.
 */
package com.aldanor.abeocoder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class AboutScreen extends AbeoActivity 
{
	private TextView mEmailAddress;
	private TextView mPhoneNumber;
	private TextView mURL;
	private TextView mVersionText;
	private Handler myHandler;
	private AboutScreen activityRef;
	private Timer updateStatusTimer;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        
        myHandler = new Handler();
        
        activityRef = this;
        mEmailAddress = (TextView)findViewById(R.id.EmailAddrText);
        // Tapping the address opens a chooser for a send intent, with the displayed text as the
        // only recipient in EXTRA_EMAIL.
        mEmailAddress.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				
				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {mEmailAddress.getText().toString()});
				startActivity(Intent.createChooser(emailIntent, getString(R.string.send_with)));
			}
        	
        });
        
        mPhoneNumber = (TextView)findViewById(R.id.PhoneNumberText);
        
        mURL = (TextView)findViewById(R.id.URLText);
        // Opens the displayed text as a URI; any exception, for example when no app can view it,
        // is swallowed and nothing happens.
        mURL.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				try
				{
					Uri uri = Uri.parse(mURL.getText().toString());
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(uri);
					startActivity(intent);
				}
				catch(Exception e)
				{
					
				}
			}
        });
        
        mVersionText = (TextView)findViewById(R.id.VersionText);
        // Shows versionName and versionCode joined by a dot, for example 2.1 and 14 give 2.1.14;
        // on failure the layout's text stays.
        try
        {
        	PackageInfo pinfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
        	mVersionText.setText(pinfo.versionName + "." + pinfo.versionCode);
        }
        catch(Exception e)
        {
        }
        
        final TextView codeDataVersionText = (TextView)findViewById(R.id.CodeDataVersionText);
        // Shows the stored code data version, or "never updated" when that preference was never
        // written.
        SharedPreferences prefs = getSharedPreferences(Data.dataPrefs, MODE_PRIVATE);
        codeDataVersionText.setText(prefs.getString(Data.codeDataVersionPref, "never updated"));
        
        codeDataVersionText.setOnLongClickListener(new View.OnLongClickListener()
        {
        	// toggle debug data on long press
			@Override
			public boolean onLongClick(View arg0) 
			{
				// A null tag means debug data is off. A long press flips the tag, the text colour
				// and the SettingsManager setting together, and returning true consumes the press.
				if(codeDataVersionText.getTag() == null)
				{
					codeDataVersionText.setTag("debug");
					codeDataVersionText.setTextColor(getResources().getColor(R.color.abeo_base));
					SettingsManager.getInstance(activityRef).setUseDebugData(activityRef, true);
				}
				else
				{
					codeDataVersionText.setTextColor(Color.BLACK);
					codeDataVersionText.setTag(null);
					SettingsManager.getInstance(activityRef).setUseDebugData(activityRef, false);
				}
				return true;
			}
        	
        });
        // Starts the tag in step with the saved setting, so the first long press turns debug data
        // off.
        if(SettingsManager.getInstance(activityRef).useDebugData() == true)
		{
			codeDataVersionText.setTag("debug");
			codeDataVersionText.setTextColor(getResources().getColor(R.color.abeo_base));
		}
        
        Button myButton = (Button)findViewById(R.id.resetButton);
        
        // Clears Data and the loaded flag, then finishes this screen and brings SplashScreen to
        // the top of the task.
        myButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				Data.getInstance(AboutScreen.this).reset();
				AbeoApplication.dataLoaded = false;
				finish();
				Intent i = new Intent(AboutScreen.this, SplashScreen.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
			}
        	
        });
        
        myButton = (Button)findViewById(R.id.updateButton);
        myButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				// Shows the progress view before the updates start. The refresh that follows
				// restores the button if Data reports no code update in progress.
				View button = findViewById(R.id.updateButton);
				View progress = findViewById(R.id.updateProgressLayout);
				button.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
				
    			Data.getInstance(AboutScreen.this).updateCodeData();
    			Data.getInstance(AboutScreen.this).updateDrugData();
    			updateButtonRefresh();
			}
        	
        });
        ProgressBar mProgress = (ProgressBar)findViewById(R.id.updateProgressBar);
        mProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.abeo_base), android.graphics.PorterDuff.Mode.MULTIPLY);
    }
    
	/**
	 * Only the code update's status is checked; the drug update does not affect the button.
	 */
	private void updateButtonRefresh()
	{
		View button = findViewById(R.id.updateButton);
		View progress = findViewById(R.id.updateProgressLayout);
		if(Data.getInstance(this).isCodeUpdateInProgress() == true)
		{
			button.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
		}
		else
		{
			button.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
		}
	}
	@Override
	public void onResume()
	{
		super.onResume();
		
		// start a timer that will periodically refresh the update button to show progress if it is running
		// will stop in onPause since it won't be visible
		updateButtonRefresh();
		// A cancelled Timer cannot schedule again, so each resume makes a new one. It first runs
		// at once and then every 5000 ms. The task runs on the timer thread, so the view changes
		// go through runOnUiThread.
		updateStatusTimer = new Timer();
		updateStatusTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						updateButtonRefresh();
					}
				});
			}
		}, 0, 5000);
	}
	@Override
	public void onPause()
	{
		super.onPause();
		// Stops the refresh while the screen is hidden; onResume always creates the timer that is
		// cancelled here.
		updateStatusTimer.cancel();
	}
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.search_item:
            {
            	// Clear-top and single-top return to an existing SearchScreen instead of stacking
            	// a new one.
            	Intent intent = new Intent(activityRef, SearchScreen.class);
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	activityRef.startActivity(intent);
            }
            return true;
        case R.id.category_item:
            {
            	Intent intent = new Intent(activityRef, CategoryScreen.class);
            	activityRef.startActivity(intent);
            }
            return true;
        case R.id.favorites_item:
            {
            	Intent intent = new Intent(activityRef, FavoritesScreen.class);
            	activityRef.startActivity(intent);
            }
            return true;            
        case R.id.drugs_item:
            {
            	Intent intent = new Intent(activityRef, DrugsScreen.class);
            	activityRef.startActivity(intent);
            }
            return true;
        case R.id.account_item:
            {
            	Intent intent = new Intent(activityRef, AccountScreen.class);
            	activityRef.startActivity(intent);
            }
            return true;
        case R.id.about_item:
        	// do nothing since this is already shown
            return true;
        case R.id.help_item:
            {
            	Intent intent = new Intent(activityRef, HelpScreen.class);
            	activityRef.startActivity(intent);
            }
            return true;
        case R.id.tips_item:
            {
            	Intent intent = new Intent(activityRef, TipsScreen.class);
            	activityRef.startActivity(intent);
            }
            return true;
        case R.id.purchase_item:
            {
            	Intent intent = new Intent(activityRef, PurchaseScreen.class);
            	activityRef.startActivity(intent);
            }
            return true;
        // Sets the static SearchScreen.exitApp flag, then brings SearchScreen forward with the
        // same flags as the search item.
        case R.id.exit_item:
            {
            	SearchScreen.exitApp = true;
            	Intent intent = new Intent(activityRef, SearchScreen.class);
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	activityRef.startActivity(intent);
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
