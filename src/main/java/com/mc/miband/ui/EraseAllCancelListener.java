/*
 * Cancel button of the erase-all confirmation. It only dismisses the dialog, so settings and
 * backup files stay as they were.
 */
package com.mc.miband.ui;

import android.content.DialogInterface;

class EraseAllCancelListener implements DialogInterface.OnClickListener {
    final EraseAllClickListener parent;

    EraseAllCancelListener(EraseAllClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
