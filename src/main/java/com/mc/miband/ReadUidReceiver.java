/*
 * Each broadcast this receives starts a read of the UID on the band. The intent is ignored.
 */
package com.mc.miband;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ReadUidReceiver extends BroadcastReceiver {
    final MiBandCommunicationService service;

    ReadUidReceiver(MiBandCommunicationService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.band.readXiaomiUid();
    }
}
