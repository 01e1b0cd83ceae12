/*
 * Sends three local broadcasts in a fixed order, requesting battery status, then steps, then
 * firmware version, spread over about eleven seconds.
 */
package com.mc.miband.ui;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

class BatteryStatsRequestRunnable implements Runnable {
    final MainActivity activity;

    BatteryStatsRequestRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Sleeps 3 s, then 4 s, then 4 s, so it has to run off the UI thread. An interrupt during
        // any sleep skips the remaining requests.
        try {
            Thread.sleep(3000);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("batteryStat"));
            Thread.sleep(4000);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.mc.miband.stepsRequest"));
            Thread.sleep(4000);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.mc.miband.firmwareVersionRequest"));
        } catch (Exception e) {
        }
    }
}
