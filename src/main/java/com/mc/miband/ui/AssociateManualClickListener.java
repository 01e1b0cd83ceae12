/*
 * Opens a text dialog for entering the band address by hand. OK goes to MacInputOkListener, which
 * validates and stores the text, and Cancel goes to MacInputCancelListener.
 */
package com.mc.miband.ui;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

class AssociateManualClickListener implements View.OnClickListener {

    final SearchingActivity activity;

    AssociateManualClickListener(SearchingActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle("Associate manual");
        // Set an EditText view to get user input
        final EditText inputMAC = new EditText(activity);
        inputMAC.setInputType(InputType.TYPE_CLASS_TEXT);

        String mac = activity.userPreferences.getMiBandMAC();
        // An empty stored address is replaced by the same prefix that BluetoothFoundReceiver
        // matches during discovery; a stored address is shown as is.
        if (mac.equals("")) {
            mac = "88:0F:10";
        }

        inputMAC.setText(mac);

        alert.setView(inputMAC);

        alert.setPositiveButton("OK", new MacInputOkListener(this, inputMAC));

        alert.setNegativeButton("Cancel", new MacInputCancelListener(this));

        alert.show();
    }
}
