/*
 * Each click of the remind-always box lets IncomingCallPreferenceActivity decide again which of
 * its time fields to show.
 */
package com.mc.miband.ui;

import android.view.View;

class IncomingCallRemindAlwaysClickListener implements View.OnClickListener {

    final IncomingCallPreferenceActivity activity;

    IncomingCallRemindAlwaysClickListener(IncomingCallPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.updateTimeFieldsVisibility();
    }
}
