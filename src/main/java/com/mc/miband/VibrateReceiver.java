/*
 * Asks the service to vibrate the band for the duration in the intent.
 */
package com.mc.miband;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class VibrateReceiver extends BroadcastReceiver {
    final MiBandCommunicationService service;

    VibrateReceiver(MiBandCommunicationService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing duration extra is passed on as 0.
        service.vibrate(intent.getLongExtra("duration", 0));
    }
}
