/*
 * Leaves the help screen by starting MainActivity with CLEAR_TOP and the Exit me extra, then
 * finishes the help activity.
 */
package com.mc.miband.ui;

import android.content.Intent;
import android.view.View;

class HelpRestartClickListener implements View.OnClickListener {
    final SearchingMiFitHelpActivity activity;
    HelpRestartClickListener(SearchingMiFitHelpActivity ownerInstance) {
        activity = ownerInstance;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("Exit me", true);
        activity.startActivity(intent);
        activity.finish();
    }
}
