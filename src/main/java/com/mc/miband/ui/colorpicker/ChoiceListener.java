package com.mc.miband.ui.colorpicker;

/**
 * Receives the colour picked in a ChoiceDialog.
 */
public interface ChoiceListener {
    void onColorSelected(int color);
}
