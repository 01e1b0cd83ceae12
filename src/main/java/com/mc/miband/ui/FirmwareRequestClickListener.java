/*
 * Broadcasts a firmware version request through LocalBroadcastManager. It then starts a thread
 * that waits two seconds before the settings screen refreshes its firmware info, so the refresh
 * comes after the request has had that time.
 */
package com.mc.miband.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

class FirmwareRequestClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    FirmwareRequestClickListener(SettingsActivity ownerInstance) {
        activity = ownerInstance;
    }

    @Override
    public void onClick(View v) {
        Context context = activity.getApplicationContext();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.mc.miband.firmwareVersionRequest"));

        Thread thread = new Thread(new FirmwareDelayRunnable(this));

        thread.start();
    }
}
