/*
 * Opens the settings screen for a tapped row in the call list, choosing the screen by the row's
 * type; both screens are started with request code 10002.
 */
package com.mc.miband.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mc.miband.R;
import com.mc.miband.model.Application;
import com.mc.miband.model.ApplicationCallIncoming;
import com.mc.miband.model.UserPreferences;

class CallItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    private final Activity activity;


    CallItemClickListener(Activity activity) {
        this.activity = activity;
    }


    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {

        // The activity must contain the listViewCalls view, because the row is looked up there
        // rather than through the AdapterView argument.
        ListView listView = (ListView) activity.findViewById(R.id.listViewCalls);

        Application app = (Application) listView.getItemAtPosition(index);
        String packageName = app.getmPackageName();

        // Incoming-call entries are passed by package name alone; every other row is passed whole,
        // under the value setTransientObj returns for it.
        if (listView.getItemAtPosition(index) instanceof ApplicationCallIncoming) {

            Intent i = new Intent(activity.getApplicationContext(), AppIncomingCallSettingsActivity.class);
            i.putExtra("packageName", packageName);
            activity.startActivityForResult(i, 10002, null);

        } else {
            Intent i = new Intent(activity.getApplicationContext(), AppSettingsActivity.class);
            i.putExtra("app", UserPreferences.getInstance().setTransientObj(listView.getItemAtPosition(index)));
            activity.startActivityForResult(i, 10002, null);
        }


    }
}
