/*
 * Tests the registration screen. Submitting with only a name shows the missing-entity message and
 * opens nothing. With both fields filled, submitting opens the search screen on a new, cleared
 * task and sends the registration in the background. A saved registration that has not been sent
 * yet is sent when the search screen starts.
 */
package com.aldanor.abeocoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class EntityTest extends AbeoTestBase {

	@Test
	public void registrationNeedsBothFieldsThenIsSentAndOpensSearchOnAFreshStack() throws Exception {
		EntityScreen entity = start(EntityScreen.class);
		((EditText) entity.findViewById(R.id.UserNameText)).setText("Pat Coder");
		entity.findViewById(R.id.SubmitButton).performClick();
		assertEquals(app.getString(R.string.entityMissing),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(nextStarted());

		((EditText) entity.findViewById(R.id.EntityText)).setText("Valley Clinic");
		entity.findViewById(R.id.SubmitButton).performClick();
		Intent search = nextStarted();
		assertEquals(SearchScreen.class.getName(), search.getComponent().getClassName());
		// NEW_TASK together with CLEAR_TASK leaves search as the only screen, so going back cannot
		// return to registration.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, search.getFlags());
		SettingsManager settings = SettingsManager.getInstance(app);
		// The sending runs off the main thread, so waitFor polls hasSentInfo while it runs the
		// main looper.
		waitFor(settings::hasSentInfo);
		assertEquals("Valley Clinic", settings.getEntity());
	}

	@Test
	public void searchStartSendsASavedUnsentRegistration() throws Exception {
		SettingsManager settings = SettingsManager.getInstance(app);
		settings.setUsername(app, "Pat Coder");
		settings.setEntity(app, "Valley Clinic");
		start(SearchScreen.class);
		waitFor(settings::hasSentInfo);
	}
}
