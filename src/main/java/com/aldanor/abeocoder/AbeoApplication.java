/*
 * Loads code and drug data on a background thread. The static dataLoaded flag goes false at the
 * start and true when the thread ends, even if loading threw.
 */
package com.aldanor.abeocoder;

import android.app.Application;

public class AbeoApplication extends Application
{
	public static boolean dataLoaded = false;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	public void loadData()
	{
		dataLoaded = false;
		
		final Data data = Data.getInstance(this);
		Thread loadingThread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					data.loadData();
					data.loadDrugData();
				}
				catch(Exception e)
				{
				}
				dataLoaded = true;
			}
		};
		loadingThread.start();
	}
}
