package com.mc.miband.ui;

import android.content.DialogInterface;

/**
 * Dialog button handler that closes the dialog and does nothing else.
 */
class DismissDialogListener2 implements DialogInterface.OnClickListener {

    private final MainActivity activity;

    DismissDialogListener2(MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(final DialogInterface dialog, final int i) {
        dialog.dismiss();
    }
}
