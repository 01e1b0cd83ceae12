/*
 * Any button of the battery dialog sends a local batteryStat broadcast with no extras. Which
 * button was pressed is ignored.
 */
package com.mc.miband.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

class BatteryDialogListener implements DialogInterface.OnClickListener {

    final MiOverviewActivity activity;

    BatteryDialogListener(MiOverviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("batteryStat"));
    }
}
