/*
 * Serializes the whole UserPreferences singleton to JSON with Gson and writes it to backup.bak in
 * the app's external folder. That is the same file the restore listener reads first. The file is
 * then offered through the system share chooser. Any exception while writing or sharing shows a
 * short Backup Error toast instead.
 */
package com.mc.miband.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mc.miband.model.UserPreferences;

import java.io.File;
import java.io.FileOutputStream;

class BackupShareClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    BackupShareClickListener(SettingsActivity ownerInstance) {
        activity = ownerInstance;
    }

    @Override
    public void onClick(View v) {

        final Gson gson = new Gson();
        String backupObject = gson.toJson(UserPreferences.getInstance());

        try {
            final File dir = Environment.getExternalStorageDirectory();
            final File newDir = new File(dir.getAbsolutePath() + "/miband/mibandnotify");
            newDir.mkdirs();
            final File backupFile = new File(newDir, "backup.bak");
            final FileOutputStream fout = new FileOutputStream(backupFile);
            // getBytes uses the platform default charset, so the JSON is written in that encoding.
            fout.write(backupObject.getBytes());

            fout.flush();
            fout.close();

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Mi Band Notify backup settings file");

            if (backupFile.exists() && backupFile.canRead()) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + backupFile));
                activity.startActivity(Intent.createChooser(shareIntent, "Share your Mi Band Notify backup file on DropBox, Google Drive, GMail, ..."));
            } else {
                Toast.makeText(activity.getApplicationContext(), "Attachment Error", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(activity.getApplicationContext(), "Backup Error", Toast.LENGTH_SHORT).show();
        }
    }
}
