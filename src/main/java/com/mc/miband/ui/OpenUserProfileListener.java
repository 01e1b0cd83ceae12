/*
 * Dialog button handler that starts UserProfileActivity from the given activity, using an explicit
 * intent built from the application context.
 */
package com.mc.miband.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class OpenUserProfileListener implements DialogInterface.OnClickListener {
    final Activity activity;

    OpenUserProfileListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity.getApplicationContext(), UserProfileActivity.class);
        activity.startActivity(intent);
    }
}
