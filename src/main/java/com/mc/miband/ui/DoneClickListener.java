/*
 * Saves the per-app settings screen in one click. It reads the edit texts and check boxes of
 * AppPreferenceActivity, puts them on the Application that the screen edits, and writes the shared
 * UserPreferences singleton to prefs.json. It then finishes with 10001, the code that
 * MessageRunnable matches as text to reload the app list.
 */
package com.mc.miband.ui;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.mc.miband.R;
import com.mc.miband.model.Application;
import com.mc.miband.model.UserPreferences;

import java.io.FileNotFoundException;

class DoneClickListener implements View.OnClickListener {

    final AppPreferenceActivity activity;

    DoneClickListener(AppPreferenceActivity activity) {
        this.activity = activity;
    }

    /**
     * Writes the screen's fields into the app entry, saves the preferences and answers 10001.
     */
    @Override
    public void onClick(View v) {
        Application app = activity.app;
        UserPreferences prefs = UserPreferences.getInstance();
        app.setmRemindInterval(AppPreferenceActivity.number(activity, R.id.editTextRemind, 0), prefs.isCustomValues());
        app.setmRemindAlways(((CheckBox) activity.findViewById(R.id.remindAlwaysCheckBox)).isChecked());
        app.setRepeatUntilRead(((CheckBox) activity.findViewById(R.id.checkBoxRepeatUntilReadNotification)).isChecked());
        app.setRepeat(AppPreferenceActivity.number(activity, R.id.editTextRepeatFor, 10));
        app.setVibrateNumber(AppPreferenceActivity.number(activity, R.id.editTextNumberVibrations, 1));
        app.setVibrateRepeat(AppPreferenceActivity.number(activity, R.id.editTextRepeatVibrationFor, 10));
        app.setVibrateMode(activity.getVibrationMode());
        app.setDisabled(((CheckBox) activity.findViewById(R.id.disabledCheckBox)).isChecked());
        app.setInitialDelay(AppPreferenceActivity.number(activity, R.id.editTextInitialDelay, 0));
        // bandColour is kept on the activity, not in a view, because the colour picker sets it
        // there.
        app.setmBandColour(activity.bandColour);
        // The missed-call entry is the very object that prefs returns, so the setters above
        // already changed it in place. Adding it would also put it into the app list.
        if (app != prefs.getAppCallMissed()) {
            prefs.addOrUpdateAppEntry(app);
        }
        try {
            // MODE_PRIVATE rewrites prefs.json from scratch. If the file cannot be opened, the
            // trace is only printed and the screen still answers and closes, so the edits then
            // live only in memory.
            prefs.savePreferences(activity.openFileOutput("prefs.json", Context.MODE_PRIVATE));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        activity.setResult(10001);
        activity.finish();
    }
}
