/*
 * Sends timed local broadcasts: a firmware version request after three seconds, a battery request
 * three seconds later, and a second firmware request after four more, ten seconds in all.
 */
package com.mc.miband.ui;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

class FirmwareRequestRunnable implements Runnable {

    private final MainActivity activity;

    FirmwareRequestRunnable(MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public void run() {
        // Any exception, including an interrupt during a sleep, silently ends the sequence at that
        // point.
        try {

            Thread.sleep(3000);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.mc.miband.firmwareVersionRequest"));
            Thread.sleep(3000);

            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("batteryStat"));

            Thread.sleep(4000);

            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.mc.miband.firmwareVersionRequest"));
        } catch (Exception e) {

        }
    }
}
