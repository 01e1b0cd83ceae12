/*
 * Profile screen. onCreate fills the gender and unit spinners and the birthday, height and weight
 * fields from the shared UserPreferences, converting stored metric values to the chosen display
 * unit. saveProfile reverses the conversion, stores everything, writes prefs.json and broadcasts
 * "forceSetup". Leaving by the back key or the toolbar's up arrow always opens a yes/no dialog
 * wired to ProfileSaveDialogListener and ProfileExitDialogListener.
 */
package com.mc.miband.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.mc.miband.R;
import com.mc.miband.model.UserPreferences;

import java.io.FileNotFoundException;

/**
 * The user's profile for the band. Height and weight are stored in cm and kg, the units the band
 * takes; heightUnit and weightUnit (0 = cm / kg, 1 = in / lb) choose how they are shown.
 */
public class UserProfileActivity extends ActionBarActivity {

    /**
     * Exact length of an inch in cm. With KG_PER_POUND it converts both ways: it divides for
     * display and multiplies on save.
     */
    private static final double CM_PER_INCH = 2.54;
    private static final double KG_PER_POUND = 0.45359237;

    /**
     * Obtained from UserPreferences.getInstance(); saveProfile writes through it.
     */
    UserPreferences userPreferences;

    private EditText field(int id) {
        return (EditText) findViewById(id);
    }

    private Spinner spinner(int id) {
        return (Spinner) findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        userPreferences = UserPreferences.getInstance();
        // Stored gender true maps to spinner position 1 and false to 0; saveProfile maps back the
        // same way.
        spinner(R.id.spinnerGender).setSelection(userPreferences.isGender() ? 1 : 0);
        // Unit codes are used directly as spinner positions, so the spinner entries must stay in
        // the order of those codes.
        spinner(R.id.spinnerHeightUnit).setSelection(userPreferences.getHeightUnit());
        spinner(R.id.spinnerWeightUnit).setSelection(userPreferences.getWeightUnit());
        // A stored value of 0 or less counts as unset and leaves the field empty.
        if (userPreferences.getBirthdayYear() > 0) {
            field(R.id.editTextBirthdayYear).setText(String.valueOf(userPreferences.getBirthdayYear()));
        }
        if (userPreferences.getHeight() > 0) {
            // Example: 180 cm with heightUnit 1 gives 180 / 2.54 = 70.87, shown rounded as 71.
            double height = userPreferences.getHeightUnit() == 1 ? userPreferences.getHeight() / CM_PER_INCH : userPreferences.getHeight();
            field(R.id.editTextHeight).setText(String.valueOf(Math.round(height)));
        }
        if (userPreferences.getWeight() > 0) {
            // Example: 70 kg with weightUnit 1 gives 70 / 0.45359237 = 154.32, shown as 154.
            double weight = userPreferences.getWeightUnit() == 1 ? userPreferences.getWeight() / KG_PER_POUND : userPreferences.getWeight();
            field(R.id.editTextWeight).setText(String.valueOf(Math.round(weight)));
        }
    }

    final void saveProfile() {
        int year;
        int height;
        int weight;
        // All three fields are parsed before any setter runs. An empty or non-integer entry in any
        // of them shows the toast and leaves the preferences untouched.
        try {
            year = Integer.parseInt(field(R.id.editTextBirthdayYear).getText().toString().trim());
            height = Integer.parseInt(field(R.id.editTextHeight).getText().toString().trim());
            weight = Integer.parseInt(field(R.id.editTextWeight).getText().toString().trim());
        } catch (NumberFormatException e) {
            Toast.makeText(this, getString(R.string.profile_invalid), Toast.LENGTH_SHORT).show();
            return;
        }

        int heightUnit = spinner(R.id.spinnerHeightUnit).getSelectedItemPosition();
        int weightUnit = spinner(R.id.spinnerWeightUnit).getSelectedItemPosition();
        userPreferences.setGender(spinner(R.id.spinnerGender).getSelectedItemPosition() == 1);
        userPreferences.setBirthdayYear(year);
        userPreferences.setHeightUnit(heightUnit);
        userPreferences.setWeightUnit(weightUnit);
        // Back to cm: 71 in becomes 71 * 2.54 = 180.34, stored as 180, so a value shown by
        // onCreate survives a save unchanged.
        userPreferences.setHeight((int) Math.round(heightUnit == 1 ? height * CM_PER_INCH : height));
        userPreferences.setWeight((int) Math.round(weightUnit == 1 ? weight * KG_PER_POUND : weight));
        // Runs after every setter, so it works from the values just set.
        userPreferences.calcUserInfo();
        try {
            // If the file cannot be opened, the stack trace is printed and the broadcast below
            // still goes out with the in-memory values.
            userPreferences.savePreferences(openFileOutput("prefs.json", MODE_PRIVATE));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The band takes the stored user info at its next initialisation.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("forceSetup"));
    }

    private void askToSave() {
        new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog)
                .setMessage(getString(R.string.alert_save_settings))
                .setPositiveButton(getString(R.string.yes), new ProfileSaveDialogListener(this))
                .setNegativeButton(getString(R.string.no), new ProfileExitDialogListener(this))
                .show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity does not close here; what happens
        // next is up to the dialog's listeners.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            askToSave();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same route as the back key.
        if (item.getItemId() == android.R.id.home) {
            askToSave();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
