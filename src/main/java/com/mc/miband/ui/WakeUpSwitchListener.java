/*
 * Reacts to the wake-up switch. Turning it off sends a cancel broadcast and keeps the switch off;
 * turning it on while wake-up is not yet enabled in the preferences opens WakeUpActivity with
 * request code 10006.
 */
package com.mc.miband.ui;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.mc.miband.R;

class WakeUpSwitchListener implements Switch.OnCheckedChangeListener {

    private final MainActivity activity;

    WakeUpSwitchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
            Intent intent = new Intent("cancelWakeUp");
            // Sent through the context's sendBroadcast rather than LocalBroadcastManager, so only
            // receivers registered with the system get it.
            activity.sendBroadcast(intent);
            Switch s = (Switch) activity.findViewById(R.id.switchWakeUp);
            s.setChecked(false);
        } else if (!activity.userPreferences.isWakeUpEnabled()) {
            // Switched on by the user, not by the re-sync after the screen saved.
            activity.startActivityForResult(new Intent(activity, WakeUpActivity.class), 10006);
        }
    }
}
