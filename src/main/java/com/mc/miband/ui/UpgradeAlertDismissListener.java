/*
 * Records the current time, in epoch milliseconds, as the last upgrade-alert time and then
 * dismisses the dialog.
 */
package com.mc.miband.ui;

import android.content.DialogInterface;

import java.util.Date;

class UpgradeAlertDismissListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    UpgradeAlertDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.userPreferences.setLastAlertUpgradeV2(new Date().getTime());
        dialog.dismiss();
    }
}
