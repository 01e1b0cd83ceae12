/*
 * Opens WakeUpActivity for a result with request code 10006 when any view other than the wake-up
 * switch is clicked. Clicks on that switch do nothing here.
 */
package com.mc.miband.ui;

import android.content.Intent;
import android.view.View;

import com.mc.miband.R;

class WakeUpClickListener implements View.OnClickListener {
    final MainActivity activity;

    WakeUpClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.switchWakeUp) {
            activity.startActivityForResult(new Intent(activity, WakeUpActivity.class), 10006);
        }
    }
}
