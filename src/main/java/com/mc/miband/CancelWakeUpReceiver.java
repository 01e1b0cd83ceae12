/*
 * Switches the wake-up off. It clears the preference, cancels the scheduled wake-up, and then
 * writes the preferences to prefs.json in the app's private storage.
 */
package com.mc.miband;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mc.miband.model.UserPreferences;
import com.mc.miband.ui.WakeUpActivity;

class CancelWakeUpReceiver extends BroadcastReceiver {
    final MiBandCommunicationService service;

    CancelWakeUpReceiver(MiBandCommunicationService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UserPreferences.getInstance().setWakeUpEnabled(false);
        WakeUpActivity.cancelWakeUp(context);
        try {
            // If the file cannot be opened, only the stack trace is printed. The preference change
            // and the cancel above are not undone.
            UserPreferences.getInstance().savePreferences(context.openFileOutput("prefs.json", Context.MODE_PRIVATE));
        } catch (java.io.FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
