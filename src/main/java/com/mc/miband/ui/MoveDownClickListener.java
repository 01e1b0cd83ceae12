/*
 * Moves one custom entry down in its order in UserPreferences. It then sends the "10001" local
 * broadcast, the same one used after a delete. getView hides this arrow for the last custom entry.
 */
package com.mc.miband.ui;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.mc.miband.model.ApplicationCustom;
import com.mc.miband.model.UserPreferences;

class MoveDownClickListener implements View.OnClickListener {
    final ApplicationListAdapter adapter;
    final ApplicationCustom applicationCustom;

    MoveDownClickListener(ApplicationListAdapter adapter, ApplicationCustom app) {
        this.adapter = adapter;
        this.applicationCustom = app;
    }

    @Override
    public void onClick(View v) {
        UserPreferences.getInstance().moveDownCustomApp(applicationCustom);
        // The broadcast goes out on the adapter's context after the preference change.
        LocalBroadcastManager.getInstance(adapter.context).sendBroadcast(new Intent("10001"));
    }
}
