/*
 * Any click asks the incoming-call settings activity to update whether its time fields are
 * enabled.
 */
package com.mc.miband.ui;

import android.view.View;

class IncomingCallClickListener implements View.OnClickListener {
    final AppIncomingCallSettingsActivity activity;

    IncomingCallClickListener(AppIncomingCallSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.updateTimeFieldsEnabled();
    }
}
