/*
 * Checks that the app's info names SettingsManagerBackupAgent as its backup agent. It also checks
 * that the agent's dispatcher holds a helper under the favorites key that backs up exactly one
 * preference file, the favorites file.
 */
package com.aldanor.abeocoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.backup.BackupHelperDispatcher;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BackupTest extends AbeoTestBase {

	/**
	 * Reads a private field by reflection. The declaring class is passed separately because it can
	 * differ from the owner's runtime class, as with the dispatcher here.
	 */
	private static Object field(Object owner, Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void theBackupAgentIsRegisteredAndBacksUpTheFavorites() throws Exception {
		assertEquals(SettingsManagerBackupAgent.class.getName(), app.getApplicationInfo().backupAgentName);
		SettingsManagerBackupAgent agent = Robolectric.buildBackupAgent(SettingsManagerBackupAgent.class).create().get();
		Map<?, ?> helpers = (Map<?, ?>) field(agent.getDispatcher(), BackupHelperDispatcher.class, "mHelpers");
		Object helper = helpers.get(SettingsManagerBackupAgent.BACKUP_KEY_FAVORITES);
		// mPrefGroups holds the names of the preference files the helper saves. Exactly one is
		// expected.
		assertArrayEquals(new String[] {SettingsManager.FAVORITES_SETTINGS},
				(String[]) field(helper, helper.getClass(), "mPrefGroups"));
	}
}
