/*
 * Dialog button handler for WakeUpActivity. It saves the settings, dismisses the dialog, sets
 * result code 10007 and finishes the activity.
 */
package com.mc.miband.ui;

import android.content.DialogInterface;

class WakeUpDialogListener implements DialogInterface.OnClickListener {
    private final WakeUpActivity activity;

    WakeUpDialogListener(WakeUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.saveSettings();
        dialog.dismiss();
        // The result is set before finish so that the calling activity receives code 10007.
        activity.setResult(10007);
        activity.finish();
    }
}
