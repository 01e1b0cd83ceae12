package com.mc.miband.ui;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Dialog button handler that closes the dialog and does nothing else.
 */
class DismissDialogListener2 implements DialogInterface.OnClickListener {

    private final Activity activity;

    DismissDialogListener2(Activity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(final DialogInterface dialog, final int i) {
        dialog.dismiss();
    }
}
