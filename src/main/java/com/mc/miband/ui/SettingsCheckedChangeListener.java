/*
 * Any check change on a button it is attached to, on or off, makes SettingsActivity recompute its
 * dependent fields. The new checked state is not passed on.
 */
package com.mc.miband.ui;

import android.widget.CompoundButton;

class SettingsCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;
    SettingsCheckedChangeListener(SettingsActivity ownerInstance) {
        activity = ownerInstance;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.updateDependentFields();
    }
}
