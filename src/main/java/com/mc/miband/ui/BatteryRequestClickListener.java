/*
 * Dialog button handler that marks the activity's setup as complete and then sends a local battery
 * status request.
 */
package com.mc.miband.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

class BatteryRequestClickListener implements DialogInterface.OnClickListener {

    private final MainActivity activity;

    BatteryRequestClickListener(MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(final DialogInterface dialog, final int i) {
        // The flag is set whether or not any receiver answers the broadcast.
        activity.setupComplete = true;
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("batteryStat"));
    }
}
