/*
 * Opens the preference screen for the picked app, with isNew set to true, and asks for its result
 * under request code 10001.
 */
package com.mc.miband.ui;

import android.content.DialogInterface;
import android.content.Intent;

class AddAppPickListener implements DialogInterface.OnClickListener {

    final AddAppClickListener parent;

    AddAppPickListener(AddAppClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MiOverviewActivity activity = parent.activity;
        Intent intent = new Intent(activity, AppPreferenceActivity.class);
        // which is an index into the labels, and the labels follow appList's order. appList must
        // not change while the dialog is open.
        intent.putExtra("packageName", activity.appList.get(which).getmPackageName());
        intent.putExtra("isNew", true);
        activity.startActivityForResult(intent, 10001);
    }
}
