/*
 * Dialog button that saves the settings, then dismisses the dialog and finishes SettingsActivity.
 * saveSettings runs before finish, while the activity is still open.
 */
package com.mc.miband.ui;

import android.content.DialogInterface;

class SettingsCloseDialogListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;
    SettingsCloseDialogListener(SettingsActivity ownerInstance) {
        activity = ownerInstance;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.saveSettings();
        dialog.dismiss();
        activity.finish();
    }
}
