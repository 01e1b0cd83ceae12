/*
 * Receives the picked start time and uses it in two places: it shows the time in the activity's
 * start time field with the parent's format, and stores it as the application's start period.
 */
package com.mc.miband.ui;

import android.app.TimePickerDialog;
import android.widget.EditText;
import android.widget.TimePicker;

import com.mc.miband.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

class CallStartTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    private final CallStartTimeClickListener parent;

    CallStartTimeSetListener(CallStartTimeClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        // The calendar keeps today's date with the chosen hour and minute and zeroed seconds.
        // Milliseconds keep their current value. For example, picking 07:30 gives today at
        // 07:30:00.
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        gregorianCalendar.set(Calendar.MINUTE, minute);
        gregorianCalendar.set(Calendar.SECOND, 0);

        EditText timeField = (EditText) parent.activity.findViewById(R.id.startTimeTextField);

        timeField.setText(parent.timeFormat.format(gregorianCalendar.getTime()));

        parent.app.setmStartPeriod(gregorianCalendar);
    }
}
