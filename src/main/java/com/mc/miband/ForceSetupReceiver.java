/*
 * Sets the band up again on request. It reconnects, initializes and, if the intent asks for it,
 * syncs the band's clock.
 */
package com.mc.miband;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ForceSetupReceiver extends BroadcastReceiver {
    final MiBandCommunicationService service;

    ForceSetupReceiver(MiBandCommunicationService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // checkConnected 1 asks for a setup only when the band is not connected.
        if (intent.getIntExtra("checkConnected", 0) == 1 && service.band.isConnected()) {
            return;
        }
        try {
            // A failed reconnect is only printed. initialize() still runs afterwards.
            service.band.reconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        service.band.initialize();
        // The clock is synced only when the extra is exactly 1. It is absent by default.
        if (intent.getIntExtra("forceUpdateDateTime", 0) == 1) {
            service.band.syncTime();
        }
    }
}
