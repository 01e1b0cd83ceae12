/*
 * Receives the colour chosen in the band colour dialog, stores it as the default band colour in
 * the settings screen's preferences, then refreshes the preview.
 */
package com.mc.miband.ui;

import com.mc.miband.ui.colorpicker.ChoiceListener;

class BandColorCallback implements ChoiceListener {
    final BandColorClickListener parent;

    BandColorCallback(BandColorClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onColorSelected(int color) {
        parent.activity.userPreferences.setmBandColourDefault(color);
        parent.activity.updateBandColourPreview();
    }
}
