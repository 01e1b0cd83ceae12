/*
 * Deletes the app entry confirmed after a long press. When yes is pressed, it looks up the row's
 * Application by the stored index, removes it from the preferences, saves them and reloads the
 * list so the row disappears.
 */
package com.mc.miband.ui;

import android.content.DialogInterface;

import com.mc.miband.model.Application;

class OverviewDeleteAppListener implements DialogInterface.OnClickListener {

    final OverviewAppLongClickListener parent;
    final int index;

    OverviewDeleteAppListener(OverviewAppLongClickListener parent, int index) {
        this.parent = parent;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MiOverviewActivity activity = parent.activity;
        activity.preferences.removeApp((Application) activity.appListView.getItemAtPosition(index));
        activity.preferences.savePreferences(activity.openPrefsOutput());
        activity.refreshAppList();
    }
}
