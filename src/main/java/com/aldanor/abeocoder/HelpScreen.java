/*
 * Shows the static help layout and offers the shared options menu for moving to the other screens.
 * Choosing help from the menu does nothing.
 */
package com.aldanor.abeocoder;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class HelpScreen extends AbeoActivity {
	/**
	 * Self reference used to build intents; onCreate assigns it before anything else uses it.
	 */
	private HelpScreen				activityRef;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityRef = this;
		setContentView(R.layout.help);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Fills the menu from main_menu; returning true lets it be shown.
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main_menu, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		Intent i;
		
	    switch (item.getItemId()) { 
        case R.id.favorites_item:
        	i = new Intent(activityRef, FavoritesScreen.class);
			activityRef.startActivity(i);
			break;
        case R.id.search_item:
        	i = new Intent(activityRef, SearchScreen.class);
        	// CLEAR_TOP with SINGLE_TOP reuses an existing SearchScreen and closes the screens
        	// above it rather than adding a new one.
        	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activityRef.startActivity(i);
			break;
        case R.id.tips_item:
        	i = new Intent(activityRef, TipsScreen.class);
			activityRef.startActivity(i); 
			break;
        case R.id.drugs_item:
			i = new Intent(activityRef, DrugsScreen.class);
			activityRef.startActivity(i); 
			break;
        case R.id.category_item:
        	i = new Intent(activityRef, CategoryScreen.class);
			activityRef.startActivity(i);
			break;
        case R.id.help_item:
        	// This screen is already showing, so nothing is started and the result stays true.
        	break;
        case R.id.account_item:
        	i = new Intent(activityRef, AccountScreen.class);
			activityRef.startActivity(i);
			break;
        case R.id.purchase_item:
        	i = new Intent(activityRef, PurchaseScreen.class);
			activityRef.startActivity(i);
			break;
        case R.id.about_item:
			i = new Intent(activityRef, AboutScreen.class);
			activityRef.startActivity(i);      	
			break;
        case R.id.exit_item:
        	// The static exitApp flag is set before SearchScreen is brought to the front, so it is
        	// already set when that screen gets the intent.
        	SearchScreen.exitApp = true;
			i = new Intent(activityRef, SearchScreen.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activityRef.startActivity(i);
			break;
        default:
	        // Ids not handled above go to the base activity and its result is returned.
	        result = super.onOptionsItemSelected(item);
	    }
	    
	    return result;
	}
}
