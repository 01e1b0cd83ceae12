/*
 * Dialog button handler that only closes the dialog it is attached to, whichever button triggered
 * it.
 */
package com.mc.miband.ui;

import android.app.Activity;
import android.content.DialogInterface;

class DismissOnCancelListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    DismissOnCancelListener(Activity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(final DialogInterface dialog, final int i) {
        dialog.dismiss();
    }
}
