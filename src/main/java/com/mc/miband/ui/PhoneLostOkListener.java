/*
 * OK handler for the phone-lost screen: it closes the dialog and finishes with result 10010, the
 * same code UiUpdateRunnable uses as the action that re-syncs the phone-lost switch.
 */
package com.mc.miband.ui;

import android.content.DialogInterface;

class PhoneLostOkListener implements DialogInterface.OnClickListener {

    private final PhoneLostActivity activity;

    PhoneLostOkListener(PhoneLostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        //notify to MainActivity
        activity.setResult(10010);
        activity.finish();
    }

}
