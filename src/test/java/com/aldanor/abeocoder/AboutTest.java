/*
 * Drives the about screen through Robolectric: its version and contact texts, the intents its two
 * links start, the long press on the code data version that flips the debug data setting, and the
 * update button. After an update, the data it downloaded is applied by the next load. Each test
 * begins with the fresh settings and loaded data that AbeoTestBase prepares.
 */
package com.aldanor.abeocoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

public class AboutTest extends AbeoTestBase {

	@Test
	public void aboutShowsVersionsAndLinksAndALongPressTogglesDebugData() {
		AboutScreen about = start(AboutScreen.class);
		assertEquals("1.0.1", ((TextView) about.findViewById(R.id.VersionText)).getText().toString());
		about.findViewById(R.id.EmailAddrText).performClick();
		// The started intent carries the send intent in its EXTRA_INTENT extra, as a chooser does,
		// so the email address is read from that inner intent.
		Intent email = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] {"support@vendor.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		about.findViewById(R.id.URLText).performClick();
		assertEquals("http://www.vendor.example/coder/", nextStarted().getDataString());

		View codeVersion = about.findViewById(R.id.CodeDataVersionText);
		// The first long press turns debug data on and the second turns it off again, which shows
		// that the press toggles the setting rather than only setting it.
		codeVersion.performLongClick();
		assertTrue(SettingsManager.getInstance(app).useDebugData());
		codeVersion.performLongClick();
		assertFalse(SettingsManager.getInstance(app).useDebugData());
	}

	@Test
	public void updateDownloadsNewerDataThatTheNextLoadUses() throws Exception {
		AboutScreen about = start(AboutScreen.class);
		TextView codeVersion = about.findViewById(R.id.CodeDataVersionText);
		// With no download yet the version text reads "never updated". After the update and the
		// reload it reads the downloaded version.
		assertEquals("never updated", codeVersion.getText().toString());
		about.findViewById(R.id.updateButton).performClick();

		SharedPreferences prefs = app.getSharedPreferences(Data.dataPrefs, 0);
		// The update runs on other threads and is treated as done once both pending version keys
		// are written. Only then does loadData find pending data to apply.
		waitFor(() -> prefs.contains(Data.codeDataVersionPendingPref) && prefs.contains(Data.drugDataVersionPendingPref));
		loadData();

		SearchScreen search = start(SearchScreen.class);
		((EditText) search.findViewById(R.id.SearchText)).setText("K21");
		search.findViewById(R.id.SearchButton).performClick();
		ListView results = search.findViewById(R.id.SearchResultsList);
		waitFor(() -> results.getAdapter() != null);
		// Row 0 of the results is an ad row, which rowTexts reports as "ad". K21.9 comes from the
		// downloaded code data, so finding it proves the reload used that data.
		assertEquals(Arrays.asList("ad", "K21.9 - Acid reflux"), rowTexts(results, R.id.CodeNameText));
		assertTrue(Arrays.asList(Data.getInstance(app).getDrugData().getDrugTypes()).contains("NSAID"));
		// A newly started screen is used so that the version text is read after the reload.
		codeVersion = start(AboutScreen.class).findViewById(R.id.CodeDataVersionText);
		assertEquals("2027.1", codeVersion.getText().toString());
	}
}
