/*
 * Handles a tap in the app picker list by adding the tapped application to the shared user
 * preferences, then opening AppSettingsActivity for it as a new entry. The application is passed
 * on through UserPreferences.setTransientObj. The screen is started for a result only when the
 * context is a MainActivity.
 */
package com.mc.miband.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mc.miband.model.Application;
import com.mc.miband.model.ApplicationCustom;
import com.mc.miband.model.UserPreferences;

class AppListItemClickListener implements AdapterView.OnItemClickListener {
    final AppSelectDialog parent;
    final AppListAdapter adapter;
    final Context context;

    AppListItemClickListener(AppSelectDialog parent, AppListAdapter adapter, Context context) {
        this.parent = parent;
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UserPreferences userPreferences = UserPreferences.getInstance();
        Application mApp = adapter.getApplication(position);
        // Custom entries and regular entries are stored through different preference methods. The
        // cast happens only after the instanceof check has confirmed the type.
        if (mApp instanceof ApplicationCustom) {
            userPreferences.addAppCustom((ApplicationCustom) mApp);
        } else {
            userPreferences.addOrUpdateAppEntry(mApp);
        }
        Intent intent = new Intent(context, AppSettingsActivity.class);
        intent.putExtra("isNew", true);
        intent.putExtra("app", UserPreferences.getInstance().setTransientObj(mApp));
        // With any other context no screen opens, but the preference change above has already been
        // applied.
        if (context instanceof MainActivity) {
            ((MainActivity) context).startActivityForResult(intent, 10001, null);
        }
    }
}
