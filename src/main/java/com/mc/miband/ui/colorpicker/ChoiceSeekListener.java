/*
 * Keeps a ChoiceDialog's preview in step with its bars: each progress change, whether from the
 * user or from code, repaints it; touch start and stop do nothing.
 */
package com.mc.miband.ui.colorpicker;

import android.widget.SeekBar;

class ChoiceSeekListener implements SeekBar.OnSeekBarChangeListener {

    final ChoiceDialog dialog;

    ChoiceSeekListener(ChoiceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        dialog.updatePreview();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
