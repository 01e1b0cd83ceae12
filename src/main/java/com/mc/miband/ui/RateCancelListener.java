/*
 * Negative button of the rating dialog; it dismisses the dialog and takes no other action.
 */
package com.mc.miband.ui;

import android.content.DialogInterface;

class RateCancelListener implements DialogInterface.OnClickListener {
    final RateAppClickListener outer;

    RateCancelListener(RateAppClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        d.dismiss();
    }
}
