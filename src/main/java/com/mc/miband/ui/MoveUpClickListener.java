/*
 * Moves one custom entry up in its order in UserPreferences. It then sends the "10001" local
 * broadcast, the same one used after a delete. getView hides this arrow for the first custom
 * entry.
 */
package com.mc.miband.ui;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.mc.miband.model.ApplicationCustom;
import com.mc.miband.model.UserPreferences;

class MoveUpClickListener implements View.OnClickListener {
    final ApplicationListAdapter adapter;
    final ApplicationCustom applicationCustom;

    MoveUpClickListener(ApplicationListAdapter adapter, ApplicationCustom app) {
        this.adapter = adapter;
        applicationCustom = app;
    }

    @Override
    public void onClick(View v) {
        UserPreferences.getInstance().moveUpCustomApp(applicationCustom);
        // The broadcast goes out on the adapter's context after the reorder.
        LocalBroadcastManager.getInstance(adapter.context).sendBroadcast(new Intent("10001"));
    }
}
