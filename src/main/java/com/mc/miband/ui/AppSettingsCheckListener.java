/*
 * Calls updateTimeFieldsEnabled on AppSettingsActivity each time the bound compound button
 * toggles. The new checked value itself is not passed on.
 */
package com.mc.miband.ui;

import android.widget.CompoundButton;

class AppSettingsCheckListener implements CompoundButton.OnCheckedChangeListener {
    final AppSettingsActivity activity;

    AppSettingsCheckListener(AppSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        activity.updateTimeFieldsEnabled();
    }
}
