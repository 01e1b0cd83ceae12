/*
 * Any broadcast this receives cancels the phone-lost handling on the service. The intent is
 * ignored.
 */
package com.mc.miband;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PhoneLostCancelReceiver extends BroadcastReceiver {
    final MiBandCommunicationService service;

    PhoneLostCancelReceiver(MiBandCommunicationService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.phoneLostCancel();
    }
}
