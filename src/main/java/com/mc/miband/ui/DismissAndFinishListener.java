/*
 * Dialog button handler that dismisses the dialog and then finishes the given activity.
 */
package com.mc.miband.ui;

import android.app.Activity;
import android.content.DialogInterface;

class DismissAndFinishListener implements DialogInterface.OnClickListener {
    final Activity activity;

    DismissAndFinishListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
