/*
 * Writes a picked start time to the owning activity's start-time text field, formatted with the
 * click listener's format, and also stores it in the application model.
 */
package com.mc.miband.ui;

import android.app.TimePickerDialog;
import android.widget.EditText;
import android.widget.TimePicker;

import com.mc.miband.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

class StartTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final StartTimeClickListener outer;

    StartTimeSetListener(StartTimeClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Starts from the current moment, so the date stays today's and only hour, minute and
        // second change; picking 07:45 gives 07:45:00.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        ((EditText) outer.activity.findViewById(R.id.startTimeTextField)).setText(outer.format.format(calendar.getTime()));
        outer.app.setmStartPeriod(calendar);
    }
}
