/*
 * Reacts to the phone-lost switch. Turning it off sends a local cancel broadcast, sets the stored
 * minutes to 0, saves and posts the 10010 UI update, which re-syncs the switch and calls
 * disablePhoneLost. Turning it on with 0 minutes opens PhoneLostActivity for result 10011.
 */
package com.mc.miband.ui;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.mc.miband.R;

class PhoneLostSwitchListener implements Switch.OnCheckedChangeListener {

    private final MainActivity activity;

    PhoneLostSwitchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
            Intent intent = new Intent("phoneLostCancel");
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(activity.getApplicationContext());
            lbm.sendBroadcast(intent);
            Switch s = (Switch) activity.findViewById(R.id.switchPhoneLost);
            // The switch is already off here, so setChecked(false) changes nothing and fires no
            // second callback.
            s.setChecked(false);
            activity.userPreferences.setPhoneLostMinutes(0);
            activity.userPreferences.savePreferences(activity.openPrefsOutputStream());
            activity.postUiUpdate("10010");

        } else if (activity.userPreferences.getPhoneLostMinutes() == 0) {
            // Switched on by the user, not by the re-sync after the screen applied its minutes.
            activity.startActivityForResult(new Intent(activity, PhoneLostActivity.class), 10011);
        }
    }
}
