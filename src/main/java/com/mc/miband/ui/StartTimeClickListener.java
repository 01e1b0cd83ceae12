package com.mc.miband.ui;

import android.app.TimePickerDialog;
import android.view.View;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Keeps the format and 24-hour flag so the set listener can show the chosen time the same way.
 */
class StartTimeClickListener implements View.OnClickListener {
    final AppSettingsActivity activity;
    final DateFormat format;
    final boolean is24Hour;

    StartTimeClickListener(AppSettingsActivity activity, DateFormat format, boolean is24Hour) {
        this.activity = activity;
        this.format = format;
        this.is24Hour = is24Hour;
    }

    @Override
    public void onClick(View view) {
        // The picker opens at the stored start hour and minute.
        TimePickerDialog dpd = new TimePickerDialog(activity, new StartTimeSetListener(this),
                activity.app.getmStartPeriodCalendar().get(Calendar.HOUR_OF_DAY),
                activity.app.getmStartPeriodCalendar().get(Calendar.MINUTE), is24Hour);
        dpd.show();
    }
}
