/*
 * Erases everything once the user confirms. It deletes both backup files in the app's external
 * folder, overwrites prefs.json with a newly constructed UserPreferences, and returns to
 * MainActivity before finishing the settings screen.
 */
package com.mc.miband.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.mc.miband.model.UserPreferences;

import java.io.File;
import java.io.FileNotFoundException;

class EraseAllConfirmListener implements DialogInterface.OnClickListener {
    final EraseAllClickListener parent;

    EraseAllConfirmListener(EraseAllClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String data = Environment.getExternalStorageDirectory().getAbsolutePath();
        File newDir = new File(data + "/miband/mibandnotify");
        newDir.mkdirs();

        // Both backups go, or MainActivity would restore the erased settings from either.
        new File(newDir, "settingspro.bak").delete();
        new File(newDir, "settingsfree.bak").delete();

        try {
            // If prefs.json cannot be opened, the trace is printed and the return to MainActivity
            // still happens.
            UserPreferences userPreferences = new UserPreferences(parent.activity.getBaseContext());
            userPreferences.savePreferences(parent.activity.openFileOutput("prefs.json", Context.MODE_PRIVATE));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(parent.activity, MainActivity.class);
        // CLEAR_TOP removes any screens above an existing MainActivity, which receives the Exit me
        // extra.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("Exit me", true);
        parent.activity.startActivity(intent);
        parent.activity.finish();
    }
}
