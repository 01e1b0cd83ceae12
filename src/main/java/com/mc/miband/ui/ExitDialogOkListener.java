/*
 * OK button of the settings exit dialog. It closes the dialog and finishes SettingsActivity
 * without calling saveSettings, unlike SettingsCloseDialogListener.
 */
package com.mc.miband.ui;

import android.content.DialogInterface;

class ExitDialogOkListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    ExitDialogOkListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
