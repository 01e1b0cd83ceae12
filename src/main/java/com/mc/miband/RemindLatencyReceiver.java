/*
 * Each broadcast this receives asks the band for a low-latency connection. The intent is ignored.
 */
package com.mc.miband;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RemindLatencyReceiver extends BroadcastReceiver {
    final MiBandCommunicationService service;

    RemindLatencyReceiver(MiBandCommunicationService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.band.requestLowLatency();
    }
}
