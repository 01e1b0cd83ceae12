/*
 * Builds a calendar for today at the picked end-of-sleep time, shows it in the end-time field
 * using the click listener's format, and stores it in the preferences.
 */
package com.mc.miband.ui;

import android.app.TimePickerDialog;
import android.widget.EditText;
import android.widget.TimePicker;

import com.mc.miband.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

class SleepEndTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final SleepEndClickListener parent;

    SleepEndTimeSetListener(SleepEndClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Only hour and minute are set, so the date, seconds and milliseconds keep the current
        // time's values.
        GregorianCalendar c = new GregorianCalendar();
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        EditText editText = (EditText) parent.activity.findViewById(R.id.editTextSleepingTimeEnd);
        editText.setText(parent.format.format(c.getTime()));
        parent.activity.userPreferences.setSleepingTimeEnd(c);
    }
}
