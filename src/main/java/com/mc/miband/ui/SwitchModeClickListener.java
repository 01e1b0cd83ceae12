/*
 * Switches the mode in the user preferences, refreshes the mode button and saves the preferences.
 * It then broadcasts a refresh action to SwitchModeWidget, so the widget can pick up the new mode.
 */
package com.mc.miband.ui;

import android.content.Intent;
import android.view.View;

import com.mc.miband.widget.SwitchModeWidget;

class SwitchModeClickListener implements View.OnClickListener {
    final MainActivity activity;

    SwitchModeClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.userPreferences.switchMode();
        activity.updateModeButton(true);

        activity.userPreferences.savePreferences(activity.openPrefsOutputStream());

        // Push update to widget
        Intent intent = new Intent(activity.getBaseContext(), SwitchModeWidget.class);
        // The explicit component plus this custom action addresses the broadcast to
        // SwitchModeWidget alone.
        intent.setAction("com.mc.miband.refreshWidget");
        activity.sendBroadcast(intent);
    }
}
