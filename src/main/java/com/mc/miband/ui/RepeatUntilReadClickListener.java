/*
 * Each click of the repeat-until-read box makes AppPreferenceActivity update its repeat fields to
 * the box's state.
 */
package com.mc.miband.ui;

import android.view.View;

class RepeatUntilReadClickListener implements View.OnClickListener {

    final AppPreferenceActivity activity;

    RepeatUntilReadClickListener(AppPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.updateRepeatFields();
    }
}
