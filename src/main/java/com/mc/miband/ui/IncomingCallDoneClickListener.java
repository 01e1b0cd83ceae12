/*
 * Saves the incoming-call settings screen. It copies the check boxes and the picked LED colour
 * onto the screen's entry and stores it as the incoming-call application of the singleton. It then
 * writes prefs.json and finishes with 10002, which MessageRunnable matches to reload the call
 * list.
 */
package com.mc.miband.ui;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.mc.miband.R;
import com.mc.miband.model.Application;
import com.mc.miband.model.ApplicationCallIncoming;
import com.mc.miband.model.UserPreferences;

import java.io.FileNotFoundException;

class IncomingCallDoneClickListener implements View.OnClickListener {

    final IncomingCallPreferenceActivity activity;

    IncomingCallDoneClickListener(IncomingCallPreferenceActivity activity) {
        this.activity = activity;
    }

    /**
     * Writes the screen's fields into the incoming-call entry, saves the preferences and answers
     * 10002.
     */
    @Override
    public void onClick(View v) {
        Application app = activity.app;
        UserPreferences prefs = UserPreferences.getInstance();
        app.setmRemindAlways(((CheckBox) activity.findViewById(R.id.remindAlwaysCheckBox)).isChecked());
        app.setDisabled(((CheckBox) activity.findViewById(R.id.disabledCheckBox)).isChecked());
        // A checked box forces MODE_NEVER. Unchecking it restores MODE_ALWAYS only when the mode
        // was MODE_NEVER, so any other mode the entry already had survives.
        if (((CheckBox) activity.findViewById(R.id.disableVibrateCheckBox)).isChecked()) {
            app.setVibrateMode(Application.MODE_NEVER);
        } else if (app.getVibrateMode() == Application.MODE_NEVER) {
            app.setVibrateMode(Application.MODE_ALWAYS);
        }
        app.setmBandColour(activity.bandColour);
        // The cast requires the screen to have been given an ApplicationCallIncoming; any other
        // Application would throw here.
        prefs.setAppCallIncoming((ApplicationCallIncoming) app);
        try {
            // If opening fails, the trace is only printed; the entry stays changed in memory and
            // the screen still closes.
            prefs.savePreferences(activity.openFileOutput("prefs.json", Context.MODE_PRIVATE));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        activity.setResult(10002);
        activity.finish();
    }
}
