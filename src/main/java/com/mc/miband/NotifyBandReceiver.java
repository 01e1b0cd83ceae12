/*
 * Passes the Application carried in the "app" extra on to the service's notification path.
 */
package com.mc.miband;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mc.miband.model.Application;

class NotifyBandReceiver extends BroadcastReceiver {
    final MiBandCommunicationService service;

    NotifyBandReceiver(MiBandCommunicationService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra is passed on as null. An extra of any other Serializable type throws
        // ClassCastException here.
        service.sendNotification((Application) intent.getSerializableExtra("app"));
    }
}
