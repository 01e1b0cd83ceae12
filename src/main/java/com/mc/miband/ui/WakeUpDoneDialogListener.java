/*
 * Dialog button that closes the dialog and finishes WakeUpActivity with result code 10007, which
 * the calling activity receives as the result.
 */
package com.mc.miband.ui;

import android.content.DialogInterface;

class WakeUpDoneDialogListener implements DialogInterface.OnClickListener {
    final WakeUpActivity activity;

    WakeUpDoneDialogListener(WakeUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.setResult(10007);
        activity.finish();
    }
}
