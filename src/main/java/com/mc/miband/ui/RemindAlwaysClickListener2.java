package com.mc.miband.ui;

import android.view.View;

class RemindAlwaysClickListener2 implements View.OnClickListener {

    final IncomingCallPreferenceActivity activity;

    RemindAlwaysClickListener2(IncomingCallPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.updateTimeFieldsVisibility();
    }
}
