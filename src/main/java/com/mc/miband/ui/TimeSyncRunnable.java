package com.mc.miband.ui;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Date;

/**
 * Runs every 4000 ms until the band is found: a date/time sync when more than 12 s have passed
 * since the last one, otherwise a user-id request.
 */
class TimeSyncRunnable implements Runnable {
    final SearchingMiFitActivity activity;

    TimeSyncRunnable(SearchingMiFitActivity ownerInstance) {
        activity = ownerInstance;
    }

    @Override
    public void run() {
        if (!activity.miBandFound) {
            if (new Date().getTime() - activity.lastSyncTime > 12000) {
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("UPDATE_DATETIME_DO"));
                activity.lastSyncTime = new Date().getTime();
            } else {
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("READ_XIAOMI_UID_REQUEST"));
            }
            // The repost only happens inside the not-found branch, so once miBandFound is true the
            // loop stops.
            activity.timeSyncHandler.postDelayed(this, 4000);
        }
    }
}
