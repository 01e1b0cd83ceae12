/*
 * Handles the choice made in the action dialog built by AppActionClickListener. Index 0 asks for a
 * custom contact entry for the parent's package, and index 1 removes the parent's application from
 * the preferences. Both send a local broadcast on the adapter's context and then dismiss the
 * dialog.
 */
package com.mc.miband.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.mc.miband.model.UserPreferences;

class AppActionChoiceListener implements DialogInterface.OnClickListener {
    private final AppActionClickListener parent;

    AppActionChoiceListener(AppActionClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 1 is the second item the dialog adds (delete). The "10001" broadcast is the same
        // one the move listeners send after changing the preferences. Any index other than 0 or 1
        // does nothing.
        if (which == 1) {
            UserPreferences.getInstance().removeApp(parent.application);
            LocalBroadcastManager.getInstance(parent.adapter.context).sendBroadcast(new Intent("10001"));
            dialog.dismiss();
        } else if (which == 0) {
            // Index 0 is the first item added. The receiver gets the package name through the
            // "packageName" extra.
            Intent intent = new Intent("com.mc.miband.addCustomContactApp");
            intent.putExtra("packageName", parent.application.getmPackageName());
            LocalBroadcastManager.getInstance(parent.adapter.context).sendBroadcast(intent);
            dialog.dismiss();
        }
    }
}
