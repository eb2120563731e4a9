package com.aldanor.abeocoder;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class SettingsManagerBackupAgent extends BackupAgentHelper {

    // A key to uniquely identify the set of backup data
    public static final String BACKUP_KEY_FAVORITES = "favorites_preferences";

    // Allocate a helper and add it to the backup agent
    @Override
    public void onCreate() {
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this,
                SettingsManager.FAVORITES_SETTINGS);
        addHelper(BACKUP_KEY_FAVORITES, helper);
    }
}
