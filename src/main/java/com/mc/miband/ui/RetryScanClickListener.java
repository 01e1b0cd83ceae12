/*
 * Posts a RetryScanRunnable to the Mi Fit search screen's handler, so the retry runs later on that
 * handler's thread and not inside the click.
 */
package com.mc.miband.ui;

import android.view.View;

class RetryScanClickListener implements View.OnClickListener {

    final SearchingMiFitActivity activity;

    RetryScanClickListener(SearchingMiFitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.handler.post(new RetryScanRunnable(activity));
    }
}
