package com.mc.miband.ui;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.mc.miband.R;

class DrawerCloseClickListener implements View.OnClickListener {
    final MainActivity activity;

    DrawerCloseClickListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Makes the drawer call, then calls broadcastVibrate with 50.
     */
    @Override
    public void onClick(View view) {
        DrawerLayout mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        mDrawerLayout.closeDrawers();

        activity.broadcastVibrate(50L);
    }
}
