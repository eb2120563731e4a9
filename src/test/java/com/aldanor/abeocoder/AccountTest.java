/*
 * Tests the account screen against the services the base class hosts. The cases are a refused
 * login, a password reset request, the help link and a logout. A further case checks that a
 * password is stored only when saving was chosen. Dialog texts are read from the latest alert
 * dialog the shadow recorded.
 */
package com.aldanor.abeocoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends AbeoTestBase {

	/**
	 * Returns null while no alert dialog has been shown. A waitFor on the message can then keep
	 * polling instead of failing on a null dialog.
	 */
	private String latestMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void loginShowsTheServersRefusalAndStaysLoggedOut() throws Exception {
		AccountScreen account = start(AccountScreen.class);
		((EditText) account.findViewById(R.id.usernameEdit)).setText("coder");
		((EditText) account.findViewById(R.id.passwordEdit)).setText("secret");
		// Ticks the save password box, so the refused login below can show that the typed password
		// was still kept.
		account.findViewById(R.id.savePassword).performClick();
		account.findViewById(R.id.loginButton).performClick();

		// The test treats the login button turning enabled again as the end of the background
		// login request.
		waitFor(() -> account.findViewById(R.id.loginButton).isEnabled());
		assertEquals("The account could not be verified.", latestMessage());
		SettingsManager settings = SettingsManager.getInstance(app);
		assertFalse(settings.hasValidAccount());
		// The password was saved because the box was ticked, even though the account stayed
		// invalid.
		assertEquals("secret", settings.getAccountPassword());
		assertEquals(View.VISIBLE, account.findViewById(R.id.loginButton).getVisibility());
		assertEquals(View.GONE, account.findViewById(R.id.logoutButton).getVisibility());
	}

	@Test
	public void aPasswordIsStoredOnlyWhenTheUserChoseToSaveIt() throws Exception {
		// The last argument, false, leaves the password unsaved. forgetSettings then makes the
		// next getInstance read the stored settings, which hold an empty password.
		SettingsManager.getInstance(app).setAccountCredentials(app, "coder", "secret", false);
		forgetSettings();
		assertEquals("", SettingsManager.getInstance(app).getAccountPassword());
	}

	@Test
	public void passwordResetIsAnsweredAndHelpOpensTheBrowser() throws Exception {
		AccountScreen account = start(AccountScreen.class);
		((EditText) account.findViewById(R.id.usernameEdit)).setText("coder");
		account.findViewById(R.id.resetPasswordButton).performClick();
		// The reset answer arrives asynchronously, so the test polls for the dialog message
		// instead of asserting at once.
		waitFor(() -> "Password reset request sent.".equals(latestMessage()));

		account.findViewById(R.id.helpButton).performClick();
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.vendor.example/coder/coder_questions/", browser.getDataString());
	}

	@Test
	public void logoutEndsAValidAccount() {
		// With a valid account the screen starts with the password field hidden. Logout is
		// expected to show it again.
		SettingsManager.getInstance(app).setAccountStatus(app, true);
		AccountScreen account = start(AccountScreen.class);
		assertEquals(View.GONE, account.findViewById(R.id.passwordEdit).getVisibility());
		account.findViewById(R.id.logoutButton).performClick();
		assertFalse(SettingsManager.getInstance(app).hasValidAccount());
		assertEquals(View.VISIBLE, account.findViewById(R.id.passwordEdit).getVisibility());
	}
}
