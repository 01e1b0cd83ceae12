/*
 * Handles the donation entry of MainActivity's navigation drawer: it first closes every open
 * drawer of the layout, then hands the activity to RateNowListener.openStorePage.
 */
package com.mc.miband.ui;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.mc.miband.R;

class DonationClickListener implements View.OnClickListener {

    final MainActivity activity;

    DonationClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawers();
        RateNowListener.openStorePage(activity);
    }
}
