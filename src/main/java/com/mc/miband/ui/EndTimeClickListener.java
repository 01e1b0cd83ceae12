/*
 * Opens a time picker for the end of an application's active period, prefilled from the stored end
 * hour and minute. It can be built from AppSettingsActivity or AppPreferenceActivity, and both
 * read the activity's app field. EndTimeSetListener writes the picked time back to the field and
 * the model.
 */
package com.mc.miband.ui;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.view.View;

import com.mc.miband.model.Application;

import java.text.DateFormat;
import java.util.Calendar;

class EndTimeClickListener implements View.OnClickListener {
    final Activity activity;
    final Application app;
    final DateFormat format;
    final boolean is24Hour;

    EndTimeClickListener(AppSettingsActivity activity, DateFormat timeFormat, boolean is24Hour) {
        this(activity, activity.app, timeFormat, is24Hour);
    }

    /**
     * This path always shows the picker in 12-hour mode.
     */
    EndTimeClickListener(AppPreferenceActivity activity, DateFormat timeFormat) {
        this(activity, activity.app, timeFormat, false);
    }

    private EndTimeClickListener(Activity activity, Application app, DateFormat timeFormat, boolean is24Hour) {
        this.activity = activity;
        this.app = app;
        this.format = timeFormat;
        this.is24Hour = is24Hour;
    }

    @Override
    public void onClick(View view) {
        // The picker opens at the stored hour of day and minute; for example, an end of 22:15
        // opens at 22 and 15.
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity, new EndTimeSetListener(this),
                app.getmEndPeriodCalendar().get(Calendar.HOUR_OF_DAY),
                app.getmEndPeriodCalendar().get(Calendar.MINUTE), is24Hour);
        timePickerDialog.show();
    }
}
