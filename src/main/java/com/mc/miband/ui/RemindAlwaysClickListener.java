/*
 * Each click of the remind-always box makes AppPreferenceActivity update its time fields to match
 * the box's new state.
 */
package com.mc.miband.ui;

import android.view.View;

class RemindAlwaysClickListener implements View.OnClickListener {

    final AppPreferenceActivity activity;

    RemindAlwaysClickListener(AppPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.updateTimeFields();
    }
}
