/*
 * Opens a time picker preset to the stored wake-up hour and minute, in the 24-hour mode chosen by
 * the caller. The pick is handled by WakeUpTimeSetListener, which uses this listener's activity.
 */
package com.mc.miband.ui;

import android.app.TimePickerDialog;
import android.view.View;

import java.util.Calendar;

class WakeUpTimeClickListener implements View.OnClickListener {
    final WakeUpActivity activity;
    final boolean is24Hour;
    WakeUpTimeClickListener(WakeUpActivity ownerInstance, boolean is24Hour) {
        activity = ownerInstance;
        this.is24Hour = is24Hour;
    }

    @Override
    public void onClick(View v) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity, new WakeUpTimeSetListener(this),
                activity.userPreferences.getWakeUpTime().get(Calendar.HOUR_OF_DAY), activity.userPreferences.getWakeUpTime().get(Calendar.MINUTE), is24Hour);
        timePickerDialog.show();
    }
}
