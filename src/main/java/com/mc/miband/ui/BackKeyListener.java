/*
 * Back-key handler for a dialog. The first back press only clears the prompt flag. A later back
 * press, with a non-null dialog, dismisses the dialog and finishes the activity.
 */
package com.mc.miband.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
    final Activity activity;
    private boolean exitPrompted = true;

    BackKeyListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if ((dialog != null) && (!exitPrompted)) {
                dialog.dismiss();
                activity.finish();
            } else {
                exitPrompted = false;
            }
        }

        // Returns false on every path, so the key event is never marked as consumed.
        return false;
    }
}
