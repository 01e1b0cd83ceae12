/*
 * Re-evaluates the activity's exclusive filter state on every toggle, whatever the new checked
 * value is.
 */
package com.mc.miband.ui;

import android.widget.CompoundButton;

class AppSettingsToggleListener implements CompoundButton.OnCheckedChangeListener {
    final AppSettingsActivity activity;

    AppSettingsToggleListener(AppSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.updateFilterExclusiveState();
    }
}
