/*
 * Edits the phone-lost minutes. A value of 0 never overwrites the last nonzero value, and the
 * screen shows that last value when the current one is 0. The static enablePhoneLost and
 * disablePhoneLost start and stop a broadcast to RemindReceiver that repeats every minute and
 * carries type 5. Disabling also sends "phoneLostCancel" to local listeners. Back and the up arrow
 * both ask first, before anything is applied.
 */
package com.mc.miband.ui;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.EditText;

import com.mc.miband.R;
import com.mc.miband.model.UserPreferences;
import com.mc.miband.receiver.RemindReceiver;

import java.io.FileNotFoundException;

/**
 * The phone-lost alarm: after how many minutes without the phone the band vibrates. While it is
 * enabled, a type-5 alarm ticks every minute and the band service moves the band's alarm ahead.
 */
public class PhoneLostActivity extends ActionBarActivity {

    UserPreferences userPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_lost);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        userPreferences = UserPreferences.getInstance();
        // For example, a current value of 0 with 15 last saved shows 15, while a current value of
        // 20 shows 20 whatever was saved last.
        int minutes = userPreferences.getPhoneLostMinutes() != 0 ? userPreferences.getPhoneLostMinutes()
                : userPreferences.getPhoneLostMinutesLastSaved();
        ((EditText) findViewById(R.id.editTextPhoneLostMinutes)).setText(String.valueOf(minutes));
    }

    /**
     * Enable and disable both build this same intent with request code 5, so the PendingIntent
     * given to cancel matches the one the alarm was set with. FLAG_UPDATE_CURRENT refreshes the
     * extra on the existing PendingIntent instead of making a second one.
     */
    private static PendingIntent tickAlarm(Context context) {
        Intent intent = new Intent(context, RemindReceiver.class);
        intent.putExtra("type", 5);
        return PendingIntent.getBroadcast(context, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * RTC_WAKEUP wakes the device. The first tick is due at once, then one every 60000 ms. Calling
     * this again replaces the alarm rather than adding one, as the PendingIntent is the same.
     */
    public static void enablePhoneLost(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(), 60000L, tickAlarm(context));
    }

    /**
     * The local broadcast goes out even when no alarm was set.
     */
    public static void disablePhoneLost(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(tickAlarm(context));
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("phoneLostCancel"));
    }

    /**
     * Only stores the minutes; it neither starts nor stops the alarm.
     */
    final void applySettings() {
        int minutes;
        try {
            minutes = Integer.parseInt(((EditText) findViewById(R.id.editTextPhoneLostMinutes)).getText().toString().trim());
        } catch (NumberFormatException e) {
            // Empty or non-numeric text counts as 0; for example, "abc" stores 0 and keeps the
            // last nonzero value. A negative number parses and is stored as it is.
            minutes = 0;
        }
        userPreferences.setPhoneLostMinutes(minutes);
        // Turning the feature off by entering 0 keeps the old number, so the screen offers it the
        // next time it opens.
        if (minutes != 0) {
            userPreferences.setPhoneLostMinutesLastSaved(minutes);
        }
        try {
            userPreferences.savePreferences(openFileOutput("prefs.json", MODE_PRIVATE));
        } catch (FileNotFoundException e) {
            // The values then stay only in the in-memory singleton.
            e.printStackTrace();
        }
    }

    private void askToApply() {
        // Nothing is applied or closed here; the yes and no listeners handle what follows.
        new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog)
                .setMessage(getString(R.string.alert_save_settings))
                .setPositiveButton(getString(R.string.yes), new PhoneLostStopListener(this))
                .setNegativeButton(getString(R.string.no), new PhoneLostOkListener(this))
                .show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            askToApply();
            // Returning true consumes back, so the default handling does not finish the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            askToApply();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
