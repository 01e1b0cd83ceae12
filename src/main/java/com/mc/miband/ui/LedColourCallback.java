/*
 * Turns a colour chosen in the picker into three levels of 0 to 6 and hands them to
 * MiOverviewActivity to broadcast. For example, 0xFF8000 gives 6, 3 and 0.
 */
package com.mc.miband.ui;

import com.mc.miband.ui.colorpicker.ChoiceListener;

class LedColourCallback implements ChoiceListener {

    final MiOverviewActivity activity;

    LedColourCallback(MiOverviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onColorSelected(int color) {
        // Each 0-255 channel is divided by 42, giving the band's 0-6.
        activity.sendColourBroadcast((color >> 16 & 0xff) / 42, (color >> 8 & 0xff) / 42, (color & 0xff) / 42);
    }
}
