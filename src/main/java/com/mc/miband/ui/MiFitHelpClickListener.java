/*
 * Opens the help screen from the searching screen with a plain startActivity, so no result comes
 * back.
 */
package com.mc.miband.ui;

import android.content.Intent;
import android.view.View;

class MiFitHelpClickListener implements View.OnClickListener {

    private final SearchingMiFitActivity activity;

    MiFitHelpClickListener(SearchingMiFitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(activity.getApplicationContext(), SearchingMiFitHelpActivity.class);
        activity.startActivity(i);
    }
}
