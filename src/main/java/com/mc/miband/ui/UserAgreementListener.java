/*
 * Marks the user agreement as accepted and writes the preferences out through MainActivity's
 * output stream, and only after that dismisses the dialog.
 */
package com.mc.miband.ui;

import android.content.DialogInterface;

class UserAgreementListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    UserAgreementListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.userPreferences.setUserAgreement(true);
        activity.userPreferences.savePreferences(activity.openPrefsOutputStream());
        dialog.dismiss();
    }
}
