/*
 * Cancel button of the manual MAC dialog. cancel() closes it and fires any cancel listener, and no
 * address is stored.
 */
package com.mc.miband.ui;

import android.content.DialogInterface;

class ManualMacCancelListener implements DialogInterface.OnClickListener {
    final ManualMacClickListener parent;

    ManualMacCancelListener(ManualMacClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
