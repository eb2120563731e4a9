package com.aldanor.abeocoder;

import android.app.Activity;

/**
 * Common base of the app's screens.
 */
public class AbeoActivity extends Activity {
}
