/*
 * Each broadcast this receives runs one phone-lost step on the service. The intent is ignored.
 */
package com.mc.miband;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PhoneLostTickReceiver extends BroadcastReceiver {
    final MiBandCommunicationService service;

    PhoneLostTickReceiver(MiBandCommunicationService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.phoneLostTick();
    }
}
