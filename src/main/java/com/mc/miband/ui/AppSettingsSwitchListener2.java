package com.mc.miband.ui;

import android.widget.CompoundButton;

class AppSettingsSwitchListener2 implements CompoundButton.OnCheckedChangeListener {
    final AppSettingsActivity activity;

    AppSettingsSwitchListener2(AppSettingsActivity activity) {
        this.activity = activity;
    }

    /**
     * Any checked change calls toggleUnlockedWrapper. isChecked is not passed on.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.toggleUnlockedWrapper();
    }
}
