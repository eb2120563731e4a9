/*
 * Runs as a single Robolectric test outside the AbeoTestBase suite, using only that class's static
 * helpers: hostServices prepares the application and waitFor polls until the splash has started
 * its next activity. That intent's class name and extras then build the second screen. Each
 * screen's visible text is printed by a recursive walk of its view tree, and the second screen is
 * also drawn into a bitmap.
 */
package com.aldanor.abeocoder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host: launches SplashScreen under Robolectric, follows its handover, prints
 * what the next screen shows and writes it to target/screen.png. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AbeoTestBase.hostServices(RuntimeEnvironment.getApplication());
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Peeking leaves the intent queued, so getNextStartedActivity below can still take it.
		AbeoTestBase.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		print(splash);
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		print(screen);

		View root = screen.getWindow().getDecorView();
		// The decor view is measured and laid out to exactly this 480 by 800 size before drawing,
		// since a view that has not been laid out has no size to draw.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// Quality 100 has no effect on PNG, which is lossless; the target folder must already
			// exist or the stream cannot be opened.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Text views with empty text are not printed, so only lines with content appear.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
