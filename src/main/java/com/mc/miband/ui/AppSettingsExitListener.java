/*
 * Dialog button handler that saves the app settings, dismisses the dialog and then finishes
 * AppSettingsActivity, so saving happens before the screen closes.
 */
package com.mc.miband.ui;

import android.content.DialogInterface;

class AppSettingsExitListener implements DialogInterface.OnClickListener {
    final AppSettingsActivity activity;

    AppSettingsExitListener(AppSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.saveSettings();
        dialog.dismiss();
        activity.finish();
    }
}
