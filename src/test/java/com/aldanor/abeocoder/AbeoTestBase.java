package com.aldanor.abeocoder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.StandInStore;

/**
 * Starts each test as the app starts: fresh settings, and the data loaded by AbeoApplication.
 * The app keeps its singletons for the whole JVM, so they are set back here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AbeoTestBase {
	protected Application app;

	@Before
	public void startApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Field settings = SettingsManager.class.getDeclaredField("mInstance");
		settings.setAccessible(true);
		settings.set(null, null);
		Utilities.setCodeSetInUse("ICD10");
		SearchScreen.exitApp = false;
		SettingsManager.postPurchaseSendCheck = false;
		// The weekly update check stays off unless a test asks for it.
		app.getSharedPreferences(Data.dataPrefs, 0).edit()
				.putLong(Data.codeDataLastUpdateCheck, System.currentTimeMillis())
				.putLong(Data.drugDataLastUpdateCheck, System.currentTimeMillis())
				.commit();
		hostServices(app);
		loadData();
	}

	/** What the host provides: the stand-in servers, and the store's billing service to bind. */
	static void hostServices(Application app) throws Exception {
		StandInServer.start();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		bind.setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "StandInStore"), new StandInStore());
	}

	protected void loadData() throws InterruptedException {
		((AbeoApplication) app).loadData();
		waitFor(() -> AbeoApplication.dataLoaded);
	}

	/** Runs the main looper until the condition holds, for work done on other threads. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The next screen the app started, or null. */
	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Opens the next screen the app started, as the system would. */
	protected Activity follow() throws ClassNotFoundException {
		Intent next = nextStarted();
		return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	/** The text of the given view in each row; "ad" for a row without it. */
	protected static List<String> rowTexts(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView text = list.getAdapter().getView(i, null, list).findViewById(textId);
			texts.add(text == null ? "ad" : text.getText().toString());
		}
		return texts;
	}

	protected static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}
}
