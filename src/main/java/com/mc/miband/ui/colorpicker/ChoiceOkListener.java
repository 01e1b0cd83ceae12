/*
 * OK-button handler that passes the ChoiceDialog's colour to the ChoiceListener, reading it at the
 * moment OK is pressed.
 */
package com.mc.miband.ui.colorpicker;

import android.content.DialogInterface;

class ChoiceOkListener implements DialogInterface.OnClickListener {

    final ChoiceDialog dialog;
    final ChoiceListener listener;

    ChoiceOkListener(ChoiceDialog dialog, ChoiceListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        listener.onColorSelected(dialog.getColour());
    }
}
