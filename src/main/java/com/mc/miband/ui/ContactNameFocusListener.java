/*
 * Refreshes the activity's title only when the contact name field loses focus. Gaining focus does
 * nothing.
 */
package com.mc.miband.ui;

import android.view.View;

class ContactNameFocusListener implements View.OnFocusChangeListener {

    final AppSettingsActivity activity;

    ContactNameFocusListener(AppSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            activity.updateTitle();
        }
    }
}
