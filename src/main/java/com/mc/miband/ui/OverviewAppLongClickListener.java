/*
 * A long press on a row of the overview's app list asks the user to confirm a delete. Yes hands
 * the pressed row's index to OverviewDeleteAppListener; no only closes the dialog.
 */
package com.mc.miband.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.mc.miband.R;

class OverviewAppLongClickListener implements AdapterView.OnItemLongClickListener {

    final MiOverviewActivity activity;

    OverviewAppLongClickListener(MiOverviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.delete_confirm))
                .setPositiveButton(activity.getString(R.string.yes), new OverviewDeleteAppListener(this, index))
                .setNegativeButton(activity.getString(R.string.no), null).show();
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}
