/*
 * If backup.bak exists in the app's folder on external storage, settings are restored from it.
 * Otherwise the system file picker opens so the user can choose a backup, and the pick returns to
 * SettingsActivity under request code 10012.
 */
package com.mc.miband.ui;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import java.io.File;

class BackupRestoreClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    BackupRestoreClickListener(SettingsActivity ownerInstance) {

        activity = ownerInstance;
    }

    @Override
    public void onClick(View v) {
        String data = Environment.getExternalStorageDirectory().getAbsolutePath();
        File newDir = new File(data + "/miband/mibandnotify");
        newDir.mkdirs();
        File backupFile = new File(newDir, "backup.bak");
        if (backupFile.exists()) {
            SettingsActivity.restoreFromFile(activity, backupFile);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("file/*");
            activity.startActivityForResult(intent, 10012);
        }
    }
}
