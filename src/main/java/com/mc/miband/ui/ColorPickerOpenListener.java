/*
 * Opens the colour chooser for AppSettingsActivity, starting from that activity's current
 * bandColour. The pick goes to ColorPickerCallback, which writes it back to the same field.
 */
package com.mc.miband.ui;

import android.view.View;

import com.mc.miband.ui.colorpicker.ChoiceDialog;
import com.mc.miband.ui.colorpicker.ChoiceListener;

class ColorPickerOpenListener implements View.OnClickListener {
    final AppSettingsActivity activity;

    ColorPickerOpenListener(AppSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ChoiceListener colorPickerListener = new ColorPickerCallback(this);
        ChoiceDialog.show(activity, activity.bandColour, colorPickerListener);
    }
}
