/*
 * Mirrors the seek bar's progress into AppSettingsActivity's flash count text on every change,
 * whether the user or code moved it. Touch start and stop are ignored.
 */
package com.mc.miband.ui;

import android.widget.SeekBar;

class FlashCountSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final AppSettingsActivity activity;

    FlashCountSeekBarListener(AppSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        activity.setFlashCountText(i);
    }
}
