/*
 * Receives the colour picked in ChoiceDialog, stores it in the owning activity's bandColour and
 * refreshes its colour preview.
 */
package com.mc.miband.ui;

import com.mc.miband.ui.colorpicker.ChoiceListener;

class ChoiceResultListener implements ChoiceListener {
    private final ShowChoiceClickListener parent;

    ChoiceResultListener(ShowChoiceClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onColorSelected(int result) {
        parent.owner.bandColour = result;
        parent.owner.updateColorPreview();
    }
}
