/*
 * Turns first-notification-time mode on and saves the preferences at once, then closes the dialog.
 * Afterwards it asks for notification access if that is not granted yet.
 */
package com.mc.miband.ui;

import android.content.DialogInterface;

class FirstNotificationOnListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    FirstNotificationOnListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.userPreferences.setModeFirstNotificationTime(true);
        activity.userPreferences.savePreferences(activity.openPrefsOutputStream());
        dialog.dismiss();
        if (!activity.isNotificationAccessGranted())
            activity.showNotificationAccessDialog();
    }
}
