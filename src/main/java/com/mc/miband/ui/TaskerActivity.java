/*
 * Edit screen for an automation plug-in setting. It fills a vibration-length seek bar, LED and
 * vibration checkboxes, two count fields and a colour preview with defaults first. If the
 * launching intent carries a saved bundle under the Locale BUNDLE extra and that bundle is
 * complete, its values replace the defaults. bandColour is shared state: the preview reads it, and
 * the activity is handed to the colour and save click listeners.
 */
package com.mc.miband.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mc.miband.R;
import com.mc.miband.extras.BundleUtils;
import com.mc.miband.extras.NotificationBundles;

/**
 * The automation plug-in's edit screen: the host starts it with EDIT_SETTING (and the bundle it
 * saved before, if any) and gets the bundle and blurb back from TaskerSaveClickListener.
 */
public class TaskerActivity extends ActionBarActivity {

    /**
     * ARGB flash colour; 0xFF0000FF is opaque blue, and only a saved FLASH_COLOR replaces it.
     */
    int bandColour = 0xFF0000FF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasker);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        SeekBar seekBar = (SeekBar) findViewById(R.id.seekBarVibrationLength);
        seekBar.setOnSeekBarChangeListener(new VibrationLengthSeekListener(this));
        // Default length, set after the listener is attached so the change reaches it; a restored
        // VIBRATION_LENGTH overrides it below.
        seekBar.setProgress(500);

        BundleUtils.hasCorruptExtras(getIntent());
        Bundle saved = getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        BundleUtils.clearIfCorrupted(saved);
        // Fields are restored only when hasAllNotificationExtras accepts the bundle; otherwise
        // every field keeps its default.
        if (NotificationBundles.hasAllNotificationExtras(saved)) {
            // Flags are stored as ints and the checkboxes mean "disable", so a stored 1 leaves a
            // box unchecked and any other value, such as 0, checks it.
            bandColour = saved.getInt("com.mc.miband.extra.FLASH_COLOR");
            ((CheckBox) findViewById(R.id.checkBoxDisableTaskerLED)).setChecked(saved.getInt("com.mc.miband.extra.FLASH") != 1);
            ((CheckBox) findViewById(R.id.checkBoxDisableTaskerVibration)).setChecked(saved.getInt("com.mc.miband.extra.VIBRATION") != 1);
            ((EditText) findViewById(R.id.editTextNumberFlash)).setText(String.valueOf(saved.getInt("com.mc.miband.extra.FLASH_COUNT")));
            ((EditText) findViewById(R.id.editTextNumberVibrations)).setText(String.valueOf(saved.getInt("com.mc.miband.extra.VIBRATION_COUNT")));
            seekBar.setProgress(saved.getInt("com.mc.miband.extra.VIBRATION_LENGTH"));
        }

        // Sets the label from the bar's final progress, whether that is the default or the
        // restored value.
        updateVibrationLength(seekBar.getProgress());
        updateColourPreview();
        findViewById(R.id.imageViewTaskerColour).setOnClickListener(new TaskerColorClickListener(this));
        findViewById(R.id.buttonTaskerSave).setOnClickListener(new TaskerSaveClickListener(this));
    }

    final void updateColourPreview() {
        ((ImageView) findViewById(R.id.imageViewTaskerColour)).setImageDrawable(new ColorDrawable(bandColour));
    }

    final void updateVibrationLength(int length) {
        ((TextView) findViewById(R.id.textViewVibrationLength)).setText(length + " ms");
    }
}
