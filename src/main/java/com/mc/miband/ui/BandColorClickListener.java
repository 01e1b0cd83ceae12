/*
 * Opens the colour choice dialog preset to the current default band colour. The choice comes back
 * through BandColorCallback, which writes it to the same preferences object.
 */
package com.mc.miband.ui;

import android.view.View;

import com.mc.miband.ui.colorpicker.ChoiceDialog;
import com.mc.miband.ui.colorpicker.ChoiceListener;

class BandColorClickListener implements View.OnClickListener {
    final SettingsActivity activity;
    BandColorClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ChoiceListener listener = new BandColorCallback(this);
        ChoiceDialog.show(activity, activity.userPreferences.getmBandColourDefault(), listener);
    }
}
