/*
 * Flips the global mode held in the overview's preferences and redraws the mode icon to match. It
 * then writes the change straight away through the activity's preferences output.
 */
package com.mc.miband.ui;

import android.view.View;

class ModeIconClickListener implements View.OnClickListener {

    final MiOverviewActivity activity;

    ModeIconClickListener(MiOverviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.preferences.switchMode();
        activity.updateModeIcon(true);
        activity.preferences.savePreferences(activity.openPrefsOutput());
    }
}
