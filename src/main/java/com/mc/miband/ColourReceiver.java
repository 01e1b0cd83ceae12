/*
 * Forwards a colour from a broadcast to the service's setColor.
 */
package com.mc.miband;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ColourReceiver extends BroadcastReceiver {
    final MiBandCommunicationService service;

    ColourReceiver(MiBandCommunicationService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras read as 0. The byte cast keeps only the low 8 bits, so 300 becomes 44.
        service.setColor((byte) intent.getIntExtra("red", 0), (byte) intent.getIntExtra("green", 0),
                (byte) intent.getIntExtra("blue", 0), true);
    }
}
