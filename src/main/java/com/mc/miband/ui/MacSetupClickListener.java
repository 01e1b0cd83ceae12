/*
 * With no stored MAC address, posts the given runnable on the activity's handler after 1 ms. With
 * an address stored, broadcasts forceSetup right away.
 */
package com.mc.miband.ui;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.mc.miband.model.UserPreferences;

class MacSetupClickListener implements View.OnClickListener {
    final SearchingMiFitActivity activity;
    final Runnable runnable;
    MacSetupClickListener(SearchingMiFitActivity ownerInstance, Runnable runnable) {
        activity = ownerInstance;
        this.runnable = runnable;
    }

    @Override
    public void onClick(View v) {
        // The caller supplies the runnable, so what the empty-MAC path does depends on what is
        // passed in.
        if (UserPreferences.getInstance().getMiBandMAC().equals(""))
            activity.handler.postDelayed(runnable, 1);
        else
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("forceSetup"));
    }
}
