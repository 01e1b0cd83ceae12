package com.mc.miband.ui;

import android.app.TimePickerDialog;
import android.view.View;

import java.util.Calendar;

class EndTimeClickListener2 implements View.OnClickListener {
    final AppIncomingCallSettingsActivity activity;
    private final boolean is24Hour;

    EndTimeClickListener2(AppIncomingCallSettingsActivity activity, boolean is24Hour) {
        this.activity = activity;
        this.is24Hour = is24Hour;
    }

    /**
     * The picker opens at the stored end hour and minute. is24Hour is fixed when this listener is
     * built.
     */
    @Override
    public void onClick(View view) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity, new EndTimeSetListener2(this),
                activity.appSettings.getmEndPeriodCalendar().get(Calendar.HOUR_OF_DAY),
                activity.appSettings.getmEndPeriodCalendar().get(Calendar.MINUTE),
                is24Hour);

        timePickerDialog.show();
    }
}
