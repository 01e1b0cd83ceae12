/*
 * Forwards every seek bar change to TaskerActivity.updateVibrationLength. Touch start and stop
 * need no handling.
 */
package com.mc.miband.ui;

import android.widget.SeekBar;

class VibrationLengthSeekListener implements SeekBar.OnSeekBarChangeListener {
    final TaskerActivity activity;

    VibrationLengthSeekListener(TaskerActivity ownerInstance) {
        activity = ownerInstance;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so progress set from code also updates the length.
        activity.updateVibrationLength(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        //Nothing to do
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        //Nothing to do
    }
}
