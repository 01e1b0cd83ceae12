/*
 * Handles MainActivity's broadcasts by action. Battery and step readings are stored on the
 * activity, UI actions are forwarded to postUiUpdate, and a custom contact app is added and opened
 * for editing. Preference events save or reload the preferences or show the upgrade dialog. Each
 * action has its own independent check.
 */
package com.mc.miband.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.mc.miband.model.ApplicationCustom;
import com.mc.miband.model.UserPreferences;

class SettingsBroadcastReceiver extends BroadcastReceiver {

    final private MainActivity activity;


    SettingsBroadcastReceiver(MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mc.miband.batteryStat".equals(action)) {
            // A missing value reads as 0, which UiUpdateRunnable draws as the no-battery icon.
            int battery = intent.getIntExtra("value",0);
            activity.miBand.setBattery(battery);
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(activity.getApplicationContext());
            // The refresh is sent as a new local broadcast rather than posted directly, so it
            // reaches postUiUpdate only through a receiver registered for that action, such as the
            // branch below.
            lbm.sendBroadcast(new Intent("com.mc.miband.UIrefreshBattery"));
        }

        if ("com.mc.miband.stepsRead".equals(action)) {
            int steps = intent.getIntExtra("value",0);
            activity.miBand.setSteps(steps);
        }

        if ("com.mc.miband.UIrefreshBattery".equals(action)) {
            activity.postUiUpdate("com.mc.miband.UIrefreshBattery");
        }

        if ("10007".equals(action)) {
            activity.postUiUpdate("10007");
        }


        if ("10001".equals(action)) {
            activity.postUiUpdate("10001");
        }

        if ("com.mc.miband.addCustomContactApp".equals(action)) {


            String packageName = intent.getStringExtra("packageName");

            // Null or empty package names are ignored; otherwise the app is added to the in-memory
            // preferences before its settings screen opens with isNew set and request code 10001.
            if (packageName != null && !packageName.equals("")) {

                ApplicationCustom app = new ApplicationCustom(packageName);
                activity.userPreferences.addAppCustom(app);


                Intent i = new Intent(activity.getApplicationContext(), AppSettingsActivity.class);
                i.putExtra("isNew", true);
                i.putExtra("app", UserPreferences.getInstance().setTransientObj(app));

                activity.startActivityForResult(i, 10001, null);
            }
        }

        if ("READ_XIAOMI_USERDATA_OK".equals(action)) {

            activity.userPreferences.savePreferences(activity.openPrefsOutputStream());

        }
        if ("UPDATE_USERPREFERENCES".equals(action)) {

            // Re-reads the singleton so the activity's field follows a replaced preferences
            // instance.
            activity.userPreferences = UserPreferences.getInstance();
        }
        if ("READ_FIRMWARE_OK".equals(action)) {
            activity.showUpgradeDialog();
        }

    }
}
