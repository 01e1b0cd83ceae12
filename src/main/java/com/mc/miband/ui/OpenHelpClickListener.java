/*
 * Click handler that closes any open navigation drawer and then starts HelpActivity, so the drawer
 * is already shut when the user comes back.
 */
package com.mc.miband.ui;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.mc.miband.R;

class OpenHelpClickListener implements View.OnClickListener {

    private final MainActivity activity;

    OpenHelpClickListener(MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawers();
        Intent intent = new Intent(activity.getApplicationContext(), HelpActivity.class);
        activity.startActivity(intent);
    }
}
