package com.mc.miband.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class RateNowListener implements DialogInterface.OnClickListener {
    final RateAppClickListener outer;

    RateNowListener(RateAppClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        openStorePage(outer.activity);
    }

    /**
     * Opens this app's store page; also the target of the donation and upgrade buttons.
     */
    static void openStorePage(Activity activity) {
        // The market URI names this app's own package. When nothing handles it, startActivity
        // throws, and the catch below opens the web page.
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent market = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(market);
        } catch (Exception e) {
            // no market app installed: fall back to the web store page
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }
}
