/*
 * Cancel button handler for the manual address dialog; cancel() also runs any cancel listener the
 * dialog has before closing it.
 */
package com.mc.miband.ui;

import android.content.DialogInterface;

class MacInputCancelListener implements DialogInterface.OnClickListener {

    final AssociateManualClickListener parent;

    MacInputCancelListener(AssociateManualClickListener parent) {
        this.parent = parent;
    }


    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
