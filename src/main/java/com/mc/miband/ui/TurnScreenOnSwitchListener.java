/*
 * Stores the new turn-screen-on state and saves the preferences on every check change, whether the
 * change came from a tap or from setChecked in code.
 */
package com.mc.miband.ui;

import android.widget.CompoundButton;

class TurnScreenOnSwitchListener implements CompoundButton.OnCheckedChangeListener {

    private final MainActivity activity;

    TurnScreenOnSwitchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.userPreferences.setTurnScreenOnNotification(isChecked);
        activity.userPreferences.savePreferences(activity.openPrefsOutputStream());
    }
}
