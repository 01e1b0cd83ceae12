/*
 * Click handler that builds a one-off Application from AppPreferenceActivity's current colour,
 * vibration mode and vibration count. It sends the Application as a local "notifyBand" broadcast,
 * the same action and "app" extra that forwarded notifications use.
 */
package com.mc.miband.ui;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.mc.miband.R;
import com.mc.miband.model.Application;

import java.util.Date;

class TestClickListener implements View.OnClickListener {

    final AppPreferenceActivity activity;

    TestClickListener(AppPreferenceActivity activity) {
        this.activity = activity;
    }

    /**
     * Sends a throwaway app built from the screen's colour and vibration fields, saving nothing.
     */
    @Override
    public void onClick(View v) {
        // Current epoch milliseconds make the name differ on each press.
        Application app = new Application("test" + new Date().getTime(), "Test");
        app.setmRemindInterval(0, true);
        app.setmBandColour(activity.bandColour);
        app.setRepeat(1);
        app.setVibrateRepeat(1);
        app.setVibrateMode(activity.getVibrationMode());
        app.setVibrateNumber(AppPreferenceActivity.number(activity, R.id.editTextNumberVibrations, 1));
        Intent intent = new Intent("notifyBand");
        intent.putExtra("app", app);
        // Local only: this reaches receivers registered with LocalBroadcastManager in this
        // process.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }
}
