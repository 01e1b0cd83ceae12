/*
 * Each broadcast this receives starts the wake-up sequence on the service. The intent is ignored.
 */
package com.mc.miband;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StartWakeUpReceiver extends BroadcastReceiver {
    final MiBandCommunicationService service;

    StartWakeUpReceiver(MiBandCommunicationService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.startWakeUp();
    }
}
