/*
 * Cancel button for the app action dialog. It only dismisses the dialog; the stored parent is
 * never read.
 */
package com.mc.miband.ui;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    private final AppActionClickListener parent;

    CancelClickListener(AppActionClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
