/*
 * On any broadcast it pings the band with a WAIT_CHAR read through sendAndWait without waiting on
 * a lock. If that fails, it reconnects, pauses 2 s and tries once more, ignoring the second
 * result.
 */
package com.mc.miband;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ServiceReceiver extends BroadcastReceiver {
    final MiBandCommunicationService service;

    ServiceReceiver(MiBandCommunicationService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (service.band != null) {
            boolean result = service.band.sendAndWait(null);
            if (!result) {
                try {
                    service.band.reconnect();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                service.band.sendAndWait(null);
            }
        }
    }
}
