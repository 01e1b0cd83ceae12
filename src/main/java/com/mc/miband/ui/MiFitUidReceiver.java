/*
 * Receives the outcome of a UID read for the searching activity. On success it stores the UID,
 * writes prefs.json, cancels the activity's pending handler work and finishes with result 10004.
 * On error it sends a local forceSetup broadcast and leaves the activity open.
 */
package com.mc.miband.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.mc.miband.model.UserPreferences;

import java.io.FileNotFoundException;

class MiFitUidReceiver extends BroadcastReceiver {

    private final SearchingMiFitActivity activity;

    MiFitUidReceiver(SearchingMiFitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        Log.d("MiBandTAG", "WelcomeMiFit - mReceiverAll " + action);

        if ("READ_XIAOMI_UID_OK".equals(action)) {
            activity.uidRead = true;
            // A missing extra falls back to a fixed default number rather than failing.
            int uid = intent.getIntExtra("value", 170420175);
            UserPreferences.getInstance().setXiaomiUID(uid);
            try {
                UserPreferences.getInstance().savePreferences(activity.openFileOutput("prefs.json", Context.MODE_PRIVATE));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // Passing null removes every pending callback and message on that handler, so nothing
            // already scheduled runs after the activity finishes.
            activity.handler.removeCallbacksAndMessages(null);

            activity.setResult(10004);
            activity.finish();
        } else if ("READ_XIAOMI_UID_ERROR".equals(action)) {
            Log.d("MiBandTAG", "Welcome READ_XIAOMI_UID_ERROR");
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(activity);
            Intent i = new Intent("forceSetup");
            lbm.sendBroadcast(i);
        }
    }
}
