/*
 * Turns the picked wake-up time into its next occurrence, shows it in the wake-up field and stores
 * it in the preferences.
 */
package com.mc.miband.ui;

import android.app.TimePickerDialog;
import android.widget.EditText;
import android.widget.TimePicker;

import com.mc.miband.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

class WakeUpTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final WakeUpTimeClickListener parent;

    WakeUpTimeSetListener(WakeUpTimeClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        GregorianCalendar now = new GregorianCalendar();
        GregorianCalendar c = new GregorianCalendar();

        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        // Seconds are zeroed, so a time picked within the current minute counts as upcoming.
        // Milliseconds keep their current value.
        c.set(Calendar.SECOND, 0);

        EditText editText = (EditText) parent.activity.findViewById(R.id.textFieldWakeUp);
        editText.setText(parent.activity.timeFormat.format(c.getTime()));

        // A time already past moves 24 hours ahead, so picking 07:00 at 08:15 stores 07:00
        // tomorrow. The field was filled before this step and shows only the time.
        if (c.getTimeInMillis() < now.getTimeInMillis()) {
            c.add(Calendar.HOUR,24);
        }

        parent.activity.userPreferences.setWakeUpTime(c);
    }
}
