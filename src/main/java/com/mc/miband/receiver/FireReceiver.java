/*
 * Handles the plug-in host's fire-setting broadcast and ignores any other action. It sanitizes the
 * intent and its nested bundle. When every notification extra is present, it turns six integer
 * extras into an Application named "tasker" and delivers it synchronously as a "notifyBand" local
 * broadcast. No state is kept between broadcasts.
 */
package com.mc.miband.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.mc.miband.extras.BundleUtils;
import com.mc.miband.extras.NotificationBundles;
import com.mc.miband.model.Application;

/**
 * This is the receiver in the plug-in for firing settings.
 */
public final class FireReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        Log.d("MiBandTAG", "FireReceiver - onReceive");

        final String action = intent.getAction();

        if (!"com.twofortyfouram.locale.intent.action.FIRE_SETTING".equals(action))
            return;

        BundleUtils.hasCorruptExtras(intent);

        final Bundle bundle = intent
                .getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");

        BundleUtils.clearIfCorrupted(bundle);

        // Nothing is sent unless hasAllNotificationExtras accepts the bundle, so a partial
        // configuration is ignored silently.
        if (NotificationBundles.hasAllNotificationExtras(bundle)) {
            // Flash and vibration are enabled only by the exact value 1; 0, 2 or any other value
            // maps to mode 0 below.
            final int isFlashEnabled = bundle.getInt("com.mc.miband.extra.FLASH");
            final int flashColor = bundle.getInt("com.mc.miband.extra.FLASH_COLOR");
            final int isVibrationEnabled = bundle.getInt("com.mc.miband.extra.VIBRATION");
            final int vibrationNumber = bundle.getInt("com.mc.miband.extra.VIBRATION_COUNT");
            final int flashNumber = bundle.getInt("com.mc.miband.extra.FLASH_COUNT");
            final int vibrationLength = bundle.getInt("com.mc.miband.extra.VIBRATION_LENGTH");

            final Application taskerApp = new Application("tasker");
            taskerApp.setmAppName("tasker");
            taskerApp.setFlashMode(isFlashEnabled == 1 ? 1 : 0);
            taskerApp.setmBandColour(flashColor);
            taskerApp.setFlashNumber(flashNumber);
            taskerApp.setVibrateMode(isVibrationEnabled == 1 ? 1 : 0);
            taskerApp.setVibrateNumber(vibrationNumber);
            // Repeat and vibration repeat are fixed at 1 and the remind interval at 0, so the
            // plug-in cannot set these.
            taskerApp.setRepeat(1);
            taskerApp.setVibrateRepeat(1);
            taskerApp.setmRemindInterval(0, true);
            taskerApp.setVibrateLength(vibrationLength, false);

            Intent notifyBandIntent = new Intent("notifyBand");
            notifyBandIntent.putExtra("app", taskerApp);
            // Synchronous delivery means the band receivers finish before onReceive returns.
            LocalBroadcastManager.getInstance(context).sendBroadcastSync(notifyBandIntent);

        }
    }
}
