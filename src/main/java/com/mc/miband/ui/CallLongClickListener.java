/*
 * Handles a long press in the call list. Rows whose package name matches the built-in incoming or
 * missed call entry are protected, and any other row gets a delete confirmation whose yes button
 * hands the index to DeleteCallClickListener.
 */
package com.mc.miband.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mc.miband.R;
import com.mc.miband.model.Application;

class CallLongClickListener implements android.widget.AdapterView.OnItemLongClickListener {

    final MainActivity activity;

    CallLongClickListener(MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View v, final int index, final long arg3) {

        // Starts true, so only the two built-in matches below can suppress the dialog.
        boolean showDeleteDialog = true;

        ListView listView = (ListView) activity.findViewById(R.id.listViewCalls);

        Application app = (Application) listView.getItemAtPosition(index);
        String packageName = app.getmPackageName();


        // the built-in incoming and missed call entries cannot be deleted
        if (packageName.equals(activity.userPreferences.getAppCallIncoming().getmPackageName())) {
            showDeleteDialog = false;
        } else if (packageName.equals(activity.userPreferences.getAppCallMissed().getmPackageName())) {
            showDeleteDialog = false;
        }

        if (showDeleteDialog) {
            new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(activity.getString(R.string.delete_confirm))
                    .setPositiveButton(activity.getString(R.string.yes), new DeleteCallClickListener(this, index))
                    .setNegativeButton(activity.getString(R.string.no), null).show();
        }

        // For protected rows this returns false, reporting the long press as not consumed;
        // otherwise it returns true once the dialog is shown.
        return showDeleteDialog;
    }
}
