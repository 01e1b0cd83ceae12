/*
 * Dialog button handler that saves the incoming-call settings, dismisses the dialog and finishes
 * the activity.
 */
package com.mc.miband.ui;

import android.content.DialogInterface;

class SaveAndFinishListener implements DialogInterface.OnClickListener {
    final AppIncomingCallSettingsActivity activity;

    SaveAndFinishListener(AppIncomingCallSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Settings are saved before the activity is finished.
        activity.saveSettings();
        dialog.dismiss();
        activity.finish();
    }
}
