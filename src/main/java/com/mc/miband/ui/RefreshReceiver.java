package com.mc.miband.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the battery reading of the band service's reply, and saves the user data it read.
 */
class RefreshReceiver extends BroadcastReceiver {

    final MiOverviewActivity activity;

    RefreshReceiver(MiOverviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.mc.miband.batteryStat".equals(intent.getAction())) {
            activity.miBand.setBattery(intent.getIntExtra("value", 0));
        } else if ("READ_XIAOMI_USERDATA_OK".equals(intent.getAction())) {
            activity.preferences.savePreferences(activity.openPrefsOutput());
        }
    }
}
