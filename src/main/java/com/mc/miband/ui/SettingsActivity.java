/*
 * Loads the global settings from the UserPreferences singleton into switches, a spinner and two
 * time fields, and wires the buttons for band colour, firmware, backup, restore and erase. Nothing
 * is written while the user edits. saveSettings copies the switches and spinner back and rewrites
 * prefs.json, and it is reached through the save question that back and the up arrow both raise. A
 * restore arrives as an activity result, loads the chosen file and reopens the screen so the views
 * show the loaded values.
 */
package com.mc.miband.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.mc.miband.R;
import com.mc.miband.model.UserPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * The general settings: the global preferences, the default band colour, the firmware line, backup,
 * restore and erase all.
 */
public class SettingsActivity extends ActionBarActivity {

    /**
     * Set in onCreate from the singleton and reassigned by restoreFromFile after a load, so
     * saveSettings and the colour preview then work on the restored object.
     */
    UserPreferences userPreferences;
    /**
     * Formats both sleep times for display here, and is passed with the 12/24-hour flag to the two
     * sleep-time click listeners.
     */
    private java.text.DateFormat timeFormat;

    /**
     * Casts without a check, so every id passed must belong to a Switch in activity_settings.
     */
    private Switch switchOf(int id) {
        return (Switch) findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        userPreferences = UserPreferences.getInstance();
        timeFormat = DateFormat.getTimeFormat(this);
        boolean is24Hour = DateFormat.is24HourFormat(this);

        // The state is set before the listener is attached, so loading the stored value does not
        // fire SettingsCheckedChangeListener.
        switchOf(R.id.switchSleepingTime).setChecked(userPreferences.isSleepingTime());
        switchOf(R.id.switchSleepingTime).setOnCheckedChangeListener(new SettingsCheckedChangeListener(this));
        EditText start = (EditText) findViewById(R.id.editTextSleepingTimeStart);
        // The time format prints only the time of day, in the device locale's style.
        start.setText(timeFormat.format(userPreferences.getSleepingTimeStart().getTime()));
        start.setOnClickListener(new SleepStartClickListener(this, timeFormat, is24Hour));
        EditText end = (EditText) findViewById(R.id.editTextSleepingTimeEnd);
        end.setText(timeFormat.format(userPreferences.getSleepingTimeEnd().getTime()));
        end.setOnClickListener(new SleepEndClickListener(this, timeFormat, is24Hour));

        switchOf(R.id.switchContinueRemindAfterUnlock).setChecked(userPreferences.isContinueRemindAfterUnlock());
        switchOf(R.id.switchRemindScreenOn).setChecked(userPreferences.isRemindScreenOn());
        switchOf(R.id.switchIgnoreNotificationsScreenOn).setChecked(userPreferences.isIgnoreNotificationsScreenOn());
        switchOf(R.id.switchIgnoreNotificationsScreenUnlocked).setChecked(userPreferences.isIgnoreNotificationsScreenUnlocked());
        switchOf(R.id.switchFirstNotificationImmediately).setChecked(userPreferences.isModeFirstNotificationTime());
        switchOf(R.id.switchCustomValues).setChecked(userPreferences.isCustomValues());
        ((Spinner) findViewById(R.id.spinnerWidgetTheme)).setSelection(userPreferences.getWidgetTheme());

        findViewById(R.id.imageViewBandColour).setOnClickListener(new BandColorClickListener(this));
        findViewById(R.id.buttonFirmwareRefresh).setOnClickListener(new FirmwareRequestClickListener(this));
        findViewById(R.id.buttonBackupShare).setOnClickListener(new BackupShareClickListener(this));
        findViewById(R.id.buttonBackupRestore).setOnClickListener(new BackupRestoreClickListener(this));
        findViewById(R.id.buttonEraseAll).setOnClickListener(new EraseAllClickListener(this));

        // These run last: updateDependentFields reads the sleeping-time switch that was set above.
        updateBandColourPreview();
        refreshFirmwareInfo();
        updateDependentFields();
    }

    /**
     * Draws the stored default colour as a solid ColorDrawable, so the image shows a plain fill of
     * that colour.
     */
    final void updateBandColourPreview() {
        ((ImageView) findViewById(R.id.imageViewBandColour))
                .setImageDrawable(new ColorDrawable(userPreferences.getmBandColourDefault()));
    }

    final void refreshFirmwareInfo() {
        ((TextView) findViewById(R.id.textViewFirmware)).setText(UserPreferences.getInstance().getFirmwareVersionFormatted());
    }

    /**
     * Reads the switch rather than the preference, so the start and end fields follow unsaved
     * toggles: they accept clicks only while sleeping time is switched on.
     */
    final void updateDependentFields() {
        boolean sleepingTime = switchOf(R.id.switchSleepingTime).isChecked();
        findViewById(R.id.editTextSleepingTimeStart).setEnabled(sleepingTime);
        findViewById(R.id.editTextSleepingTimeEnd).setEnabled(sleepingTime);
    }

    /**
     * Only the switches and the widget theme are read here; this method leaves the sleep times and
     * the default colour untouched. If prefs.json cannot be opened, the trace is only printed and
     * the changes stay in memory.
     */
    final void saveSettings() {
        userPreferences.setSleepingTime(switchOf(R.id.switchSleepingTime).isChecked());
        userPreferences.setContinueRemindAfterUnlock(switchOf(R.id.switchContinueRemindAfterUnlock).isChecked());
        userPreferences.setRemindScreenOn(switchOf(R.id.switchRemindScreenOn).isChecked());
        userPreferences.setIgnoreNotificationsScreenOn(switchOf(R.id.switchIgnoreNotificationsScreenOn).isChecked());
        userPreferences.setIgnoreNotificationsScreenUnlocked(switchOf(R.id.switchIgnoreNotificationsScreenUnlocked).isChecked());
        userPreferences.setModeFirstNotificationTime(switchOf(R.id.switchFirstNotificationImmediately).isChecked());
        userPreferences.setCustomValues(switchOf(R.id.switchCustomValues).isChecked());
        userPreferences.setWidgetTheme(((Spinner) findViewById(R.id.spinnerWidgetTheme)).getSelectedItemPosition());
        try {
            userPreferences.savePreferences(openFileOutput("prefs.json", MODE_PRIVATE));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes a backup written by BackupShareClickListener the preferences, saved to prefs.json.
     */
    static void restoreFromFile(SettingsActivity activity, File file) {
        try {
            // The singleton is read again after loading, so whatever loadPreferences left as the
            // instance decides the case below.
            UserPreferences.loadPreferences(activity, new FileInputStream(file));
            if (UserPreferences.getInstance() == null) {
                // the file held no preferences: the current ones stay
                activity.userPreferences.savePreferences(activity.openFileOutput("prefs.json", MODE_PRIVATE));
                return;
            }
            // The field still held the old object, so it is pointed at the loaded one before that
            // object is written to prefs.json.
            activity.userPreferences = UserPreferences.getInstance();
            activity.userPreferences.savePreferences(activity.openFileOutput("prefs.json", MODE_PRIVATE));
            // a new screen, without the old views' saved states, shows the restored values
            activity.startActivity(new Intent(activity, SettingsActivity.class));
            activity.finish();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on a successful pick that carries a URI, so a cancelled pick is ignored. The
        // URI's path is used directly as a file path, so it must name a real file.
        if (requestCode == 10012 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            restoreFromFile(this, new File(data.getData().getPath()));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void askToSave() {
        // Nothing is saved or closed here; the two button listeners decide what follows.
        new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog)
                .setMessage(getString(R.string.alert_save_settings))
                .setPositiveButton(getString(R.string.yes), new SettingsCloseDialogListener(this))
                .setNegativeButton(getString(R.string.no), new ExitDialogOkListener(this))
                .show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            askToSave();
            // Returning true consumes back, so the activity does not finish on its own; the
            // question is shown instead.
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
