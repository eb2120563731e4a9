package com.aldanor.abeocoder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;
import standin.StandInStore;

/**
 * Starts each test as the app starts: fresh settings, and the data loaded by AbeoApplication.
 * The app keeps its singletons for the whole JVM, so they are set back here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AbeoTestBase {
	protected Application app;
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void startApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		forgetSettings();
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

	/** Drops the settings held in memory, as a restart of the app does; the next use reads them again. */
	protected static void forgetSettings() throws Exception {
		Field settings = SettingsManager.class.getDeclaredField("mInstance");
		settings.setAccessible(true);
		settings.set(null, null);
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

	protected <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent(app, screen));
	}

	protected <T extends Activity> T start(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	/** Leaves every screen the test opened, so that none goes on working in a later test. */
	@After
	public void leaveScreens() {
		for (ActivityController<?> screen : screens) {
			screen.pause();
		}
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

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	protected static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}
}
