/*
 * Shows a dialog listing the apps by name. The list is loaded once and cached on the activity, and
 * AddAppPickListener resolves the picked index against that same cached list.
 */
package com.mc.miband.ui;

import android.app.AlertDialog;
import android.view.View;

import com.mc.miband.R;
import com.mc.miband.model.Application;

/**
 * Offers the installed apps that WorkerThread found without an entry.
 */
class AddAppClickListener implements View.OnClickListener {

    final MiOverviewActivity activity;

    AddAppClickListener(MiOverviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The list is loaded on the first click only. Later clicks reuse the cached list and do
        // not load it again.
        if (activity.appList == null) {
            activity.appList = activity.loadUnconfiguredApps();
        }
        // Labels follow the order of the list, so a dialog index is also a position in appList.
        String[] labels = new String[activity.appList.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = activity.appList.get(i).getmAppName();
        }
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.title_select_app))
                .setItems(labels, new AddAppPickListener(this))
                .show();
    }
}
