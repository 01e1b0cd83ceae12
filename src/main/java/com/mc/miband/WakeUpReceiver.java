/*
 * Forwards a broadcast to the service's own receiver only when user preferences are loaded,
 * wake-up is enabled, the intent's value extra (0 if absent) is above the stored initial step
 * count, and the service has a band.
 */
package com.mc.miband;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mc.miband.model.UserPreferences;

class WakeUpReceiver extends BroadcastReceiver {
    final MiBandCommunicationService service;

    WakeUpReceiver(MiBandCommunicationService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ( UserPreferences.getInstance() != null && UserPreferences.getInstance().isWakeUpEnabled()
                && intent.getIntExtra("value", 0) > UserPreferences.getInstance().getWakeUpInitialSteps()
                && service.band != null) {
            service.receiver.onReceive(context, intent);
        }
    }
}
