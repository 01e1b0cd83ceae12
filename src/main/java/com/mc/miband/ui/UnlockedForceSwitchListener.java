/*
 * Each checked change on the switch calls the activity's toggleUnlockedWrapper, whatever the new
 * checked value is.
 */
package com.mc.miband.ui;

import android.widget.CompoundButton;

class UnlockedForceSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final AppSettingsActivity activity;

    UnlockedForceSwitchListener(AppSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.toggleUnlockedWrapper();
    }
}
