/*
 * Maps the integer "type" extra of an incoming broadcast to one local broadcast. 1 sends
 * "remindLatency", 2 and 4 send "forceSetup" with checkConnected 1 or 0, 3 sends "startWakeUp", 5
 * sends "phoneLostTick", and any other value sends "remind".
 */
package com.mc.miband.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class RemindReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0 and so falls to the final "remind" branch.
        final int actionType = intent.getIntExtra("type", 0);

        if (actionType == 1) {
            Intent checkLatencyIntent = new Intent("remindLatency");
            LocalBroadcastManager.getInstance(context).sendBroadcast(checkLatencyIntent);
        } else if (actionType == 2) {

            Intent forceSetupIntent = new Intent("forceSetup");
            forceSetupIntent.putExtra("checkConnected", 1);
            LocalBroadcastManager.getInstance(context).sendBroadcast(forceSetupIntent);

        } else if (actionType == 4) {

            Intent forceSetupIntent = new Intent("forceSetup");
            forceSetupIntent.putExtra("checkConnected", 0);
            LocalBroadcastManager.getInstance(context).sendBroadcast(forceSetupIntent);

        }  else if (actionType == 3) {
            Intent startWakeUpIntent = new Intent("startWakeUp");
            LocalBroadcastManager.getInstance(context).sendBroadcast(startWakeUpIntent);
        } else if (actionType == 5) {
            Intent phoneLostTickIntent = new Intent("phoneLostTick");
            LocalBroadcastManager.getInstance(context).sendBroadcast(phoneLostTickIntent);
        } else {

            Intent localIntent = new Intent("remind");
            // Only this branch uses sendBroadcastSync, so the "remind" receivers finish before
            // onReceive returns; the other broadcasts are queued.
            LocalBroadcastManager.getInstance(context).sendBroadcastSync(localIntent);

        }
    }
}
