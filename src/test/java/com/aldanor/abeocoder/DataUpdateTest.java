/*
 * Tests how downloaded data is staged and applied. Files and version keys placed under the pending
 * names are moved into use by the next load, and the reset button clears both current and pending
 * data. The weekly check starts or skips updates by the age of the last check, and an update whose
 * file write fails stages nothing. The base class sets both last check times to now, so a test
 * that wants a check sets them back first.
 */
package com.aldanor.abeocoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DataUpdateTest extends AbeoTestBase {

	/**
	 * Writes content to the named file inside folder under the app's files directory, creating the
	 * folder first. It returns the folder so that a test can later check the folder was removed.
	 */
	private File place(String folder, String name, String content) throws Exception {
		File dir = new File(app.getFilesDir(), folder);
		dir.mkdirs();
		try (FileWriter out = new FileWriter(new File(dir, name))) {
			out.write(content);
		}
		return dir;
	}

	@Test
	public void pendingCodeAndDrugDataAreAppliedAtTheNextLoad() throws Exception {
		File codes = place("codeData.pending", "icd10entries", "Z00.00,Checkup,Routine adult checkup,,1,0,0\n");
		place("codeData.pending", "icd10index", "Z00.00,0\n");
		File drugs = place("drugData.pending", "drugs.json", "[{\"FreeDemo\":\"Y\",\"Drug\":\"Testdrug\",\"Type\":\"Test type\","
				+ "\"IndicatedUsage\":\"Testing\",\"Group\":\"G\",\"Delivery\":\"IV\",\"UsageDescription\":\"U\","
				+ "\"AdultPediatric\":\"Adult\",\"DosageandAdministration\":\"1 mg/kg\",\"UnitofMeasure\":\"mg\","
				+ "\"ValueperUnit\":\"1\",\"Calculator\":\"Y\"}]");
		SharedPreferences prefs = app.getSharedPreferences(Data.dataPrefs, 0);
		// The pending version keys go together with the files. After the load they are expected
		// under the current version keys and gone from the pending ones.
		prefs.edit().putString(Data.codeDataVersionPendingPref, "test-codes")
				.putString(Data.drugDataVersionPendingPref, "test-drugs").commit();

		loadData();

		assertEquals("Routine adult checkup", Utilities.getICD10Entry(app, "Z00.00").name);
		// E11 is present in the data other tests load. Getting -1 for it shows that the pending
		// files replaced the code data rather than being merged into it.
		assertEquals(-1, ICDEntryIndex.getICD10Instance().getLocationForKey("E11"));
		assertEquals(Arrays.asList("Test type"), Arrays.asList(Data.getInstance(app).getDrugData().getDrugTypes()));
		assertEquals("test-codes", prefs.getString(Data.codeDataVersionPref, ""));
		assertEquals("test-drugs", prefs.getString(Data.drugDataVersionPref, ""));
		assertFalse(prefs.contains(Data.codeDataVersionPendingPref));
		assertFalse(codes.exists() || drugs.exists());
	}

	@Test
	public void resetRemovesDownloadedAndPendingDataAndReturnsToTheSplash() throws Exception {
		File pending = place("drugData.pending", "drugs.json", "[]");
		// An empty current index file is enough, since the reset only has to delete it.
		File current = place("codeData", "icd10index", "");
		SharedPreferences prefs = app.getSharedPreferences(Data.dataPrefs, 0);
		prefs.edit().putString(Data.drugDataVersionPendingPref, "test-drugs").putString(Data.codeDataVersionPref, "x").commit();

		AboutScreen about = start(AboutScreen.class);
		about.findViewById(R.id.resetButton).performClick();

		assertFalse(pending.exists() || current.exists());
		assertFalse(prefs.contains(Data.drugDataVersionPendingPref) || prefs.contains(Data.codeDataVersionPref));
		assertFalse(AbeoApplication.dataLoaded);
		assertTrue(about.isFinishing());
		// Reset is expected to start exactly one screen, the splash screen, so the following
		// nextStarted returns null.
		assertEquals(SplashScreen.class.getName(), nextStarted().getComponent().getClassName());
		assertNull(nextStarted());
	}

	@Test
	public void theWeeklyCheckStartsBothUpdatesOnceTheLastCheckIsOverAWeekOld() throws Exception {
		// The data load of this test's start checks five seconds later, reading these.
		long eightDaysAgo = System.currentTimeMillis() - 8 * 86400 * 1000L;
		// 8 * 86400 * 1000L is eight days in milliseconds, which is over a week. The L on the last
		// factor makes the multiplication long.
		SharedPreferences prefs = app.getSharedPreferences(Data.dataPrefs, 0);
		prefs.edit().putLong(Data.codeDataLastUpdateCheck, eightDaysAgo)
				.putLong(Data.drugDataLastUpdateCheck, eightDaysAgo).commit();
		waitFor(() -> prefs.contains(Data.codeDataVersionPendingPref) && prefs.contains(Data.drugDataVersionPendingPref));
		// Both pending keys appearing shows that both updates ran. The staged code version is the
		// one the hosted update service offers.
		assertEquals("2027.1", prefs.getString(Data.codeDataVersionPendingPref, ""));
	}

	@Test
	public void aWeeklyCheckThatFindsTheDataCurrentIsRecorded() throws Exception {
		long eightDaysAgo = System.currentTimeMillis() - 8 * 86400 * 1000L;
		SharedPreferences prefs = app.getSharedPreferences(Data.dataPrefs, 0);
		// With these stored data timestamps the check is expected to find nothing newer. It then
		// shows the up-to-date toast and moves both last check times forward.
		prefs.edit().putLong(Data.codeDataTimestampPref, 1798761600000L).putLong(Data.drugDataTimestampPref, 1798761600000L)
				.putLong(Data.codeDataLastUpdateCheck, eightDaysAgo).putLong(Data.drugDataLastUpdateCheck, eightDaysAgo).commit();
		waitFor(() -> app.getString(R.string.updateCodesUpToDate).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(prefs.getLong(Data.codeDataLastUpdateCheck, 0) > eightDaysAgo);
		assertTrue(prefs.getLong(Data.drugDataLastUpdateCheck, 0) > eightDaysAgo);
	}

	@Test
	public void anUpdateWithAFailedFileStagesNothing() throws Exception {
		// A folder where a downloaded file is to be written makes that write fail, as a full disk would.
		place("codeData.update/icd10entries", "kept", "");
		// The same is done for the drug file, so each of the two updates meets one failed write.
		place("drugData.update/drugs.json", "kept", "");
		AtomicInteger errors = new AtomicInteger();
		Data data = Data.getInstance(app);
		// The listener counts error reports, and the wait needs one from each update.
		data.setOnUpdateErrorListener(errors::incrementAndGet);
		try {
			data.updateCodeData();
			data.updateDrugData();
			// The wait also needs the code update to have finished. The sleep then gives any late
			// staging step time to show before the checks below.
			waitFor(() -> errors.get() == 2 && !data.isCodeUpdateInProgress());
			Thread.sleep(500);
		} finally {
			// Data is kept for the whole JVM, so the listener is cleared in finally to keep it
			// from counting errors in later tests.
			data.setOnUpdateErrorListener(null);
		}
		SharedPreferences prefs = app.getSharedPreferences(Data.dataPrefs, 0);
		assertFalse(prefs.contains(Data.codeDataVersionPendingPref) || prefs.contains(Data.drugDataVersionPendingPref));
		assertFalse(new File(app.getFilesDir(), "codeData.pending").exists() || new File(app.getFilesDir(), "drugData.pending").exists());
	}

	@Test
	public void theWeeklyCheckWaitsWhileTheLastCheckIsRecent() throws Exception {
		SharedPreferences prefs = app.getSharedPreferences(Data.dataPrefs, 0);
		// Six days back is still inside the week. The 6500 ms sleep outlasts the five-second delay
		// after the load before the check runs.
		prefs.edit().putLong(Data.codeDataLastUpdateCheck, System.currentTimeMillis() - 6 * 86400 * 1000L).commit();
		Thread.sleep(6500);
		assertFalse(Data.getInstance(app).isCodeUpdateInProgress());
		assertFalse(prefs.contains(Data.codeDataVersionPendingPref));
	}
}
