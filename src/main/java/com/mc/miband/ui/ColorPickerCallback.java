/*
 * Stores the chosen colour in AppSettingsActivity's bandColour and then calls applyColourTheme, so
 * the field is already set when the theme is reapplied.
 */
package com.mc.miband.ui;

import com.mc.miband.ui.colorpicker.ChoiceListener;

class ColorPickerCallback implements ChoiceListener {
    final ColorPickerOpenListener outer;

    ColorPickerCallback(ColorPickerOpenListener outer) {
        this.outer = outer;
    }

    @Override
    public void onColorSelected(int color) {
        outer.activity.bandColour = color;
        outer.activity.applyColourTheme();
    }
}
