package com.mc.miband.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.Date;

/**
 * The upgrade button: opens this app's store page and records the alert as answered.
 */
class UpgradeV2ClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    UpgradeV2ClickListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the store page of this app, or its web page when no store app handles market://.
     */
    static void openStorePage(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (Exception e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        openStorePage(activity);
        activity.userPreferences.setLastAlertUpgradeV2(new Date().getTime());
        dialog.dismiss();
    }
}
