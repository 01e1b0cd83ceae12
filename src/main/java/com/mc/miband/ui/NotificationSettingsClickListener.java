/*
 * Dialog button handler that opens the system screen for granting notification listener access,
 * using the settings action string directly.
 */
package com.mc.miband.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class NotificationSettingsClickListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    NotificationSettingsClickListener(Activity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(final DialogInterface dialog, final int i) {
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        activity.startActivity(intent);
    }
}
