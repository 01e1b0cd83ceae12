/*
 * Repeats every 20 seconds while no band has been found. Each run broadcasts forceSetup and
 * reposts itself on the activity's forceSetupHandler. Once miBandFound is true, it stops
 * rescheduling.
 */
package com.mc.miband.ui;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

class ForceSetupRunnable implements Runnable {
    final SearchingMiFitActivity activity;
    ForceSetupRunnable(SearchingMiFitActivity ownerInstance) {
        activity = ownerInstance;
    }

    @Override
    public void run() {
        if (!activity.miBandFound) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("forceSetup"));
            activity.forceSetupHandler.postDelayed(this, 20000);
        }
    }
}
