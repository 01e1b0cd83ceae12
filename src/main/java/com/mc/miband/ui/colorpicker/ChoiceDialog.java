/*
 * Builds a colour dialog in code. Three 0–255 seek bars start at the red, green and blue values of
 * the initial colour, and each move repaints a preview view through ChoiceSeekListener. show()
 * stacks the preview and bars vertically and returns the shown AlertDialog.
 */
package com.mc.miband.ui.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Colour chooser: red, green and blue seek bars with a preview. OK hands the listener the opaque
 * colour once; Cancel hands it nothing.
 */
public class ChoiceDialog {

    final SeekBar red;
    final SeekBar green;
    final SeekBar blue;
    final View preview;

    private ChoiceDialog(Context context, int initialColour) {
        preview = new View(context);
        // Only the RGB channels are taken, so any alpha in initialColour is dropped.
        red = channel(context, Color.red(initialColour));
        green = channel(context, Color.green(initialColour));
        blue = channel(context, Color.blue(initialColour));
        updatePreview();
    }

    private SeekBar channel(Context context, int value) {
        SeekBar seekBar = new SeekBar(context);
        seekBar.setMax(255);
        // Progress is set before the listener is attached, so updatePreview is never called while
        // red, green or blue are still unassigned.
        seekBar.setProgress(value);
        seekBar.setOnSeekBarChangeListener(new ChoiceSeekListener(this));
        return seekBar;
    }

    final int getColour() {
        // Example: progress 255, 128 and 0 gives 0xFFFF8000.
        return Color.rgb(red.getProgress(), green.getProgress(), blue.getProgress());
    }

    final void updatePreview() {
        preview.setBackgroundColor(getColour());
    }

    public static AlertDialog show(Context context, int initialColour, ChoiceListener listener) {
        ChoiceDialog dialog = new ChoiceDialog(context, initialColour);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        // The preview height and the padding are raw pixels, not density-scaled.
        layout.addView(dialog.preview, LinearLayout.LayoutParams.MATCH_PARENT, 96);
        layout.addView(dialog.red);
        layout.addView(dialog.green);
        layout.addView(dialog.blue);

        return new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new ChoiceOkListener(dialog, listener))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
