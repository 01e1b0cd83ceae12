/*
 * Drawer menu item handler that closes the drawer and shows a dialog asking the user to rate the
 * app, with a contact option as well.
 */
package com.mc.miband.ui;

import android.app.AlertDialog;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.mc.miband.R;

class RateAppClickListener implements View.OnClickListener {
    final MainActivity activity;

    RateAppClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawers();
        // The positive button opens the store page through RateNowListener, and the negative
        // button only dismisses. The neutral button starts a feedback email through
        // SendEmailListener. Because the dialog is cancelable, back also closes it without running
        // any of these listeners.
        AlertDialog msgBox = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog)
                .setMessage(activity.getString(R.string.rate_app))
                .setTitle(activity.getString(R.string.app_name))
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setCancelable(true)
                .setPositiveButton(activity.getString(R.string.rate_now), new RateNowListener(this))
                .setNegativeButton(android.R.string.cancel, new RateCancelListener(this))
                .setNeutralButton(activity.getString(R.string.contact_me), new SendEmailListener(activity))
                .create();
        msgBox.show();
    }
}
