/*
 * Is shared by two screens, and only afterTextChanged acts. On AppSettingsActivity it rebuilds the
 * placeholder. Any other owner is cast to AppPreferenceActivity to update its remind label.
 */
package com.mc.miband.ui;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * After the remind interval changes, lets the owning screen update what depends on it.
 */
class RemindTextWatcher implements TextWatcher {

    final Activity activity;

    RemindTextWatcher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The cast means that any owner other than AppSettingsActivity must be an
        // AppPreferenceActivity, or a ClassCastException follows.
        if (activity instanceof AppSettingsActivity) {
            ((AppSettingsActivity) activity).setupPlaceholder();
        } else {
            ((AppPreferenceActivity) activity).updateRemindLabel();
        }
    }
}
