/*
 * Opens a chooser for sending a plain-text email to the developer, with a subject that includes
 * the band MAC address from UserPreferences. It then records the current time as the last
 * upgrade-alert time and dismisses the dialog.
 */
package com.mc.miband.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.mc.miband.model.UserPreferences;

import java.util.Date;

class SendEmailListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    SendEmailListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Mi Band Notify PRO: my mi band is " + UserPreferences.getInstance().getMiBandMAC());
        activity.startActivity(Intent.createChooser(emailIntent, "Write email"));
        // The time is stored as epoch milliseconds from Date.getTime.
        activity.userPreferences.setLastAlertUpgradeV2(new Date().getTime());
        dialog.dismiss();
    }
}
