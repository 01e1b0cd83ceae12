/*
 * Runs one phone-lost step when a phone-lost time is set, and cancels the phone-lost alert when it
 * is 0. Any value other than 0, even a negative one, counts as set.
 */
package com.mc.miband;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mc.miband.model.UserPreferences;

class TestReceiver extends BroadcastReceiver {
    final MiBandCommunicationService service;

    TestReceiver(MiBandCommunicationService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (UserPreferences.getInstance().getPhoneLostMinutes() != 0) {
            service.phoneLostTick();
        } else {
            service.phoneLostCancel();
        }
    }
}
