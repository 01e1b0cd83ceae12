/*
 * Opens the per-app settings screen for a tapped list row. The clicked item is handed over through
 * the UserPreferences transient-object slot, and the screen is started for a result with request
 * code 10001.
 */
package com.mc.miband.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mc.miband.R;
import com.mc.miband.model.UserPreferences;

class AppItemClickListener implements AdapterView.OnItemClickListener {
    final Activity activity;

    AppItemClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Intent intent = new Intent(activity.getApplicationContext(), AppSettingsActivity.class);
        // With AppListAdapter as the list adapter, getItemAtPosition returns the row's Application
        // model.
        intent.putExtra("app", UserPreferences.getInstance().setTransientObj(parent.getItemAtPosition(position)));
        activity.startActivityForResult(intent, 10001, null);
    }
}
