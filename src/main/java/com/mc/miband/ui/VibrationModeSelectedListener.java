/*
 * Refreshes AppPreferenceActivity's vibration fields each time an item is selected in the adapter
 * view it is attached to; a cleared selection changes nothing.
 */
package com.mc.miband.ui;

import android.view.View;
import android.widget.AdapterView;

class VibrationModeSelectedListener implements AdapterView.OnItemSelectedListener {

    final AppPreferenceActivity activity;

    VibrationModeSelectedListener(AppPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.updateVibrationFields();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
