/*
 * Opens a time picker for the start of an application's active period, prefilled from the stored
 * start hour and minute. It can be built from AppSettingsActivity or AppPreferenceActivity, and
 * both read the activity's app field. StartTimeSetListener writes the picked time back to the
 * field and the model.
 */
package com.mc.miband.ui;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.view.View;

import com.mc.miband.model.Application;

import java.text.DateFormat;
import java.util.Calendar;

class StartTimeClickListener implements View.OnClickListener {
    final Activity activity;
    final Application app;
    final DateFormat format;
    final boolean is24Hour;

    StartTimeClickListener(AppSettingsActivity activity, DateFormat format, boolean is24Hour) {
        this(activity, activity.app, format, is24Hour);
    }

    /**
     * This path always shows the picker in 12-hour mode.
     */
    StartTimeClickListener(AppPreferenceActivity activity, DateFormat format) {
        this(activity, activity.app, format, false);
    }

    private StartTimeClickListener(Activity activity, Application app, DateFormat format, boolean is24Hour) {
        this.activity = activity;
        this.app = app;
        this.format = format;
        this.is24Hour = is24Hour;
    }

    @Override
    public void onClick(View view) {
        // The picker opens at the stored hour of day and minute; for example, a start of 07:45
        // opens at 7 and 45.
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity, new StartTimeSetListener(this),
                app.getmStartPeriodCalendar().get(Calendar.HOUR_OF_DAY),
                app.getmStartPeriodCalendar().get(Calendar.MINUTE), is24Hour);
        timePickerDialog.show();
    }
}
