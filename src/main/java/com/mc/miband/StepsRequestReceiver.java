/*
 * Requests a step count by reading the band's steps characteristic.
 */
package com.mc.miband;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mc.miband.model.ConnectionException;

class StepsRequestReceiver extends BroadcastReceiver {
    final MiBandCommunicationService service;

    StepsRequestReceiver(MiBandCommunicationService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            service.band.readCharacteristic(service.band.getCharacteristic(BandUuids.STEPS_CHAR));
        } catch (ConnectionException e) {
            e.printStackTrace();
        }
    }
}
