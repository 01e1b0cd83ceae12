/*
 * Shows the manual associate button and the device-not-found text on the searching screen; because
 * it changes views, it has to run on the UI thread.
 */
package com.mc.miband.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mc.miband.R;

class ShowAssociateButtonRunnable implements Runnable {

    private final SearchingActivity activity;

    ShowAssociateButtonRunnable(SearchingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Button associateButton = (Button) activity.findViewById(R.id.buttonAssociateManual);
        associateButton.setVisibility(View.VISIBLE);

        TextView associateHelp = (TextView) activity.findViewById(R.id.textViewDeviceNotFoundAlert);
        associateHelp.setVisibility(View.VISIBLE);
    }
}
