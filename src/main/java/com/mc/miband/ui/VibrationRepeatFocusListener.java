package com.mc.miband.ui;

import android.view.View;

class VibrationRepeatFocusListener implements View.OnFocusChangeListener {

    final AppPreferenceActivity activity;

    VibrationRepeatFocusListener(AppPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The vibration repeat count changed: the repeat count follows it up.
        if (!hasFocus) {
            activity.syncRepeatCounts(true);
        }
    }
}
