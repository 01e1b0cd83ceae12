/*
 * Opens PhoneLostActivity with request code 10011 for a click on any view other than the
 * phone-lost switch; clicks on the switch itself do nothing here.
 */
package com.mc.miband.ui;

import android.content.Intent;
import android.view.View;

import com.mc.miband.R;

class PhoneLostClickListener implements View.OnClickListener {

    private final MainActivity activity;

    PhoneLostClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.switchPhoneLost) {
            activity.startActivityForResult(new Intent(activity, PhoneLostActivity.class), 10011);
        }
    }
}
