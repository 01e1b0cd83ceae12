/*
 * Deletes a custom call row after confirmation by removing its stored number from the preferences,
 * saving them and refreshing the call list.
 */
package com.mc.miband.ui;

import android.content.DialogInterface;
import android.widget.ListView;

import com.mc.miband.R;
import com.mc.miband.model.ApplicationCallCustom;

class DeleteCallClickListener implements DialogInterface.OnClickListener {

    private final CallLongClickListener parent;
    private final int index;


    DeleteCallClickListener(CallLongClickListener parent, int index) {
        this.parent = parent;
        this.index = index;
    }


    @Override
    public void onClick(DialogInterface dialog, int whichButton) {

        ListView listView = (ListView) parent.activity.findViewById(R.id.listViewCalls);

        // The cast holds only for custom rows; CallLongClickListener never opens this dialog for
        // the built-in incoming or missed entries.
        ApplicationCallCustom override = (ApplicationCallCustom) listView.getItemAtPosition(index);

        String phone = override.getId();


        parent.activity.userPreferences.removeCall(phone);


        parent.activity.userPreferences.savePreferences(parent.activity.openPrefsOutputStream());

        parent.activity.refreshCallList();
    }
}
