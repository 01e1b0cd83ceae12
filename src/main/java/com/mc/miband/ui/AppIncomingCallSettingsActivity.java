/*
 * Edits the incoming-call notification entry. onCreate picks a fresh ApplicationCallIncoming or
 * the one held by UserPreferences, and fills the switches, time fields, repeat field and vibration
 * spinner from it. It derives a theme colour from the stored band colour or the icon's palette.
 * Listener objects created with this activity call back into the package-private update methods
 * and saveSettings, which share the bandColour and appSettings fields. Saving copies the widget
 * state into appSettings and writes the whole preference set to prefs.json; the test menu item
 * sends a one-off notification without saving.
 */
package com.mc.miband.ui;

import android.app.AlertDialog;
import android.content.Intent;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;

import com.mc.miband.DisplayUtils;
import com.mc.miband.R;
import com.mc.miband.model.Application;
import com.mc.miband.model.ApplicationCallIncoming;
import com.mc.miband.model.UserPreferences;

import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppIncomingCallSettingsActivity extends ActionBarActivity {

    /**
     * Simple class name, used as the log tag in saveSettings.
     */
    private final String tag = getClass().getSimpleName();

    /**
     * Colour shown in the preview and used by test and save; a stored 0 counts as unset, as
     * onCreate shows.
     */
    int bandColour;
    /**
     * Always 24-hour HH:mm, whatever the device setting; the is24HourFormat flag only goes to the
     * time-pick listeners.
     */
    final DateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Holds an ApplicationCallIncoming in both onCreate branches, which the icon lookup relies on
     * when it casts.
     */
    Application appSettings;
    private Palette palette;

    /**
     * Built when the activity object is created, before onCreate; it is only attached to the
     * preview view at the end of onCreate.
     */
    private View.OnClickListener colorClickListener = new ShowChoiceClickListener(this);

    /**
     * Only spinner position 2 shows the "vibrate for" row; positions 0, 1 and 3 hide it, and any
     * other position leaves it unchanged.
     */
    final void updateVibrationVisibility() {
        switch (getVibrationModePosition()) {
            case 0:
                findViewById(R.id.relativeVibrationFor).setVisibility(View.GONE);
                break;
            case 1:
                findViewById(R.id.relativeVibrationFor).setVisibility(View.GONE);
                break;
            case 2:
                findViewById(R.id.relativeVibrationFor).setVisibility(View.VISIBLE);
                break;
            case 3:
                findViewById(R.id.relativeVibrationFor).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Builds a throwaway Application named "Test" whose package name is "test" plus the epoch
     * millis, so each test gets its own name. It uses the current colour and spinner mode, flashes
     * once for 2000 ms and vibrates once for 900 ms with no delays. It is sent asynchronously.
     */
    private void sendTestNotification() {
        Application app = new Application();
        app.setmPackageName("test" + new Date().getTime());
        app.setmAppName("Test");
        app.setmRemindInterval(0, true);
        app.setmBandColour(bandColour);
        app.setFlashMode(Application.MODE_FIRST_ONLY);
        app.setFlashNumber(1);
        app.setFlashLength(2000, true);
        app.setFlashDelay(0, true);
        app.setRepeat(1);
        app.setVibrateMode(getVibrationModePosition());
        app.setVibrateLength(900, true);
        app.setVibrateDelay(0, true);
        app.setVibrateNumber(1);
        app.setInitialDelay(0);
        app.setVibrateRepeat(1);

        Intent intent = new Intent("notifyBand");
        intent.putExtra("app", app);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    /**
     * Copies every switch, the spinner and the repeat field into appSettings, forcing flash mode
     * MODE_ALWAYS and remind interval 0 whatever was stored. It then saves all preferences
     * privately, returns result 10002 and finishes. If the file cannot be opened, the exception is
     * only logged, and the activity stays open with appSettings already changed in memory.
     */
    final void saveSettings() {
        try {
            boolean remindAlways = ((Switch) findViewById(R.id.switchRemindAlways)).isChecked();
            boolean isDisabled = ((Switch)findViewById(R.id.switchDisabled)).isChecked();
            boolean ignoreSilenceMode = ((Switch)findViewById(R.id.switchIgnoreSilenceMode)).isChecked();
            boolean ignoreVibrateMode = ((Switch)findViewById(R.id.switchIgnoreVibrateMode)).isChecked();
            boolean ignoreRingMode = ((Switch)findViewById(R.id.switchIgnoreRingMode)).isChecked();

            // Empty or non-numeric text keeps the default; for example, "" or "abc" gives 10 while
            // "3" gives 3.
            int repeatVibrateFor = 10;
            try {
                repeatVibrateFor = Integer.parseInt(((EditText) findViewById(R.id.editTextRepeatVibrationFor)).getText().toString());
            } catch (Exception e) {

            }

            UserPreferences prefs = UserPreferences.getInstance();
            appSettings.setmRemindAlways(remindAlways);
            appSettings.setmRemindInterval(0, true);
            appSettings.setmBandColour(bandColour);
            appSettings.setDisabled(isDisabled);
            appSettings.setVibrateMode(getVibrationModePosition());
            appSettings.setFlashMode(Application.MODE_ALWAYS);
            appSettings.setIgnoreRingMode(ignoreRingMode);
            appSettings.setIgnoreVibrateMode(ignoreVibrateMode);
            appSettings.setIgnoreSilenceMode(ignoreSilenceMode);
            appSettings.setVibrateRepeat(repeatVibrateFor);

            prefs.savePreferences(openFileOutput("prefs.json", MODE_PRIVATE));
            setResult(10002, new Intent("10002"));
            finish();
        } catch (NumberFormatException | FileNotFoundException e) {
            Log.e(tag, e.toString());
        }
    }

    /**
     * Draws the band colour as a 50 dp circle into the preview, then tints the toolbar, status bar
     * and section icon backgrounds with a toned-down version of it.
     */
    final void updateColorPreview() {
        ImageView preview = (ImageView) findViewById(R.id.colorLEDPreview);
        preview.setBackgroundColor(Color.TRANSPARENT);

        float[] hsv = new float[3];
        hsv[0] = 0;
        hsv[1] = 0;
        hsv[2] = 1;
        Paint paint = new Paint();
        // colorToHSV overwrites all three preset components.
        Color.colorToHSV(bandColour, hsv);
        paint.setColor(Color.HSVToColor(hsv));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        Bitmap bitmap = Bitmap.createBitmap(DisplayUtils.dpToPx(this, 50), DisplayUtils.dpToPx(this, 50), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(DisplayUtils.dpToPx(this, 25), DisplayUtils.dpToPx(this, 25),
                DisplayUtils.dpToPx(this, 25), paint);
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        preview.setImageDrawable(drawable);

        // If either saturation or value is above 0.85, both are set to 0.85. Bright yellow (60, 1,
        // 1) becomes (60, 0.85, 0.85), and (200, 0.9, 0.3) is raised to (200, 0.85, 0.85).
        if (hsv[1] > 0.85f || hsv[2] > 0.85f) {
            hsv[1] = 0.85f;
            hsv[2] = 0.85f;
        }

        int color = Color.HSVToColor(hsv);
        // The status bar colour is set by reflection on API 21 and up; any exception leaves it
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Window window = getWindow();
                window.setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                Method m = window.getClass().getMethod("setStatusBarColor", int.class);
                m.invoke(window, color);
            } catch (Exception e){

            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(color);

        ((ImageView)findViewById(R.id.imageViewIconBack1)).setBackgroundColor(color);
        ((ImageView)findViewById(R.id.imageViewIconBack2)).setBackgroundColor(color);
        ((ImageView)findViewById(R.id.imageViewIconBack4)).setBackgroundColor(color);
        ((ImageView)findViewById(R.id.imageViewIconBack5)).setBackgroundColor(color);
        ((ImageView)findViewById(R.id.imageViewIconBack16)).setBackgroundColor(color);
        ((ImageView)findViewById(R.id.imageViewIconBack27)).setBackgroundColor(color);
        ((ImageView)findViewById(R.id.imageViewIconBack17)).setBackgroundColor(color);
        ((ImageView)findViewById(R.id.imageViewIconBack14)).setBackgroundColor(color);
        ((ImageView)findViewById(R.id.imageViewIconBack9)).setBackgroundColor(color);

    }

    /**
     * Start and end times are editable only while remind-always is off.
     */
    final void updateTimeFieldsEnabled() {
        Switch remindAlways = (Switch) findViewById(R.id.switchRemindAlways);
        EditText timeStart = (EditText) findViewById(R.id.startTimeTextField);
        EditText timeEnd = (EditText) findViewById(R.id.endTimeTextField);

        if (remindAlways.isChecked()) {
            timeStart.setEnabled(false);
            timeEnd.setEnabled(false);
        } else {
            timeStart.setEnabled(true);
            timeEnd.setEnabled(true);
        }

    }

    /**
     * The spinner position is used directly as the vibrate mode, and onCreate does the reverse, so
     * the spinner's entry order must match the mode numbering.
     */
    private int getVibrationModePosition() {
        Spinner vibrationModeSpinner = (Spinner) findViewById(R.id.spinnerVibrationMode);
        int vibrateMode = vibrationModeSpinner.getSelectedItemPosition();
        return vibrateMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        Intent intent = getIntent();
        String pkg = intent.getStringExtra("packageName");
        setContentView(R.layout.activity_app_incomingcall_settings);
        Toolbar appToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(appToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The existing entry is the shared instance from UserPreferences, so edits change it in
        // memory before any save.
        if (getIntent().getBooleanExtra("isNew", false)) {
            appSettings = new ApplicationCallIncoming(this);
        } else {
            appSettings = UserPreferences.getInstance().getAppCallIncoming();
        }

        // Palette.generate needs the bitmap, so resizeDrawable must return a BitmapDrawable here
        // or the cast fails.
        Drawable icon = ((ApplicationCallIncoming) appSettings).getIcon(this);
        Drawable scaledIcon = DisplayUtils.resizeDrawable(getBaseContext(), icon, 32, 32);
        getSupportActionBar().setIcon(scaledIcon);
        palette = Palette.generate(((BitmapDrawable) scaledIcon).getBitmap());


        Switch remindAlways = (Switch) findViewById(R.id.switchRemindAlways);
        remindAlways.setChecked(appSettings.ismRemindAlways());
        remindAlways.setOnClickListener(new IncomingCallClickListener(this));

        updateTimeFieldsEnabled();
        getSupportActionBar().setTitle(appSettings.getmAppName());

        // A non-zero stored colour wins; otherwise the icon's vibrant colour is used, falling back
        // to light vibrant and then white.
        bandColour = appSettings.getmBandColour() != 0 ? appSettings.getmBandColour() : palette.getVibrantColor(palette.getLightVibrantColor(Color.WHITE));
        updateColorPreview();

        new android.text.format.DateFormat();
        boolean in24HourFormat = android.text.format.DateFormat.is24HourFormat(this);

        EditText timeStart = (EditText) findViewById(R.id.startTimeTextField);
        timeStart.setText(timeFormat.format(appSettings.getmStartPeriod()));

        EditText timeEnd = (EditText) findViewById(R.id.endTimeTextField);
        timeEnd.setText(timeFormat.format(appSettings.getmEndPeriod()));

        final View startTimeTextField = findViewById(R.id.startTimeTextField);
        startTimeTextField.setOnClickListener(new CallStartTimeClickListener(this, in24HourFormat));
        final View endTimeTextField = findViewById(R.id.endTimeTextField);
        endTimeTextField.setOnClickListener(new CallEndTimeClickListener(this, in24HourFormat));

        Switch disabled = (Switch) findViewById(R.id.switchDisabled);
        disabled.setChecked(appSettings.isDisabled());

        EditText repeatVibrateEditText = (EditText) findViewById(R.id.editTextRepeatVibrationFor);
        repeatVibrateEditText.setText(String.valueOf(appSettings.getVibrateRepeat()));

        Spinner vibrationModeSpinner = (Spinner) findViewById(R.id.spinnerVibrationMode);
        vibrationModeSpinner.setSelection(appSettings.getVibrateMode());
        vibrationModeSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this));
        // Runs after setSelection so the row visibility matches the loaded mode.
        updateVibrationVisibility();

        Switch ignoreRingMode = (Switch) findViewById(R.id.switchIgnoreRingMode);
        ignoreRingMode.setChecked(appSettings.isIgnoreRingMode());
        Switch ignoreVibrateMode = (Switch) findViewById(R.id.switchIgnoreVibrateMode);
        ignoreVibrateMode.setChecked(appSettings.isIgnoreVibrateMode());
        Switch ignoreSilenceMode = (Switch) findViewById(R.id.switchIgnoreSilenceMode);
        ignoreSilenceMode.setChecked(appSettings.isIgnoreSilenceMode());

        View colorLEDPreview = findViewById(R.id.colorLEDPreview);
        colorLEDPreview.setOnClickListener(colorClickListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_app, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // The back key never reaches the default handler; a dialog asks whether to save, and its
        // listeners decide what follows.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.alert_save_settings))
                    .setPositiveButton(getString(R.string.yes), new SaveAndFinishListener(this))
                    .setOnKeyListener(new BackKeyListener(this))
                    .setNegativeButton(getString(R.string.no), new DismissAndFinishListener(this))
                    .show();

        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            // Tests the current colour and vibration choice without touching the saved settings.
            case R.id.action_app_test:
                sendTestNotification();
                break;

            // The up arrow saves and finishes; if saving fails, the activity stays open.
            case android.R.id.home:
                saveSettings();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

}
