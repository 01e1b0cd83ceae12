/*
 * Opens the colour chooser at the activity's current band colour. When a colour is chosen, it is
 * stored back on the activity and the preview is redrawn.
 */
package com.mc.miband.ui;

import android.view.View;

import com.mc.miband.ui.colorpicker.ChoiceDialog;
import com.mc.miband.ui.colorpicker.ChoiceListener;

class ColorPreviewClickListener implements View.OnClickListener, ChoiceListener {

    final AppPreferenceActivity activity;

    ColorPreviewClickListener(AppPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ChoiceDialog.show(activity, activity.bandColour, this);
    }

    @Override
    public void onColorSelected(int color) {
        // The colour is stored before the redraw, so the preview shows the new value.
        activity.bandColour = color;
        activity.drawColorPreview();
    }
}
