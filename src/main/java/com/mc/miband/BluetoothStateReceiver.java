/*
 * Tracks the Bluetooth adapter's state broadcasts. Turning Bluetooth on connects the band again,
 * and turning it off clears the band's state and drops the connection.
 */
package com.mc.miband;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BluetoothStateReceiver extends BroadcastReceiver {
    final MiBandCommunicationService service;

    BluetoothStateReceiver(MiBandCommunicationService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as ERROR, which matches neither branch. Intermediate states such
        // as turning on or turning off are ignored as well.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_ON) {
            service.band.enableAndConnect();
        } else if (state == BluetoothAdapter.STATE_OFF) {
            service.band.clearState();
            service.band.disconnect();
        }
    }
}
