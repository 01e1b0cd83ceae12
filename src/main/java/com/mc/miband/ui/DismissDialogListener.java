/*
 * Dialog button handler whose only action is to dismiss the dialog it belongs to, leaving the
 * activity open.
 */
package com.mc.miband.ui;

import android.app.Activity;
import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final Activity activity;

    DismissDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
