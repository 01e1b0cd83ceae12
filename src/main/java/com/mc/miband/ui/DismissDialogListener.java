package com.mc.miband.ui;

import android.content.DialogInterface;

/**
 * Only dismisses the dialog. The activity reference is never used.
 */
class DismissDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DismissDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
