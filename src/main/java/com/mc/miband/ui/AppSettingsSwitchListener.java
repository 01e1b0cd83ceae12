/*
 * Calls updateFilterInclusiveState on AppSettingsActivity on every toggle of the bound compound
 * button. The new checked value is not passed on.
 */
package com.mc.miband.ui;

import android.widget.CompoundButton;

class AppSettingsSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final AppSettingsActivity activity;

    AppSettingsSwitchListener(AppSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        activity.updateFilterInclusiveState();
    }
}
