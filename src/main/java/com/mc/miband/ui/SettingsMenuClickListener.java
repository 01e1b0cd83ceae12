/*
 * Drawer menu item handler: closes every open drawer in the main layout, then starts
 * SettingsActivity with an explicit intent built from the application context.
 */
package com.mc.miband.ui;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.mc.miband.R;

class SettingsMenuClickListener implements View.OnClickListener {
    final MainActivity activity;

    SettingsMenuClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawers();
        Intent intent = new Intent(activity.getApplicationContext(), SettingsActivity.class);
        activity.startActivity(intent);
    }
}
