/*
 * Refreshes the vibration fields of AppSettingsActivity each time the spinner reports a selection,
 * regardless of which position was picked. An emptied selection is ignored entirely.
 */
package com.mc.miband.ui;

import android.view.View;
import android.widget.AdapterView;

class AppSettingsVibrationSpinnerListener implements AdapterView.OnItemSelectedListener {
    final AppSettingsActivity activity;

    AppSettingsVibrationSpinnerListener(AppSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        activity.updateVibrationFields();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
