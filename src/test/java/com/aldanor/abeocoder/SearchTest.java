/*
 * Drives the search screen under Robolectric: picking a code set, typing text, pressing search and
 * reading the rows of the result list. Without code access the first row is an ad, which shows as
 * "ad" in the row texts and shifts the entries down by one. The search helper returns once the
 * list is shown or the info text reports no results, since the answer comes after the click
 * returns. Tests that need CPT or ASA first set a subscription or account through SettingsManager
 * before starting the screen.
 */
package com.aldanor.abeocoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SearchTest extends AbeoTestBase {

	/** Searches the code set of the given button and waits for the answer. */
	private ListView search(SearchScreen screen, int codeSetButton, String text) throws Exception {
		// The code-set button is clicked before the text is set, so the search runs against that
		// set.
		screen.findViewById(codeSetButton).performClick();
		((EditText) screen.findViewById(R.id.SearchText)).setText(text);
		screen.findViewById(R.id.SearchButton).performClick();
		ListView list = screen.findViewById(R.id.SearchResultsList);
		TextView info = screen.findViewById(R.id.InfoText);
		// Waits for either outcome; waiting on the list alone would never succeed for a search
		// with no results.
		waitFor(() -> list.getVisibility() == View.VISIBLE || info.getText().toString().equals("No Results Found."));
		return list;
	}

	@Test
	public void icd10CodeSearchFindsEntriesByPrefixAndATapOpensDetails() throws Exception {
		ListView list = search(start(SearchScreen.class), R.id.icd10Button, "E11");
		// The prefix E11 matches both E11 and E11.9, listed after the ad row.
		assertEquals(Arrays.asList("ad", "E11 - Type 2 diabetes mellitus", "E11.9 - Type 2 diabetes mellitus"),
				rowTexts(list, R.id.CodeNameText));
		// Row 2 is E11.9 because the ad row takes position 0.
		clickRow(list, 2);
		Intent details = nextStarted();
		assertEquals("ICD10", details.getStringExtra(DetailsScreen.CODE_TYPE));
		assertEquals("E11.9", details.getStringExtra(DetailsScreen.CODE_VALUE));
	}

	@Test
	public void icd10TextSearchMatchesSubstitutedWordsAndEveryTerm() throws Exception {
		ListView list = search(start(SearchScreen.class), R.id.icd10Button, "diabetes pregnancy");
		// A line is listed only when every word matches, so only the pregnancy diabetes entry
		// remains.
		assertEquals(Arrays.asList("ad", "O24.410 - Pregnancy diabetes mellitus"), rowTexts(list, R.id.CodeNameText));
	}

	@Test
	public void tooShortASearchShowsTheErrorDialogAndNoMatchSaysSo() throws Exception {
		SearchScreen screen = start(SearchScreen.class);
		((EditText) screen.findViewById(R.id.SearchText)).setText("ab");
		screen.findViewById(R.id.SearchButton).performClick();
		// Two letters are too short to search; the screen answers with the searchToShort message
		// in an alert dialog.
		assertEquals(app.getString(R.string.searchToShort),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A term that matches nothing leaves the list hidden and sets the info text, which also
		// ends the wait in search.
		search(screen, R.id.icd10Button, "zzzq");
		assertEquals(View.GONE, screen.findViewById(R.id.SearchResultsList).getVisibility());
	}

	@Test
	public void icd9SearchJoinsTheResultsOfBothDataFiles() throws Exception {
		// The two ICD-9 data files give one list under a single ad row.
		ListView list = search(start(SearchScreen.class), R.id.icdButton, "diabetes");
		assertEquals(Arrays.asList("ad", "250.00 - Type 2 diabetes mellitus", "648.03 - Pregnancy diabetes mellitus"),
				rowTexts(list, R.id.CodeNameText));
	}

	@Test
	public void withoutCodeAccessTheStoreLeavesCptAndAsaLockedAndTheReminderCanBeSilenced() throws Exception {
		SearchScreen screen = start(SearchScreen.class);
		assertFalse(SettingsManager.getInstance(app).isSubscribed());
		// With neither a subscription nor an account both buttons stay disabled, and a dialog
		// offers ways to unlock codes.
		assertFalse(screen.findViewById(R.id.cptButton).isEnabled());
		assertFalse(screen.findViewById(R.id.asaButton).isEnabled());
		AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.codeUnlockOptions), shadowOf(reminder).getMessage().toString());
		reminder.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Runs the main-thread tasks the neutral click left pending before the screen is started
		// again.
		shadowOf(Looper.getMainLooper()).idle();

		start(SearchScreen.class);
		// The latest dialog is still the earlier one, so the new search screen showed no reminder.
		assertSame(reminder, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void cptSearchWithASubscriptionListsEntriesWithTheirAsaCodes() throws Exception {
		// The subscription unlocks CPT, and this list has no ad row, so row 0 is the first entry.
		SettingsManager.getInstance(app).setSubscription(app, true, true, "token");
		ListView list = search(start(SearchScreen.class), R.id.cptButton, "gallbladder");
		assertEquals(Arrays.asList("47562 - laparoscopic gallbladder removal", "47600 - Gallbladder removal"),
				rowTexts(list, R.id.CodeNameText));
		// Several ASA codes read "codes", a single one reads "code".
		assertEquals("ASA codes: 00790, 00700", text(list.getAdapter().getView(0, null, list), R.id.OtherInfoText));
		assertEquals("ASA code: 00790", text(list.getAdapter().getView(1, null, list), R.id.OtherInfoText));
	}

	@Test
	public void asaSearchWithAValidAccountShowsCptCodesAndBaseUnits() throws Exception {
		// A valid account alone unlocks ASA, with no subscription set.
		SettingsManager.getInstance(app).setAccountStatus(app, true);
		ListView list = search(start(SearchScreen.class), R.id.asaButton, "00790");
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("00790 - Upper abdomen anesthesia", text(row, R.id.CodeNameText));
		assertEquals("CPT codes: 47562, 47600", text(row, R.id.OtherInfoText));
		assertEquals("Base Units: 7 + TM", text(row, R.id.OtherInfo2Text));

		// Each line holds both the word and its abbreviation "#an", yet is listed once.
		list = search(start(SearchScreen.class), R.id.asaButton, "anesthesia");
		assertEquals(Arrays.asList("00700 - Abdominal wall anesthesia", "00790 - Upper abdomen anesthesia",
				"00865 - Prostate removal anesthesia", "01961 - Cesarean anesthesia"), rowTexts(list, R.id.CodeNameText));
	}

	@Test
	public void inlineAdRowsOpenTheirAddress() throws Exception {
		// Row 0 is the inline ad row; its image's tag holds the address the click opens with
		// ACTION_VIEW.
		ListView list = search(start(SearchScreen.class), R.id.icd10Button, "headache");
		View image = list.getAdapter().getView(0, null, list).findViewById(R.id.image);
		image.performClick();
		Intent ad = nextStarted();
		assertEquals(Intent.ACTION_VIEW, ad.getAction());
		assertTrue(ad.getDataString().startsWith("http://ads.example/"));
		assertEquals(image.getTag(), ad.getDataString());
	}
}
