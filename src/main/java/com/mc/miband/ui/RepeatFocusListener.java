package com.mc.miband.ui;

import android.view.View;

class RepeatFocusListener implements View.OnFocusChangeListener {

    final AppPreferenceActivity activity;

    RepeatFocusListener(AppPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The repeat count changed: the vibration repeat count follows it up.
        if (!hasFocus) {
            activity.syncRepeatCounts(false);
        }
    }
}
