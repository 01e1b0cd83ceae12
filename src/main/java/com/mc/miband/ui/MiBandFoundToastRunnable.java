/*
 * Shows a long toast with the band-found message from the string resources, using the activity's
 * base context.
 */
package com.mc.miband.ui;

import android.widget.Toast;

import com.mc.miband.R;

class MiBandFoundToastRunnable implements Runnable {
    final SearchingMiFitActivity activity;
    MiBandFoundToastRunnable(SearchingMiFitActivity ownerInstance) {
        activity = ownerInstance;
    }

    @Override
    public void run() {
        Toast.makeText(activity.getBaseContext(), activity.getResources().getString(R.string.alert_MIBand_found),
                Toast.LENGTH_LONG).show();
    }
}
