/*
 * Checks the start-up path: the splash screen shows its disclaimer, loads the code and drug data,
 * then opens the agreement on a first run or the search screen once the current code set is
 * accepted. Accepting the agreement stores the code set and opens search, while declining finishes
 * the screen and stores nothing. The first test empties the shared data singletons and resets the
 * loaded flag, so the splash has to load the data itself.
 */
package com.aldanor.abeocoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class StartTest extends AbeoTestBase {

	@Test
	public void splashShowsDisclaimerLoadsDataAndOpensAgreementOnFirstRun() throws Exception {
		// Without this reset, data left by another test would let the emptiness checks below pass
		// without the splash loading anything.
		AbeoApplication.dataLoaded = false;
		ICDEntryIndex.getICD10Instance().entries.clear();
		Substitutions.getInstance().codes.clear();
		ICDCategories.getICD10Instance().vector.clear();
		Data.getInstance(app).getDrugData().drugTypes.clear();

		SplashScreen splash = start(SplashScreen.class);
		TextView text = splash.findViewById(R.id.splash_text);
		assertTrue(text.getText().toString().startsWith("For reference only.\nThis app"));

		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		// The disclaimer is still shown at the handover, and the splash finishes itself after
		// starting the next screen.
		assertEquals(View.VISIBLE, text.getVisibility());
		assertEquals(EULAScreen.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertFalse(ICDEntryIndex.getICD10Instance().entries.isEmpty());
		assertFalse(Substitutions.getInstance().codes.isEmpty());
		assertFalse(ICDCategories.getICD10Instance().vector.isEmpty());
	}

	@Test
	public void splashOpensSearchOnceTheCodeSetIsAccepted() throws Exception {
		// Storing CURRENT_CODE_SET marks the agreement as accepted, so the splash goes straight to
		// search.
		SettingsManager.getInstance(app).setCodeSet(app, SettingsManager.CURRENT_CODE_SET);
		start(SplashScreen.class);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(SearchScreen.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void acceptStoresTheCodeSetAndOpensSearch() {
		EULAScreen eula = start(EULAScreen.class);
		eula.findViewById(R.id.AcceptButton).performClick();
		// The accepted code set is kept under the key "codeSet" in the USER_SETTINGS preferences.
		assertEquals("2017", app.getSharedPreferences(SettingsManager.USER_SETTINGS, 0).getString("codeSet", ""));
		assertEquals(SearchScreen.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(eula.isFinishing());
	}

	@Test
	public void declineClosesTheAgreementAndStoresNothing() {
		EULAScreen eula = start(EULAScreen.class);
		eula.findViewById(R.id.DeclineButton).performClick();
		assertTrue(eula.isFinishing());
		assertEquals(null, nextStarted());
		assertFalse(app.getSharedPreferences(SettingsManager.USER_SETTINGS, 0).contains("codeSet"));
		// With nothing stored, getCodeSet gives the empty string.
		assertEquals("", SettingsManager.getInstance(app).getCodeSet());
	}
}
