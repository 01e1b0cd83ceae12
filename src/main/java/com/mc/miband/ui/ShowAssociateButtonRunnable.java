package com.mc.miband.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mc.miband.R;

/**
 * Reveals the manual-association button and its hint. It touches views, so it must run on the UI
 * thread.
 */
class ShowAssociateButtonRunnable implements Runnable {

    private final SearchingActivity activity;

    ShowAssociateButtonRunnable(SearchingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Button associate_button = (Button) activity.findViewById(R.id.buttonAssociateManual);
        associate_button.setVisibility(View.VISIBLE);

        TextView helpAsoociate = (TextView) activity.findViewById(R.id.textViewDeviceNotFoundAlert);
        helpAsoociate.setVisibility(View.VISIBLE);
    }
}
