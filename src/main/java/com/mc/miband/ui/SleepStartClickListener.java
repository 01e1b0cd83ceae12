/*
 * Opens a time picker preset to the stored sleeping start time, in 24-hour or 12-hour mode as
 * passed in. The chosen time goes to SleepStartTimeSetListener, which uses this object's activity
 * and format to update the field and the preferences.
 */
package com.mc.miband.ui;

import android.app.TimePickerDialog;
import android.view.View;

import java.text.DateFormat;
import java.util.Calendar;

class SleepStartClickListener implements View.OnClickListener {
    final SettingsActivity activity;
    final DateFormat format;
    final boolean is24Hour;

    SleepStartClickListener(SettingsActivity ownerInstance, DateFormat format, boolean is24Hour) {
        activity = ownerInstance;
        this.format =format;
        this.is24Hour = is24Hour;
    }

    @Override
    public void onClick(View v) {
        TimePickerDialog timePickerDialog;
        timePickerDialog = new TimePickerDialog(activity, new SleepStartTimeSetListener(this), activity.userPreferences.getSleepingTimeStart().get(Calendar.HOUR_OF_DAY), activity.userPreferences.getSleepingTimeStart().get(Calendar.MINUTE), is24Hour);
        timePickerDialog.show();
    }
}
