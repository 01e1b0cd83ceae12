/*
 * Drawer-menu click handler on MainActivity: it closes every drawer first so the main screen is
 * visible, then triggers a test vibration through MainActivity.broadcastVibrate.
 */
package com.mc.miband.ui;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.mc.miband.R;

class TestVibrateClickListener implements View.OnClickListener {
    final MainActivity activity;

    TestVibrateClickListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Makes the drawer call, then calls broadcastVibrate with 50.
     */
    @Override
    public void onClick(View view) {
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawers();

        activity.broadcastVibrate(50L);
    }
}
