/*
 * Wake-up alarm settings screen. onCreate shows the stored time in the device's time format, opens
 * a picker when the field is tapped, and shows the vibration pattern and custom pattern.
 * saveSettings stores them, moves the time forward until it lies in the future, writes prefs.json
 * and sets an RTC_WAKEUP alarm with the PendingIntent from wakeUpAlarm. cancelWakeUp builds that
 * same PendingIntent, so both address one alarm.
 */
package com.mc.miband.ui;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Spinner;

import com.mc.miband.R;
import com.mc.miband.model.UserPreferences;
import com.mc.miband.receiver.RemindReceiver;

import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.util.Calendar;

/**
 * The wake-up alarm: its time and vibration pattern. Saving enables it and schedules the type-3
 * alarm that RemindReceiver turns into "startWakeUp".
 */
public class WakeUpActivity extends ActionBarActivity {

    UserPreferences userPreferences;
    /**
     * Follows the user's 12- or 24-hour setting and is used to format the time field.
     */
    DateFormat timeFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wake_up);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        userPreferences = UserPreferences.getInstance();
        timeFormat = android.text.format.DateFormat.getTimeFormat(this);

        EditText time = (EditText) findViewById(R.id.textFieldWakeUp);
        time.setText(timeFormat.format(userPreferences.getWakeUpTime().getTime()));
        // The picker gets the same 24-hour flag, so it matches the formatted text.
        time.setOnClickListener(new WakeUpTimeClickListener(this, android.text.format.DateFormat.is24HourFormat(this)));
        ((Spinner) findViewById(R.id.spinnerWakeUpVibrationPattern)).setSelection(userPreferences.getWakeUpVibrationPattern());
        ((EditText) findViewById(R.id.editTextWakeUpCustomPattern)).setText(userPreferences.getWakeUpCustomPattern());
    }

    /**
     * The type-3 alarm to RemindReceiver; the same request code finds it again to cancel it.
     */
    static PendingIntent wakeUpAlarm(Context context) {
        Intent intent = new Intent(context, RemindReceiver.class);
        intent.putExtra("type", 3);
        // FLAG_UPDATE_CURRENT returns the existing PendingIntent for this request code and intent
        // and updates its extras. Scheduling again therefore replaces the earlier alarm instead of
        // adding a second one.
        return PendingIntent.getBroadcast(context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Only removes the scheduled alarm; the stored enabled flag and time stay as they are.
     */
    public static void cancelWakeUp(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(wakeUpAlarm(context));
    }

    final void saveSettings() {
        userPreferences.setWakeUpEnabled(true);
        userPreferences.setWakeUpVibrationPattern(((Spinner) findViewById(R.id.spinnerWakeUpVibrationPattern)).getSelectedItemPosition());
        userPreferences.setWakeUpCustomPattern(((EditText) findViewById(R.id.editTextWakeUpCustomPattern)).getText().toString());
        // A stored time already past moves to its next occurrence, as WakeUpTimeSetListener does.
        while (userPreferences.getWakeUpTime().getTimeInMillis() < System.currentTimeMillis()) {
            // The Calendar is changed in place through getWakeUpTime(), which the loop reads again
            // on each pass.
            userPreferences.getWakeUpTime().add(Calendar.HOUR, 24);
        }
        try {
            // Preferences are written before the alarm is set; if the file cannot be opened, the
            // trace is printed and the alarm is still scheduled.
            userPreferences.savePreferences(openFileOutput("prefs.json", MODE_PRIVATE));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
                userPreferences.getWakeUpTime().getTimeInMillis(), wakeUpAlarm(this));
    }

    private void askToSave() {
        new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog)
                .setMessage(getString(R.string.alert_save_settings))
                .setPositiveButton(getString(R.string.yes), new WakeUpDialogListener(this))
                .setNegativeButton(getString(R.string.no), new WakeUpDoneDialogListener(this))
                .show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so that leaving goes through the save dialog; the toolbar's up
        // arrow below does the same.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            askToSave();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            askToSave();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
