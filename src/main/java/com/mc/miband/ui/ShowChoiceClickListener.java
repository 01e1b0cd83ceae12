/*
 * Opens ChoiceDialog with the activity's current bandColour. ChoiceResultListener then writes the
 * picked colour back to the activity and refreshes the preview.
 */
package com.mc.miband.ui;

import android.view.View;

import com.mc.miband.ui.colorpicker.ChoiceDialog;

class ShowChoiceClickListener implements View.OnClickListener {
    final AppIncomingCallSettingsActivity owner;

    ShowChoiceClickListener(AppIncomingCallSettingsActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ChoiceResultListener listener = new ChoiceResultListener(this);
        ChoiceDialog.show(owner, owner.bandColour, listener);
    }
}
