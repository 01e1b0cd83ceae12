/*
 * Turns first-notification-time mode off and saves the preferences at once, then closes the
 * dialog. Afterwards it asks for notification access if that is not granted yet.
 */
package com.mc.miband.ui;

import android.content.DialogInterface;

class FirstNotificationOffListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    FirstNotificationOffListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.userPreferences.setModeFirstNotificationTime(false);
        activity.userPreferences.savePreferences(activity.openPrefsOutputStream());
        dialog.dismiss();
        if (!activity.isNotificationAccessGranted())
            activity.showNotificationAccessDialog();
    }
}
