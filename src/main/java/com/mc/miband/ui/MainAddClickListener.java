/*
 * Adds an entry from the main screen. On the first tab it opens an app chooser dialog; on any
 * other tab it opens the system contact picker.
 */
package com.mc.miband.ui;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TabHost;

import com.mc.miband.R;

class MainAddClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainAddClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // select a new app or a contact, depending on the current tab
        final TabHost tabHost = (TabHost) activity.findViewById(R.id.tabHost);
        if (tabHost.getCurrentTab() == 0) {
            // An earlier dialog is dismissed first, so only the newest chooser is open and tracked
            // in loadingDialog.
            if (activity.loadingDialog != null)
                activity.loadingDialog.dismiss();
            activity.loadingDialog = new AppSelectDialog(activity,R.style.Theme_AppCompat_Dialog);
            activity.loadingDialog.show();
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI);
            // Request code 10005 identifies the picked contact when the result comes back to
            // onActivityResult.
            activity.startActivityForResult(intent, 10005);
        }
    }
}
