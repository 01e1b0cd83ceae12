/*
 * Builds the plugin result from the edit screen. It reads the LED and vibration checkboxes, the
 * flash and vibration counts, the vibration length and the chosen colour, and packs them into a
 * notification bundle. It adds a readable multi-line blurb, then returns both to the caller with
 * RESULT_OK before finishing.
 */
package com.mc.miband.ui;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import com.mc.miband.R;
import com.mc.miband.extras.NotificationBundles;

class TaskerSaveClickListener implements View.OnClickListener {
    final TaskerActivity activity;
    TaskerSaveClickListener(TaskerActivity ownerInstance) {
        activity = ownerInstance;
    }

    @Override
    public void onClick(View v) {
        CheckBox checkBoxDisableTaskerLED = (CheckBox) activity.findViewById(R.id.checkBoxDisableTaskerLED);
        boolean disableLED = checkBoxDisableTaskerLED.isChecked();

        CheckBox checkBoxDisableTaskerVibration = (CheckBox) activity.findViewById(R.id.checkBoxDisableTaskerVibration);
        boolean disableVibration = checkBoxDisableTaskerVibration.isChecked();

        // A blank or non-numeric count falls back to 1, so an empty flash field gives
        // numberOfFlash = 1. Catching Exception also covers a missing view.
        int numberOfFlash;
        try {
            EditText dialogTextField = (EditText) activity.findViewById(R.id.editTextNumberFlash);
            numberOfFlash = Integer.parseInt(dialogTextField.getText().toString());
        } catch (Exception e) {
            numberOfFlash = 1;
        }

        int numberOfVibrations;
        try {
            EditText dialogTextField = (EditText) activity.findViewById(R.id.editTextNumberVibrations);
            numberOfVibrations = Integer.parseInt(dialogTextField.getText().toString());
        } catch (Exception e) {
            numberOfVibrations = 1;
        }

        SeekBar seekBarVibrationLength = (SeekBar) activity.findViewById(R.id.seekBarVibrationLength);
        // The length is the seek bar's raw progress, with no scaling.
        int vibrationLength = seekBarVibrationLength.getProgress();

        // create the bundle
        final Intent intent = new Intent();
        // The flags are inverted into 0/1: a checked disable box sends 0 and an unchecked one
        // sends 1.
        intent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", NotificationBundles.createNotificationBundle(activity.getApplicationContext(),
                disableLED ? 0 : 1, activity.bandColour, numberOfFlash,
                disableVibration ? 0 : 1, numberOfVibrations, vibrationLength));

        // Takes the three low bytes of the colour, ignoring anything above them. For example,
        // 0xFF3366CC gives red 0x33, green 0x66 and blue 0xCC, which the blurb prints as #3366cc.
        int red = (activity.bandColour >> 16) & 0xFF;
        int green = (activity.bandColour >> 8) & 0xFF;
        int blue = (activity.bandColour >> 0) & 0xFF;

        // Each label defaults to the on text and switches to off when the matching disable box is
        // checked.
        String enabledVibration = activity.getString(R.string.tasker_label_on);
        if (disableVibration) {
            enabledVibration = activity.getString(R.string.tasker_label_off);
        }

        String enabledLED = activity.getString(R.string.tasker_label_on);
        if (disableLED) {
            enabledLED = activity.getString(R.string.tasker_label_off);
        }

        // Blurb
        intent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", activity.getString(R.string.tasker_blurb_vibration) + ": " + enabledVibration + "\n"
                + activity.getString(R.string.tasker_blurb_number_vibration) + ": " + numberOfVibrations + "\n"
                + activity.getString(R.string.tasker_blurb_length_vibration) + ": " + vibrationLength + "\n"
                + activity.getString(R.string.tasker_blurb_led) + ": " + enabledLED + "\n"
                + activity.getString(R.string.tasker_blurb_number_flash) + ": " + numberOfFlash + "\n"
                + activity.getString(R.string.tasker_blurb_color) + ": " + String.format("#%02x%02x%02x", red, green, blue) + "\n"
        );

        // finish delivers this intent to the calling app. Without setResult(RESULT_OK), the edit
        // would come back as cancelled.
        activity.setResult(android.app.Activity.RESULT_OK, intent);
        activity.finish();
    }
}
