/*
 * Receives the picked end time and uses it in two places: it shows the time in the activity's end
 * time field with the parent's format, and stores it as the application's end period.
 */
package com.mc.miband.ui;

import android.app.TimePickerDialog;
import android.widget.EditText;
import android.widget.TimePicker;

import com.mc.miband.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

class CallEndTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    private final CallEndTimeClickListener parent;

    CallEndTimeSetListener(CallEndTimeClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        // The calendar keeps the current date with the chosen hour and minute and zeroed seconds.
        // Milliseconds are not reset. For example, picking 22:15 gives today at 22:15:00.
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        gregorianCalendar.set(Calendar.MINUTE, minute);
        gregorianCalendar.set(Calendar.SECOND, 0);

        EditText timeField = (EditText) parent.activity.findViewById(R.id.endTimeTextField);

        timeField.setText(parent.timeFormat.format(gregorianCalendar.getTime()));

        parent.app.setmEndPeriod(gregorianCalendar);
    }
}
