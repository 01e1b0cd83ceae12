/*
 * Opens a time picker for the end of an app's call period, starting at the stored end time.
 * CallEndTimeSetListener handles the picked time and uses this listener's activity, app and
 * formatter fields. Both constructors, one for each settings screen, pass their values to one
 * private constructor.
 */
package com.mc.miband.ui;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.view.View;

import com.mc.miband.model.Application;

import java.text.DateFormat;
import java.util.Calendar;

class CallEndTimeClickListener implements View.OnClickListener {
    final Activity activity;
    final Application app;
    final DateFormat timeFormat;
    private final boolean is24Hour;

    CallEndTimeClickListener(AppIncomingCallSettingsActivity activity, boolean is24Hour) {
        // appSettings and timeFormat are read now, so they must already be set on the activity
        // when this listener is built.
        this(activity, activity.appSettings, activity.timeFormat, is24Hour);
    }

    CallEndTimeClickListener(IncomingCallPreferenceActivity activity) {
        // This screen always gets a 12-hour picker, because is24Hour is false.
        this(activity, activity.app, activity.timeFormat, false);
    }

    private CallEndTimeClickListener(Activity activity, Application app, DateFormat timeFormat, boolean is24Hour) {
        this.activity = activity;
        this.app = app;
        this.timeFormat = timeFormat;
        this.is24Hour = is24Hour;
    }

    /**
     * The picker opens at the stored end hour and minute. is24Hour is fixed when this listener is
     * built.
     */
    @Override
    public void onClick(View view) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity, new CallEndTimeSetListener(this),
                app.getmEndPeriodCalendar().get(Calendar.HOUR_OF_DAY),
                app.getmEndPeriodCalendar().get(Calendar.MINUTE),
                is24Hour);

        timePickerDialog.show();
    }
}
