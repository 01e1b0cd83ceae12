package com.mc.miband.ui;

import android.app.TimePickerDialog;
import android.view.View;

import java.util.Calendar;

class StartTimeClickListener2 implements View.OnClickListener {
    final AppIncomingCallSettingsActivity activity;
    private final boolean is24Hour;

    StartTimeClickListener2(AppIncomingCallSettingsActivity activity, boolean is24Hour) {
        this.activity = activity;
        this.is24Hour = is24Hour;
    }

    /**
     * The picker opens at the stored start hour and minute. is24Hour is fixed when this listener
     * is built.
     */
    @Override
    public void onClick(View view) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity, new StartTimeSetListener2(this),
                activity.appSettings.getmStartPeriodCalendar().get(Calendar.HOUR_OF_DAY),
                activity.appSettings.getmStartPeriodCalendar().get(Calendar.MINUTE),
                is24Hour);

        timePickerDialog.show();
    }
}
