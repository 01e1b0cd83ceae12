/*
 * Any spinner selection asks the activity to update its vibration visibility.
 */
package com.mc.miband.ui;

import android.view.View;
import android.widget.AdapterView;

class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final AppIncomingCallSettingsActivity activity;

    SpinnerItemSelectedListener(AppIncomingCallSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.updateVibrationVisibility();
    }

    /**
     * When nothing is selected, the listener does nothing, so the visibility stays as it was.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
