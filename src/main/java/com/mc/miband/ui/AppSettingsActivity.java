/*
 * Edits the notification settings of one Application object, loaded from the UserPreferences
 * singleton by the key passed in the "app" intent extra. onCreate runs first, and every other
 * method depends on the app field and the views it sets up. It builds four tabs, picks a band
 * colour from the stored value or the icon palette, themes the window with it, and fills each
 * widget from the object. Listeners keep dependent fields enabled or visible as switches and
 * spinners change. saveSettings reads every widget back, with per-field defaults, writes the
 * values into the same object, saves preferences to prefs.json, returns a result code and
 * finishes. sendTestNotification builds a separate throwaway Application from the unsaved widget
 * values and broadcasts it.
 */
package com.mc.miband.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.mc.miband.DisplayUtils;
import com.mc.miband.R;
import com.mc.miband.model.Application;
import com.mc.miband.model.ApplicationCall;
import com.mc.miband.model.ApplicationCallCustom;
import com.mc.miband.model.ApplicationCallMissed;
import com.mc.miband.model.ApplicationCustom;
import com.mc.miband.model.UserPreferences;

import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * State shared by the methods below: app is edited in place, bandColour feeds both the theme and
 * the saved settings, and palette and appLabel are filled from the icon lookup in onCreate.
 */
public class AppSettingsActivity extends ActionBarActivity {
    /**
     * Colour drawn in the LED preview, used to theme the screen and stored by saveSettings and
     * sendTestNotification. It is package-private, so other classes in this package can reach it.
     * In onCreate a stored colour of 0 is treated as unset.
     */
    int bandColour;
    /**
     * The object being edited. saveSettings writes into this instance directly, not into a copy,
     * and then saves the UserPreferences singleton.
     */
    Application app;
    /**
     * Read from the "isNew" intent extra in onCreate, defaulting to false when the extra is
     * absent.
     */
    boolean isNew;
    private final String logTag = getClass().getSimpleName();
    /**
     * Stays null when no icon bitmap could be read. Its only use is the fallback band colour in
     * onCreate.
     */
    private Palette palette;
    /**
     * Stays empty unless the installed-package branch of onCreate finds a label. updateTitle
     * starts every title from it.
     */
    private String appLabel = "";
    /**
     * Both listeners are created with the activity instance. onCreate attaches them to the test
     * row and the colour row.
     */
    private View.OnClickListener testClickListener = new AppSettingsTestListener(this);
    private View.OnClickListener colorClickListener = new ColorPickerOpenListener(this);

    /**
     * The clamp changes only the label text. saveSettings reads the SeekBar progress itself, so a
     * progress of 0 reads "1 times" on screen but is stored as 0.
     */
    void setFlashCountText(int seekBarValue) {
        int time = seekBarValue;
        if (seekBarValue < 1) {
            time = 1;
        }
        TextView textView = (TextView) findViewById(R.id.textViewFlashDurationCountTimes);
        textView.setText(time + " " + getString(R.string.times));
    }

    /**
     * The same display-only clamp as the flash label. For example, progress 0 shows "1 times"
     * while the seek bar still holds 0.
     */
    void setVibrationCountText(int seekBarValue) {
        int time = seekBarValue;
        if (seekBarValue < 1) {
            time = 1;
        }
        TextView textView = (TextView) findViewById(R.id.textViewVibrationDurationCountTimes);
        textView.setText(time + " " + getString(R.string.times));
    }

    /**
     * Builds the action bar title from appLabel. Only an ApplicationCustom gets a suffix: the
     * typed contact name when the contact switch is on, otherwise the custom title string. For
     * example, label "Mail" with the switch on and name "X" gives "Mail - X". An app whose label
     * lookup failed starts from "".
     */
    final void updateTitle() {

        Switch actswitch = (Switch) findViewById(R.id.switchContactName);
        String title;
        title = appLabel;

        if (app instanceof ApplicationCustom) {
            if (actswitch.isChecked()) {

                title = title + " - " + ((EditText) findViewById(R.id.editTextContactName)).getText().toString();
            } else {
                title = title + " - " + getString(R.string.app_custom_title);
            }
        }

        // onCreate calls this only for an app that is not an ApplicationCall, and calls it last,
        // so it replaces any title set earlier from getmAppName.
        getSupportActionBar().setTitle(title);
    }

    /**
     * Only enables or disables the name field; its text is kept either way. saveSettings still
     * stores that text for an ApplicationCustom even while the switch is off.
     */
    final void toggleContactNameField() {

        Switch actswitch = (Switch) findViewById(R.id.switchContactName);
        if (actswitch.isChecked()) {

            ((EditText) findViewById(R.id.editTextContactName)).setEnabled(true);
        } else {
            ((EditText) findViewById(R.id.editTextContactName)).setEnabled(false);
        }
    }

    /**
     * Shows the two dependent switches only while the force switch is on. saveSettings also forces
     * both to false when it is off, so hidden checked states are never stored as true.
     */
    final void toggleUnlockedWrapper() {
        Switch actswitch = (Switch) findViewById(R.id.switchIgnoreAllNotificationScreenUnlockedForce);
        if (actswitch.isChecked()) {

            findViewById(R.id.relativeIgnoreAllNotificationScreenUnlockedWrapper).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.relativeIgnoreAllNotificationScreenUnlockedWrapper).setVisibility(View.GONE);
        }
    }

    /**
     * A disabled field is also greyed by its text colour. saveSettings stores the words whatever
     * the switch state, so turning the filter back on shows the same list again.
     */
    final void updateFilterInclusiveState() {

        Switch actswitch = (Switch) findViewById(R.id.switchFilterContentInclusive);
        if (!actswitch.isChecked()) {
            findViewById(R.id.editTextFilterContentInclusive).setEnabled(false);
            ((EditText) findViewById(R.id.editTextFilterContentInclusive)).setTextColor(getResources().getColor(android.R.color.darker_gray));
        } else {
            findViewById(R.id.editTextFilterContentInclusive).setEnabled(true);
            ((EditText) findViewById(R.id.editTextFilterContentInclusive)).setTextColor(getResources().getColor(android.R.color.black));
        }
    }

    /**
     * The same handling as the inclusive filter: the field is greyed and disabled while the switch
     * is off, and its words are still saved.
     */
    final void updateFilterExclusiveState() {

        Switch actswitch = (Switch) findViewById(R.id.switchFilterContentExclusive);
        if (!actswitch.isChecked()) {
            findViewById(R.id.editTextFilterContentExclusive).setEnabled(false);
            ((EditText) findViewById(R.id.editTextFilterContentExclusive)).setTextColor(getResources().getColor(android.R.color.darker_gray));
        } else {
            findViewById(R.id.editTextFilterContentExclusive).setEnabled(true);
            ((EditText) findViewById(R.id.editTextFilterContentExclusive)).setTextColor(getResources().getColor(android.R.color.black));
        }
    }

    /**
     * Each numeric field is parsed in its own try, so a bad entry falls back to its default
     * without stopping the rest. For example, a blank remind field makes parseInt throw, the empty
     * catch swallows it, and remindInterval stays 10. Because the inner catches take every parse
     * error, the outer catch is reached in practice by openFileOutput failing. In that case app
     * has already been changed in memory, but no result is set and the screen stays open.
     */
    final void saveSettings() {

        try {
            // Defaults used whenever a field is empty, not numeric or out of int range. They match
            // the defaults in sendTestNotification.
            int remindInterval = 10;

            int vibrationNumber = 1;
            int vibrationLength = 200;
            int vibrationDelay = 1;
            int flashNumber = 1;
            int vibrationRepeat = 10;
            int flashRepeat = 10;
            int flashLength = 100;
            int flashDelay = 1;
            int initialDelay = 0;


            try {
                remindInterval = Integer.parseInt(((EditText) findViewById(R.id.editTextRemind)).getText().toString());
            } catch (Exception e) {
            }


            // getProgress itself does not parse anything. The catch here would only take a missing
            // view or a failed cast.
            try {
                vibrationNumber = (((SeekBar) findViewById(R.id.seekBarVibrationNumber)).getProgress());
            } catch (Exception e) {
            }
            try {
                vibrationLength = Integer.parseInt(((EditText) findViewById(R.id.editTextVibrationLength)).getText().toString());
            } catch (Exception e) {
            }
            try {
                vibrationDelay = Integer.parseInt(((EditText) findViewById(R.id.editTextVibrationDelay)).getText().toString());
            } catch (Exception e) {
            }
            try {
                flashNumber = (((SeekBar) findViewById(R.id.seekBarFlashNumber)).getProgress());
            } catch (Exception e) {
            }

            try {
                vibrationRepeat = Integer.parseInt(((EditText) findViewById(R.id.editTextRepeatVibrationFor)).getText().toString());
            } catch (Exception e) {
            }

            try {
                flashRepeat = Integer.parseInt(((EditText) findViewById(R.id.editTextRepeatFlashFor)).getText().toString());
            } catch (Exception e) {
            }


            try {
                flashLength = Integer.parseInt(((EditText) findViewById(R.id.editTextFlashLength)).getText().toString());
            } catch (Exception e) {
            }

            try {
                flashDelay = Integer.parseInt(((EditText) findViewById(R.id.editTextFlashDelay)).getText().toString());
            } catch (Exception e) {
            }

            try {
                initialDelay = Integer.parseInt(((EditText) findViewById(R.id.editTextInitialDelay)).getText().toString());
            } catch (Exception e) {
            }
            // 0 is both the default and the value that switches the feature off below.
            int ignoreRepeatedNotificationTime = 0;
            try {
                ignoreRepeatedNotificationTime = Integer.parseInt(((EditText) findViewById(R.id.editTextIgnoreRepeatedNotificationTime)).getText().toString());
            } catch (Exception e) {
            }


            boolean remindAlways;
            boolean disabled = false;
            remindAlways = ((Switch) findViewById(R.id.switchRemindAlways)).isChecked();
            disabled = ((Switch) findViewById(R.id.switchDisabled)).isChecked();
            boolean filterInclusive = ((Switch) findViewById(R.id.switchFilterContentInclusive)).isChecked();
            boolean filterExclusive = ((Switch) findViewById(R.id.switchFilterContentExclusive)).isChecked();
            boolean ignoreRepeatedNotification = false;

            // Any non-zero time, negative values included, turns the feature on. For example, "30"
            // gives true, while "0" or "" gives false.
            if (ignoreRepeatedNotificationTime != 0) {
                ignoreRepeatedNotification = true;
            } else {
                ignoreRepeatedNotification = false;
            }


            boolean ignoreSilence = ((Switch) findViewById(R.id.switchIgnoreSilenceMode)).isChecked();
            boolean ignoreVibrate = ((Switch) findViewById(R.id.switchIgnoreVibrateMode)).isChecked();
            boolean ignoreRing = ((Switch) findViewById(R.id.switchIgnoreRingMode)).isChecked();
            boolean ignoreAllNotificationsScreenForce = ((Switch) findViewById(R.id.switchIgnoreAllNotificationScreenUnlockedForce)).isChecked();
            boolean ignoreAllNotificationsScreenUnlocked = ((Switch) findViewById(R.id.switchIgnoreAllNotificationScreenUnlocked)).isChecked();
            boolean ignoreAllNotificationsScreenOn = ((Switch) findViewById(R.id.switchIgnoreAllNotificationScreenOn)).isChecked();
            // When the force switch is off, the two dependent flags are dropped even if their
            // switches are still checked behind the hidden wrapper.
            if (!ignoreAllNotificationsScreenForce) {
                ignoreAllNotificationsScreenUnlocked = false;
                ignoreAllNotificationsScreenOn = false;
            }

            boolean contactNameFilter = false;
            contactNameFilter = ((Switch) findViewById(R.id.switchContactName)).isChecked();


            boolean flashFirst = ((Switch) findViewById(R.id.switchFirstFlash)).isChecked();


            // The same isCustomValues flag is passed to every two-argument setter: remind
            // interval, lengths and delays.
            UserPreferences up = UserPreferences.getInstance();
            app.setmRemindInterval(remindInterval, up.isCustomValues());

            app.setmRemindAlways(remindAlways);
            app.setmBandColour(bandColour);

            app.setVibrateNumber(vibrationNumber);
            app.setVibrateLength(vibrationLength, up.isCustomValues());
            app.setVibrateDelay(vibrationDelay, up.isCustomValues());
            app.setVibrateRepeat(vibrationRepeat);

            // Modes are stored as spinner positions, so the order of the spinner entries defines
            // the stored values.
            app.setVibrateMode(getVibrationModeIndex());

            app.setFlashMode(getFlashModeIndex());
            app.setFlashNumber(flashNumber);
            app.setFlashLength(flashLength, up.isCustomValues());
            app.setFlashDelay(flashDelay, up.isCustomValues());
            app.setRepeat(flashRepeat);
            app.setDisabled(disabled);
            app.setInitialDelay(initialDelay);
            app.setIgnoreRepeatedNotification(ignoreRepeatedNotification);

            app.setIgnoreRepeatedNotificationTime(ignoreRepeatedNotificationTime);

            app.setFilterContentInclusive(filterInclusive);
            // The words are saved even when the inclusive filter is off.
            app.setFilterContentInclusiveWords(((EditText) findViewById(R.id.editTextFilterContentInclusive)).getText().toString());

            app.setFilterContentExclusive(filterExclusive);
            app.setFilterContentExclusiveWords(((EditText) findViewById(R.id.editTextFilterContentExclusive)).getText().toString());
            // The contact filter is kept only for an ApplicationCustom. Other types have it forced
            // off, and their contact name is left unchanged.
            if (app instanceof ApplicationCustom) {
                app.setContactNameFilter(contactNameFilter);
                app.setContactName(((EditText) findViewById(R.id.editTextContactName)).getText().toString());
            } else {
                app.setContactNameFilter(false);
            }


            app.setIgnoreRingMode(ignoreRing);
            app.setIgnoreVibrateMode(ignoreVibrate);
            app.setIgnoreSilenceMode(ignoreSilence);
            app.setIgnoreNotificationsScreenForce(ignoreAllNotificationsScreenForce);
            app.setIgnoreNotificationsScreenOn(ignoreAllNotificationsScreenOn);
            app.setIgnoreNotificationsScreenUnlocked(ignoreAllNotificationsScreenUnlocked);


            app.setFlashFirst(flashFirst);


            // Writes the whole preferences singleton, not just this app, to the private file
            // prefs.json. A FileNotFoundException jumps to the catch and skips setResult and
            // finish.
            up.savePreferences(openFileOutput("prefs.json", Context.MODE_PRIVATE));


            // The result code tells the caller the kind of entry: 10002 for an ApplicationCall,
            // 10001 for everything else. The intent carries the action string "10001" in both
            // cases.
            Intent data = new Intent("10001");
            if (app instanceof ApplicationCall) {

                setResult(10002, data);

            } else {
                setResult(10001, data);
            }


            // Reached only after a successful write, so a failed save keeps the screen open.
            finish();
        } catch (NumberFormatException | FileNotFoundException e) {
            // Only logs the error; the user gets no message and can try again.
            Log.e(logTag, e.toString());
        }
    }

    /**
     * Sends a preview using the current, unsaved widget values without touching app or the stored
     * preferences. It copies only the flash, vibration, initial-delay and colour settings; filters
     * and ignore rules are not part of the test object. Parse failures fall back to the same
     * defaults as saveSettings.
     */
    final void sendTestNotification() {

        int flashNumber = 1;
        try {
            flashNumber = (((SeekBar) findViewById(R.id.seekBarFlashNumber)).getProgress());
        } catch (Exception e) {
        }
        int vibrationNumber = 1;
        try {
            vibrationNumber = (((SeekBar) findViewById(R.id.seekBarVibrationNumber)).getProgress());
        } catch (Exception e) {
        }
        int initialDelay = 0;
        try {
            initialDelay = Integer.parseInt(((EditText) findViewById(R.id.editTextInitialDelay)).getText().toString());
        } catch (Exception e) {
        }
        int vibrationLength = 200;
        try {
            vibrationLength = Integer.parseInt(((EditText) findViewById(R.id.editTextVibrationLength)).getText().toString());
        } catch (Exception e) {
        }
        int vibrationDelay = 1;
        try {
            vibrationDelay = Integer.parseInt(((EditText) findViewById(R.id.editTextVibrationDelay)).getText().toString());
        } catch (Exception e) {
        }
        int flashLength = 100;
        try {
            flashLength = Integer.parseInt(((EditText) findViewById(R.id.editTextFlashLength)).getText().toString());
        } catch (Exception e) {
        }
        int flashDelay = 1;
        try {
            flashDelay = Integer.parseInt(((EditText) findViewById(R.id.editTextFlashDelay)).getText().toString());
        } catch (Exception e) {
        }
        boolean flashFirst = ((Switch) findViewById(R.id.switchFirstFlash)).isChecked();
        UserPreferences up = UserPreferences.getInstance();

        // A fresh object, so the test never changes the entry being edited.
        Application testApp = new Application();
        // Appending the current time in milliseconds gives each test its own package name.
        testApp.setmPackageName("test" + new Date().getTime());
        testApp.setmAppName("Test");


        // Remind interval 0 and repeat counts of 1 make the test fire a single round, whatever the
        // repeat fields hold.
        testApp.setmRemindInterval(0, up.isCustomValues());
        testApp.setmBandColour(bandColour);

        testApp.setFlashMode(getFlashModeIndex());
        testApp.setFlashNumber(flashNumber);
        testApp.setFlashLength(flashLength, up.isCustomValues());
        testApp.setFlashDelay(flashDelay, up.isCustomValues());
        testApp.setRepeat(1);

        testApp.setVibrateMode(getVibrationModeIndex());
        testApp.setVibrateLength(vibrationLength, up.isCustomValues());
        testApp.setVibrateDelay(vibrationDelay, up.isCustomValues());
        testApp.setVibrateNumber(vibrationNumber);

        testApp.setInitialDelay(initialDelay);
        testApp.setVibrateRepeat(1);

        testApp.setFlashFirst(flashFirst);
        // The action "notifyBand" goes through LocalBroadcastManager, so only receivers registered
        // in this app's process get it.
        Intent intent = new Intent(

                "notifyBand");
        intent.putExtra("app", testApp);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Disables both time fields while "remind always" is on, and enables them otherwise. Their
     * text is left as it is.
     */
    final void updateTimeFieldsEnabled() {

        Switch remindAlways = (Switch) findViewById(R.id.switchRemindAlways);

        EditText startTime = (EditText) findViewById(R.id.startTimeTextField);
        EditText endTime = (EditText) findViewById(R.id.endTimeTextField);

        if (remindAlways.isChecked()) {
            startTime.setEnabled(false);
            endTime.setEnabled(false);
        } else {
            startTime.setEnabled(true);
            endTime.setEnabled(true);
        }
    }

    /**
     * Draws a 50dp circle filled with bandColour as the LED preview, then themes the window with a
     * possibly darkened version of it. If saturation or value is above 0.85, both are set to 0.85.
     * For example, bright yellow hsv(60, 1, 1) becomes hsv(60, 0.85, 0.85), and white hsv(0, 0, 1)
     * becomes hsv(0, 0.85, 0.85), a red tone, because its hue is 0.
     */
    final void applyColourTheme() {
        ImageView colorPreview = ((ImageView) findViewById(R.id.colorLEDPreview));

        colorPreview.setBackgroundColor(Color.TRANSPARENT);
        // These starting values are overwritten by colorToHSV on the next lines.
        float[] hsv = new float[]{0.0f, 0.0f, 1.0f};
        Paint paint = new Paint();
        Color.colorToHSV(bandColour, hsv);
        paint.setColor(Color.HSVToColor(hsv));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // The bitmap is 50dp square, and the circle is centred at 25dp with a 25dp radius, so it
        // touches all four edges.
        Bitmap dialogColourBitmap = Bitmap.createBitmap(DisplayUtils.dpToPx(this, 50), DisplayUtils.dpToPx(this, 50), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dialogColourBitmap);
        canvas.drawCircle(DisplayUtils.dpToPx(this, 25), DisplayUtils.dpToPx(this, 25), DisplayUtils.dpToPx(this, 25), paint);
        colorPreview.setImageDrawable(new BitmapDrawable(getResources(), dialogColourBitmap));


        // Both components are clamped together, even when only one of them was above the limit.
        if (hsv[1] > 0.85f || hsv[2] > 0.85f) {
            hsv[1] = 0.85f;
            hsv[2] = 0.85f;
        }

        int customColour = Color.HSVToColor(hsv);
        // The status bar is only coloured on Lollipop and later. setStatusBarColor is looked up by
        // reflection, and any failure is swallowed, leaving the status bar unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Window window = getWindow();
                window.setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                Method method = window.getClass().getMethod("setStatusBarColor", new Class[]{Integer.TYPE});
                method.invoke(window, customColour);
            } catch (Exception e) {
            }
        }
        ((TabWidget) findViewById(android.R.id.tabs)).setBackgroundColor(customColour);
        ((Toolbar) findViewById(R.id.toolbar)).setBackgroundColor(customColour);
        ((ImageView) findViewById(R.id.imageViewIconBack1)).setBackgroundColor(customColour);
        ((ImageView) findViewById(R.id.imageViewIconBack2)).setBackgroundColor(customColour);
        ((ImageView) findViewById(R.id.imageViewIconBack3)).setBackgroundColor(customColour);
        ((ImageView) findViewById(R.id.imageViewIconBack4)).setBackgroundColor(customColour);
        ((ImageView) findViewById(R.id.imageViewIconBack5)).setBackgroundColor(customColour);
        ((ImageView) findViewById(R.id.imageViewIconBack6)).setBackgroundColor(customColour);
        ((ImageView) findViewById(R.id.imageViewIconBack7)).setBackgroundColor(customColour);
        ((ImageView) findViewById(R.id.imageViewIconBack8)).setBackgroundColor(customColour);
        ((ImageView) findViewById(R.id.imageViewIconBack9)).setBackgroundColor(customColour);
        ((ImageView) findViewById(R.id.imageViewIconBack10)).setBackgroundColor(customColour);
        ((ImageView) findViewById(R.id.imageViewIconBack12)).setBackgroundColor(customColour);
        ((ImageView) findViewById(R.id.imageViewIconBack13)).setBackgroundColor(customColour);
        ((ImageView) findViewById(R.id.imageViewIconBack14)).setBackgroundColor(customColour);
        ((ImageView) findViewById(R.id.imageViewIconBack15)).setBackgroundColor(customColour);
        ((ImageView) findViewById(R.id.imageViewIconBack16)).setBackgroundColor(customColour);
        ((ImageView) findViewById(R.id.imageViewIconBack17)).setBackgroundColor(customColour);
        ((ImageView) findViewById(R.id.imageViewIconBack18)).setBackgroundColor(customColour);
        ((ImageView) findViewById(R.id.imageViewIconBack19)).setBackgroundColor(customColour);
        ((ImageView) findViewById(R.id.imageViewIconBack20)).setBackgroundColor(customColour);
        ((ImageView) findViewById(R.id.imageViewIconBack21)).setBackgroundColor(customColour);
        ((ImageView) findViewById(R.id.imageViewIconBack22)).setBackgroundColor(customColour);
        ((ImageView) findViewById(R.id.imageViewIconBack23)).setBackgroundColor(customColour);
        ((ImageView) findViewById(R.id.imageViewIconBack24)).setBackgroundColor(customColour);
        ((ImageView) findViewById(R.id.imageViewIconBack25)).setBackgroundColor(customColour);
        ((ImageView) findViewById(R.id.imageViewIconBack26)).setBackgroundColor(customColour);
        ((ImageView) findViewById(R.id.imageViewIconBack27)).setBackgroundColor(customColour);
        ((ImageView) findViewById(R.id.imageViewIconBack28)).setBackgroundColor(customColour);
        ((ImageView) findViewById(R.id.imageViewIconBack29)).setBackgroundColor(customColour);

        // Alpha 30 of 255, about 12 percent, gives the tab content a faint tint of the same
        // colour.
        int colorFrag = Color.argb(30, Color.red(customColour), Color.green(customColour), Color.blue(customColour));
        findViewById(android.R.id.tabcontent).setBackgroundColor(colorFrag);
    }

    /**
     * The spinner position is both the stored vibration mode and the key for
     * updateVibrationFields.
     */
    private int getVibrationModeIndex() {
        Spinner mode = (Spinner) findViewById(R.id.spinnerVibrationMode);

        return mode.getSelectedItemPosition();
    }

    /**
     * The spinner position is both the stored flash mode and the key for updateFlashFields.
     */
    private int getFlashModeIndex() {
        Spinner mode = (Spinner) findViewById(R.id.spinnerFlashMode);

        return mode.getSelectedItemPosition();
    }

    /**
     * Shows or hides the vibration fields for the selected mode. Position 0 hides them all;
     * positions 1 and 3 show delay, length and count but hide the repeat-for row; position 2 shows
     * everything. Any other position leaves visibility unchanged. Hidden fields are still read and
     * saved by saveSettings.
     */
    final void updateVibrationFields() {

        switch (getVibrationModeIndex()) {
            // Off
            case 0:
                findViewById(R.id.textViewVibrationDelay).setVisibility(View.GONE);
                findViewById(R.id.editTextVibrationDelay).setVisibility(View.GONE);
                findViewById(R.id.textViewVibrationDelayMsec).setVisibility(View.GONE);
                findViewById(R.id.textViewVibrationLength).setVisibility(View.GONE);
                findViewById(R.id.editTextVibrationLength).setVisibility(View.GONE);
                findViewById(R.id.textViewVibrationLengthMsec).setVisibility(View.GONE);
                findViewById(R.id.textViewRepeatVibrationFor).setVisibility(View.GONE);
                findViewById(R.id.textViewRepeatVibrationsForTImes).setVisibility(View.GONE);
                findViewById(R.id.editTextRepeatVibrationFor).setVisibility(View.GONE);

                findViewById(R.id.textViewVibrationDurationCount).setVisibility(View.GONE);
                findViewById(R.id.seekBarVibrationNumber).setVisibility(View.GONE);
                findViewById(R.id.textViewVibrationDurationCountTimes).setVisibility(View.GONE);

                findViewById(R.id.imageViewIconVibrationFor).setVisibility(View.GONE);
                break;


            // Position 1 gives the same layout as position 3.
            case 1:
                findViewById(R.id.textViewVibrationDelay).setVisibility(View.VISIBLE);
                findViewById(R.id.editTextVibrationDelay).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewVibrationDelayMsec).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewVibrationLength).setVisibility(View.VISIBLE);
                findViewById(R.id.editTextVibrationLength).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewVibrationLengthMsec).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewRepeatVibrationFor).setVisibility(View.GONE);
                findViewById(R.id.textViewRepeatVibrationsForTImes).setVisibility(View.GONE);
                findViewById(R.id.editTextRepeatVibrationFor).setVisibility(View.GONE);
                findViewById(R.id.imageViewIconVibrationFor).setVisibility(View.GONE);
                findViewById(R.id.textViewVibrationDurationCount).setVisibility(View.VISIBLE);
                findViewById(R.id.seekBarVibrationNumber).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewVibrationDurationCountTimes).setVisibility(View.VISIBLE);
                break;
            case 2:
                // Repeat for
                findViewById(R.id.textViewVibrationDelay).setVisibility(View.VISIBLE);
                findViewById(R.id.editTextVibrationDelay).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewVibrationDelayMsec).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewVibrationLength).setVisibility(View.VISIBLE);
                findViewById(R.id.editTextVibrationLength).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewVibrationLengthMsec).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewRepeatVibrationFor).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewRepeatVibrationsForTImes).setVisibility(View.VISIBLE);
                findViewById(R.id.editTextRepeatVibrationFor).setVisibility(View.VISIBLE);
                findViewById(R.id.imageViewIconVibrationFor).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewVibrationDurationCount).setVisibility(View.VISIBLE);
                findViewById(R.id.seekBarVibrationNumber).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewVibrationDurationCountTimes).setVisibility(View.VISIBLE);
                break;

            case 3:
                findViewById(R.id.textViewVibrationDelay).setVisibility(View.VISIBLE);
                findViewById(R.id.editTextVibrationDelay).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewVibrationDelayMsec).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewVibrationLength).setVisibility(View.VISIBLE);
                findViewById(R.id.editTextVibrationLength).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewVibrationLengthMsec).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewRepeatVibrationFor).setVisibility(View.GONE);
                findViewById(R.id.textViewRepeatVibrationsForTImes).setVisibility(View.GONE);
                findViewById(R.id.editTextRepeatVibrationFor).setVisibility(View.GONE);
                findViewById(R.id.imageViewIconVibrationFor).setVisibility(View.GONE);
                findViewById(R.id.textViewVibrationDurationCount).setVisibility(View.VISIBLE);
                findViewById(R.id.seekBarVibrationNumber).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewVibrationDurationCountTimes).setVisibility(View.VISIBLE);
                break;


        }
    }

    /**
     * Shows or hides the flash fields for the selected mode, following the same pattern as
     * updateVibrationFields. Position 0 hides them all, positions 1 and 3 hide only the repeat-for
     * row, and position 2 shows everything.
     */
    final void updateFlashFields() {

        switch (getFlashModeIndex()) {
            // Off

            case 0:
                findViewById(R.id.textViewFlashDelay).setVisibility(View.GONE);
                findViewById(R.id.editTextFlashDelay).setVisibility(View.GONE);
                findViewById(R.id.textViewFlashDelaySec).setVisibility(View.GONE);
                findViewById(R.id.textViewFlashDurationCount).setVisibility(View.GONE);
                findViewById(R.id.seekBarFlashNumber).setVisibility(View.GONE);
                findViewById(R.id.textViewFlashDurationCountTimes).setVisibility(View.GONE);
                findViewById(R.id.textViewRepeatFlashFor).setVisibility(View.GONE);
                findViewById(R.id.textViewRepeatFlashForTImes).setVisibility(View.GONE);
                findViewById(R.id.editTextRepeatFlashFor).setVisibility(View.GONE);
                findViewById(R.id.imageViewIconFlashFor).setVisibility(View.GONE);
                findViewById(R.id.textViewFlashLength).setVisibility(View.GONE);
                findViewById(R.id.editTextFlashLength).setVisibility(View.GONE);
                findViewById(R.id.textViewFlashLengthMsec).setVisibility(View.GONE);
                break;


            case 1:
                findViewById(R.id.textViewFlashDelay).setVisibility(View.VISIBLE);
                findViewById(R.id.editTextFlashDelay).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewFlashDelaySec).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewFlashDurationCount).setVisibility(View.VISIBLE);
                findViewById(R.id.seekBarFlashNumber).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewFlashDurationCountTimes).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewRepeatFlashFor).setVisibility(View.GONE);
                findViewById(R.id.textViewRepeatFlashForTImes).setVisibility(View.GONE);
                findViewById(R.id.editTextRepeatFlashFor).setVisibility(View.GONE);
                findViewById(R.id.imageViewIconFlashFor).setVisibility(View.GONE);
                findViewById(R.id.textViewFlashLength).setVisibility(View.VISIBLE);
                findViewById(R.id.editTextFlashLength).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewFlashLengthMsec).setVisibility(View.VISIBLE);
                break;

            case 2:
                // Repeat for
                findViewById(R.id.textViewFlashDelay).setVisibility(View.VISIBLE);
                findViewById(R.id.editTextFlashDelay).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewFlashDelaySec).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewFlashDurationCount).setVisibility(View.VISIBLE);
                findViewById(R.id.seekBarFlashNumber).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewFlashDurationCountTimes).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewRepeatFlashFor).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewRepeatFlashForTImes).setVisibility(View.VISIBLE);
                findViewById(R.id.editTextRepeatFlashFor).setVisibility(View.VISIBLE);
                findViewById(R.id.imageViewIconFlashFor).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewFlashLength).setVisibility(View.VISIBLE);
                findViewById(R.id.editTextFlashLength).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewFlashLengthMsec).setVisibility(View.VISIBLE);
                break;
            case 3:
                findViewById(R.id.textViewFlashDelay).setVisibility(View.VISIBLE);
                findViewById(R.id.editTextFlashDelay).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewFlashDelaySec).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewFlashDurationCount).setVisibility(View.VISIBLE);
                findViewById(R.id.seekBarFlashNumber).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewFlashDurationCountTimes).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewRepeatFlashFor).setVisibility(View.GONE);
                findViewById(R.id.textViewRepeatFlashForTImes).setVisibility(View.GONE);
                findViewById(R.id.editTextRepeatFlashFor).setVisibility(View.GONE);
                findViewById(R.id.imageViewIconFlashFor).setVisibility(View.GONE);
                findViewById(R.id.textViewFlashLength).setVisibility(View.VISIBLE);
                findViewById(R.id.editTextFlashLength).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewFlashLengthMsec).setVisibility(View.VISIBLE);
                break;

        }
    }

    final void setupPlaceholder() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The setup below follows one order: layout and tabs, then the object, then the icon and
        // colour, then the fields. Most widgets get their value before their listener, followed by
        // an explicit call to the matching update method.
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard closed when the screen opens, even though edit texts take focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_app_settings);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Sent on every creation, with no extras, to receivers inside this process, before any
        // data is read.
        Intent data = new Intent("remindLatency");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(data);

        //register tabs
        TabHost host = (TabHost) findViewById(R.id.tabHost);
        // A TabHost found in a layout must have setup() called before tabs are added.
        host.setup();

        //Tab 1
        TabHost.TabSpec spec = host.newTabSpec("tabBasics");
        spec.setContent(R.id.scrollViewBasics);
        spec.setIndicator(getString(R.string.app_preference_tab_basics));
        host.addTab(spec);

        spec = host.newTabSpec("tabFlash");
        spec.setContent(R.id.scrollViewFlash);
        spec.setIndicator(getString(R.string.app_preference_tab_flash));
        host.addTab(spec);

        spec = host.newTabSpec("tabVibration");
        spec.setContent(R.id.scrollViewVibration);
        spec.setIndicator(getString(R.string.app_preference_tab_vibration));
        host.addTab(spec);

        spec = host.newTabSpec("tabAdvanced");
        spec.setContent(R.id.scrollViewAdvanced);
        spec.setIndicator(getString(R.string.app_preference_tab_advanced));
        host.addTab(spec);

        // Makes every tab title opaque white. It relies on each default indicator having a
        // TextView with the android.R.id.title id.
        for (int i = 0; i < host.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) host.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.parseColor("#FFFFFFFF"));
        }

        //get data
        app = (Application) UserPreferences.getInstance().getTransientObj(getIntent().getStringExtra("app"));
        // If the transient lookup yields null, this line throws and the screen fails to open.
        final String packageName = app.getmPackageName();
        isNew = getIntent().getBooleanExtra("isNew", false);
        PackageManager pm = getPackageManager();


        //app icon department

        if (app instanceof ApplicationCallMissed) {
            // The cast to BitmapDrawable below has no check in this branch. resizeDrawable must
            // return a bitmap drawable here.
            Drawable icon = ((ApplicationCallMissed) app).getIcon(this);
            Drawable newicon = DisplayUtils.resizeDrawable(getBaseContext(), icon, 32, 32);


            getSupportActionBar().setIcon(newicon);
            palette = Palette.generate(((BitmapDrawable) newicon).getBitmap());

            getSupportActionBar().setTitle(app.getmAppName());
        } else if (app instanceof ApplicationCallCustom) {


            // Unlike the other branches, this one checks for a null drawable or bitmap. When
            // either is missing, no icon is set and palette stays null.
            Drawable icon = ((ApplicationCallCustom) app).getIcon(this);
            Drawable newicon = DisplayUtils.resizeDrawable(getBaseContext(), icon, 32, 32);

            if (newicon != null) {
                Bitmap bm = ((BitmapDrawable) newicon).getBitmap();
                if (bm != null) {
                    getSupportActionBar().setIcon(newicon);
                    palette = Palette.generate(bm);
                }
            }

            getSupportActionBar().setTitle(app.getmAppName());

        } else {
            // For an installed package, the icon and label come from PackageManager.
            // NameNotFoundException leaves the icon unset, palette null and appLabel empty.
            try {

                ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                Drawable icon = pm.getApplicationIcon(appInfo);
                Drawable newicon = DisplayUtils.resizeDrawable(getBaseContext(), icon, 32, 32);
                getSupportActionBar().setIcon(newicon);
                palette = Palette.generate(((BitmapDrawable) newicon).getBitmap());
                appLabel = pm.getApplicationLabel(appInfo).toString();
            } catch (PackageManager.NameNotFoundException e) {
            }
        }


        // A stored non-zero colour wins. Otherwise the palette's vibrant colour is used, falling
        // back to its light vibrant colour and then to white. With neither a stored colour nor a
        // palette, bandColour keeps its field default 0. A stored colour of exactly 0 cannot be
        // told apart from unset.
        if (app.getmBandColour() != 0) {
            bandColour = app.getmBandColour();
        } else if (palette != null) {
            bandColour = palette.getVibrantColor(palette.getLightVibrantColor(Color.WHITE));
        }

        // Must run after bandColour is chosen, because it reads it.
        applyColourTheme();


        ((EditText) findViewById(R.id.editTextRepeatFlashFor)).setText(String.valueOf(app.getRepeat()));
        ((EditText) findViewById(R.id.editTextRepeatVibrationFor)).setText(String.valueOf(app.getVibrateRepeat()));

        EditText userText = (EditText) findViewById(R.id.editTextRemind);
        userText.setText(String.valueOf(app.getmRemindInterval()));
        // The watcher is added after setText, so filling the initial value does not trigger it.
        userText.addTextChangedListener(new RemindTextWatcher(this));


        setupPlaceholder();

        Spinner vibrationMode = (Spinner) findViewById(R.id.spinnerVibrationMode);
        // The selection is set before the listener is attached. The explicit update call then sets
        // field visibility at once.
        vibrationMode.setSelection(app.getVibrateMode());
        vibrationMode.setOnItemSelectedListener(new AppSettingsVibrationSpinnerListener(this));
        updateVibrationFields();

        Spinner flashMode = (Spinner) findViewById(R.id.spinnerFlashMode);
        flashMode.setSelection(app.getFlashMode());
        flashMode.setOnItemSelectedListener(new AppSettingsFlashSpinnerListener(this));
        updateFlashFields();

        SeekBar flashCountBar = (SeekBar) findViewById(R.id.seekBarFlashNumber);
        // The listener is attached before setProgress, so it sees the initial value when that
        // differs from the bar's current progress. The explicit label call covers the case where
        // the progress does not change.
        flashCountBar.setOnSeekBarChangeListener(new FlashCountSeekBarListener(this));
        flashCountBar.setProgress(app.getFlashNumber());
        setFlashCountText(app.getFlashNumber());

        ((EditText) findViewById(R.id.editTextFlashLength)).setText(String.valueOf(app.getFlashLength()));
        ((EditText) findViewById(R.id.editTextFlashDelay)).setText(String.valueOf(app.getFlashDelay()));
        Switch flashAtStart = ((Switch) findViewById(R.id.switchFirstFlash));
        flashAtStart.setChecked(app.isFlashFirst());


        //vibration
        SeekBar vibrationCountBar = (SeekBar) findViewById(R.id.seekBarVibrationNumber);
        // The same order as for the flash bar: listener, progress, then an explicit label update.
        vibrationCountBar.setOnSeekBarChangeListener(new VibrationSeekBarListener(this));
        vibrationCountBar.setProgress(app.getVibrateNumber());
        setVibrationCountText(app.getVibrateNumber());

        ((EditText) findViewById(R.id.editTextVibrationLength)).setText(String.valueOf(app.getVibrateLength()));
        ((EditText) findViewById(R.id.editTextVibrationDelay)).setText(String.valueOf(app.getVibrateDelay()));
        ((Switch) findViewById(R.id.switchDisabled)).setChecked(app.isDisabled());

        EditText userTextIgnoreRepeatedNotificationTime = (EditText) findViewById(R.id.editTextIgnoreRepeatedNotificationTime);
        // A stored time of 0 shows as "0", which saveSettings reads back as the feature being off.
        userTextIgnoreRepeatedNotificationTime.setText(String.valueOf(app.getIgnoreRepeatedNotificationTime()));


        ((EditText) findViewById(R.id.editTextInitialDelay)).setText(String.valueOf(app.getInitialDelay()));
        Switch remindSwitch = ((Switch) findViewById(R.id.switchRemindAlways));
        remindSwitch.setChecked(app.ismRemindAlways());
        // The listener is attached after setChecked, so restoring the state does not fire it.
        // updateTimeFieldsEnabled then applies that state.
        remindSwitch.setOnCheckedChangeListener(new AppSettingsCheckListener(this));
        updateTimeFieldsEnabled();

        // The fields always show 24-hour "HH:mm" text, for example "14:30", whatever the locale
        // setting. is24Format is only handed to the click listeners.
        boolean is24Format = DateFormat.is24HourFormat(this);
        java.text.DateFormat formatter = new SimpleDateFormat("HH:mm");

        ((EditText) findViewById(R.id.startTimeTextField)).setText(formatter.format(app.getmStartPeriod()));
        ((EditText) findViewById(R.id.endTimeTextField)).setText(formatter.format(app.getmEndPeriod()));
        findViewById(R.id.startTimeTextField).setOnClickListener(
                new StartTimeClickListener(this, formatter, is24Format)
        );

        findViewById(R.id.endTimeTextField).setOnClickListener(
                new EndTimeClickListener(this, formatter, is24Format)
        );
        ((Switch) findViewById(R.id.switchIgnoreRingMode)).setChecked(app.isIgnoreRingMode());
        ((Switch) findViewById(R.id.switchIgnoreVibrateMode)).setChecked(app.isIgnoreVibrateMode());
        ((Switch) findViewById(R.id.switchIgnoreSilenceMode)).setChecked(app.isIgnoreSilenceMode());

        // The same pattern for both filter switches: restore the state, attach the listener, then
        // apply the enabled state directly. A null word list leaves the layout's own text.
        Switch filterIn = ((Switch) findViewById(R.id.switchFilterContentInclusive));
        filterIn.setChecked(app.isFilterContentInclusive());
        filterIn.setOnCheckedChangeListener(new AppSettingsSwitchListener(this));
        updateFilterInclusiveState();
        if (app.getFilterContentInclusiveWords() != null) {
            ((EditText) findViewById(R.id.editTextFilterContentInclusive)).setText(app.getFilterContentInclusiveWords());
        }

        Switch filterOut = ((Switch) findViewById(R.id.switchFilterContentExclusive));
        filterOut.setChecked(app.isFilterContentExclusive());
        filterOut.setOnCheckedChangeListener(new AppSettingsToggleListener(this));
        updateFilterExclusiveState();
        if (app.getFilterContentExclusiveWords() != null) {
            ((EditText) findViewById(R.id.editTextFilterContentExclusive)).setText(app.getFilterContentExclusiveWords());
        }

        // The wrapper visibility is applied here, before the two dependent switches below are
        // restored.
        Switch notificationSwitch = ((Switch) findViewById(R.id.switchIgnoreAllNotificationScreenUnlockedForce));
        notificationSwitch.setChecked(app.isIgnoreNotificationsScreenForce());
        notificationSwitch.setOnCheckedChangeListener(new UnlockedForceSwitchListener(this));
        toggleUnlockedWrapper();

        ((Switch) findViewById(R.id.switchIgnoreAllNotificationScreenUnlocked)).setChecked(app.isIgnoreNotificationsScreenUnlocked());
        ((Switch) findViewById(R.id.switchIgnoreAllNotificationScreenOn)).setChecked(app.isIgnoreNotificationsScreenOn());

        // Only an ApplicationCustom shows the contact name row. Every other type hides it and
        // shows the multiple-instance hint instead.
        if (!(app instanceof ApplicationCustom)) {
            ((RelativeLayout) findViewById(R.id.relativeContactName)).setVisibility(View.GONE);
            findViewById(R.id.textViewMultipleInstanceHint).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.textViewMultipleInstanceHint).setVisibility(View.GONE);
        }

        // The checked state is restored before the listener is attached, and
        // toggleContactNameField below applies it.
        Switch contactName = ((Switch) findViewById(R.id.switchContactName));
        contactName.setChecked(app.isContactNameFilter());
        contactName.setOnCheckedChangeListener(new ContactNameListener(this));

        ((EditText) findViewById(R.id.editTextContactName)).setText(String.valueOf(app.getContactName()));
        ((EditText) findViewById(R.id.editTextContactName)).setOnFocusChangeListener(new ContactNameFocusListener(this));

        // Enables the name field to match the restored switch, since the listener was attached
        // after setChecked.
        toggleContactNameField();

        // For an ApplicationCall, the title set from getmAppName, or none, stays in place.
        if (!(app instanceof ApplicationCall)) {
            updateTitle();
        }


        // The test row and colour row use the listeners built with the activity.
        findViewById(R.id.relativeTest).setOnClickListener(testClickListener);
        findViewById(R.id.relativeColor).setOnClickListener(colorClickListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the menu that holds the test action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_app, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks whether to save. super is not called for this key, so the screen stays open
        // until a dialog button decides.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.alert_save_settings))
                    .setPositiveButton(getString(R.string.yes), new AppSettingsExitListener(this))
                    .setOnKeyListener(new BackKeyListener(this))
                    .setNegativeButton(getString(R.string.no), new DismissAndFinishListener(this))
                    .show();
            // Each back press opens a new dialog. What Yes and No do is handled by their listener
            // classes.
            return false;


        }


        // Every other key gets the default handling.
        return super.onKeyDown(keyCode, event);


    }

    /**
     * Returns true for the two items handled here and hands any other item to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_app_test:
                sendTestNotification();
                break;
            // The up arrow saves straight away, without the confirmation dialog used for the back
            // key. If saving fails, the screen stays open.
            case android.R.id.home:
                saveSettings();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }


        return true;
    }

}
