/*
 * Handles a long press on an app row by asking for confirmation. A yes hands the pressed row index
 * to DeleteAppClickListener, which reaches the activity through this object's activity field; a no
 * just closes the dialog.
 */
package com.mc.miband.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.mc.miband.R;

class AppLongClickListener implements android.widget.AdapterView.OnItemLongClickListener {

    final MainActivity activity;

    AppLongClickListener(MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View v, final int index, final long arg3) {

        new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(activity.getString(R.string.delete_confirm))
                .setPositiveButton(activity.getString(R.string.yes), new DeleteAppClickListener(this, index))
                .setNegativeButton(activity.getString(R.string.no), null).show();

        // Always consumes the long press, even though the deletion waits for the dialog.
        return true;
    }
}
