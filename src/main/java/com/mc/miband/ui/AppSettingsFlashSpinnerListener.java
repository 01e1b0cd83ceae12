/*
 * Refreshes the flash-related fields of AppSettingsActivity each time the spinner reports a
 * selection, whatever position was picked. When the selection is cleared, nothing happens.
 */
package com.mc.miband.ui;

import android.view.View;
import android.widget.AdapterView;

class AppSettingsFlashSpinnerListener implements AdapterView.OnItemSelectedListener {
    final AppSettingsActivity activity;

    AppSettingsFlashSpinnerListener(AppSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        activity.updateFlashFields();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
