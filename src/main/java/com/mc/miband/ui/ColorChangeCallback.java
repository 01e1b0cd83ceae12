/*
 * Scales a chosen colour down to small channel steps for the band and remembers the full colour on
 * MainActivity.
 */
package com.mc.miband.ui;

import com.mc.miband.ui.colorpicker.ChoiceListener;

class ColorChangeCallback implements ChoiceListener {
    final ColorButtonClickListener outer;

    ColorChangeCallback(ColorButtonClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onColorSelected(int color) {
        // Dividing each 0–255 channel by 42 gives 0–6; for example, 0xFF8040 becomes r=6, g=3,
        // b=1.
        int r = (color >> 16 & 0xff) / 42;
        int g = (color >> 8 & 0xff) / 42;
        int b = (color & 0xff) / 42;
        outer.activity.broadcastColour(r, g, b);
        outer.activity.bandColour = color;
    }

}
