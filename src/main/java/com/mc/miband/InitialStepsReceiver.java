package com.mc.miband;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mc.miband.model.UserPreferences;

/**
 * Takes the step count from a steps broadcast's value extra as the wake-up's starting count. It
 * does this at most once each time the service sets its pending flag.
 */
class InitialStepsReceiver extends BroadcastReceiver {
    final MiBandCommunicationService service;

    InitialStepsReceiver(MiBandCommunicationService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The first steps reading after the wake-up started is the count to pass.
        if (service.wakeUpStepsPending) {
            service.wakeUpStepsPending = false;
            // The flag is cleared first, so later readings do not overwrite the starting count. A
            // missing value is stored as 0.
            UserPreferences.getInstance().setWakeUpInitialSteps(intent.getIntExtra("value", 0));
        }
    }
}
