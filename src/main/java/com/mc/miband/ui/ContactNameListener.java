/*
 * On each check change, toggles the contact name field first and then refreshes the title.
 */
package com.mc.miband.ui;

import android.widget.CompoundButton;

class ContactNameListener implements CompoundButton.OnCheckedChangeListener {

    final AppSettingsActivity activity;

    ContactNameListener(AppSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.toggleContactNameField();
        activity.updateTitle();
    }
}
