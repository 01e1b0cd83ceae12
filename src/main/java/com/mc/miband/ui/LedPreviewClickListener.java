/*
 * Serves as both the LED preview's click handler and the picker's callback. A click opens
 * ChoiceDialog preset to the screen's bandColour, and a chosen colour is stored back and redrawn.
 * The colour is saved only when the done button copies bandColour into the entry.
 */
package com.mc.miband.ui;

import android.view.View;

import com.mc.miband.ui.colorpicker.ChoiceDialog;
import com.mc.miband.ui.colorpicker.ChoiceListener;

class LedPreviewClickListener implements View.OnClickListener, ChoiceListener {

    final IncomingCallPreferenceActivity activity;

    LedPreviewClickListener(IncomingCallPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ChoiceDialog.show(activity, activity.bandColour, this);
    }

    @Override
    public void onColorSelected(int color) {
        activity.bandColour = color;
        activity.updateLedPreview();
    }
}
