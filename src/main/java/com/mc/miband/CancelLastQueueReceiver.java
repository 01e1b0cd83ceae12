/*
 * Forwards a cancel request to the band. The intent's force flag is passed along and is false when
 * the extra is absent.
 */
package com.mc.miband;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CancelLastQueueReceiver extends BroadcastReceiver {
    final MiBandCommunicationService service;

    CancelLastQueueReceiver(MiBandCommunicationService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null application cancels whatever batch is current.
        service.band.sendNotification(null, intent.getBooleanExtra("force", false));
    }
}
