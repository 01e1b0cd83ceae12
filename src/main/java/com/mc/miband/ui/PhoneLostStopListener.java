/*
 * Stop handler for the phone-lost screen: applySettings runs before the dialog closes, then the
 * screen finishes with result 10010 like the OK handler.
 */
package com.mc.miband.ui;

import android.content.DialogInterface;

class PhoneLostStopListener implements DialogInterface.OnClickListener {

    private final PhoneLostActivity activity;

    PhoneLostStopListener(PhoneLostActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.applySettings();
        dialog.dismiss();
        activity.setResult(10010);
        activity.finish();
    }
}
