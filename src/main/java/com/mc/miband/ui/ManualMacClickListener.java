/*
 * Opens a dialog with a single text field for typing the band's MAC address by hand. OK passes the
 * field to ManualMacSaveListener, which checks and saves it. Cancel closes the dialog.
 */
package com.mc.miband.ui;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.mc.miband.model.UserPreferences;

class ManualMacClickListener implements View.OnClickListener {
    final SearchingMiFitActivity activity;
    ManualMacClickListener(SearchingMiFitActivity ownerInstance) {
        activity = ownerInstance;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Associate manual");

        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT);

        // The field starts with the stored MAC. When none is stored (null or empty), it starts
        // with a fixed three-octet partial address for the user to complete.
        String macText = UserPreferences.getInstance().getMiBandMAC();
        if (macText == null || macText.equals(""))
            macText = "88:0F:10";

        input.setText(macText);
        builder.setView(input);

        builder.setPositiveButton("OK", new ManualMacSaveListener(this, input));
        builder.setNegativeButton("Cancel", new ManualMacCancelListener(this));

        builder.show();
    }
}
