/*
 * Click handler that calls sendTestNotification on AppSettingsActivity each time its view is
 * clicked.
 */
package com.mc.miband.ui;

import android.view.View;

class AppSettingsTestListener implements View.OnClickListener {
    final AppSettingsActivity activity;

    AppSettingsTestListener(AppSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.sendTestNotification();
    }
}
