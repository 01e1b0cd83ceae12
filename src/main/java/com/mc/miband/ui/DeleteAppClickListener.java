/*
 * Deletes the app row chosen by a confirmed long press: it reads the row at the stored index,
 * removes it from the preferences, saves them and reloads the app list.
 */
package com.mc.miband.ui;

import android.content.DialogInterface;
import android.widget.ListView;

import com.mc.miband.R;
import com.mc.miband.model.Application;
import com.mc.miband.model.ApplicationCustom;

class DeleteAppClickListener implements DialogInterface.OnClickListener {

    private final AppLongClickListener parent;
    private final int index;


    DeleteAppClickListener(AppLongClickListener parent, int index) {
        this.parent = parent;
        this.index = index;
    }


    @Override
    public void onClick(DialogInterface dialog, int whichButton) {

        ListView listView = (ListView) parent.activity.findViewById(R.id.listViewApps);

        Application app = (Application) listView.getItemAtPosition(index);

        // The removal call follows the runtime type, because custom entries and plain entries are
        // removed through separate preference methods.
        if (app instanceof ApplicationCustom) {
            parent.activity.userPreferences.removeCustomApp(app);
        } else {
            parent.activity.userPreferences.removeApp(app);
        }

        parent.activity.userPreferences.savePreferences(parent.activity.openPrefsOutputStream());
        parent.activity.refreshAppList();
    }
}
