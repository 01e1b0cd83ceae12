package com.mc.miband.ui;

import android.content.DialogInterface;

import java.util.Date;

/**
 * The upgrade button: opens this app's store page and records the alert as answered.
 */
class UpgradeV2ClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    UpgradeV2ClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RateNowListener.openStorePage(activity);
        activity.userPreferences.setLastAlertUpgradeV2(new Date().getTime());
        dialog.dismiss();
    }
}
