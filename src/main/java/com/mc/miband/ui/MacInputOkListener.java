/*
 * Validates the text from the manual address dialog. On success it stores the text, writes
 * prefs.json, shows a confirmation toast and reports the association to the activity; invalid text
 * only shows an error toast.
 */
package com.mc.miband.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.mc.miband.R;

import java.io.FileNotFoundException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class MacInputOkListener implements DialogInterface.OnClickListener {

    private final AssociateManualClickListener parent;
    private final EditText inputMAC;

    MacInputOkListener(AssociateManualClickListener parent, EditText inputMAC) {
        this.parent = parent;
        this.inputMAC = inputMAC;
    }


    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // The text is trimmed and uppercased before matching, so " 0a:1b:2c:3d:4e:5f " is checked
        // and stored as "0A:1B:2C:3D:4E:5F".
        String value = inputMAC.getText().toString().trim().toUpperCase();


        //check MAC address format
        Pattern pattern = Pattern.compile("([0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2}");
        Matcher matcher = pattern.matcher(value);
        // matches() succeeds only if the whole text is six colon-separated hex pairs, for
        // example "AA:BB:CC:DD:EE:FF". The whole trimmed value is stored.
        boolean found = matcher.matches();
        if (found) {
            parent.activity.userPreferences.setMiBandMAC(value);
            try {
                // A failed file open is only logged; the toast and onDeviceAssociated still
                // follow, with the address held in memory.
                parent.activity.userPreferences.savePreferences(parent.activity.openFileOutput("prefs.json", Context.MODE_PRIVATE));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Toast.makeText(parent.activity.getBaseContext(), parent.activity.getResources().getString(R.string.set_MAC_address_ok), Toast.LENGTH_SHORT).show();
            parent.activity.onDeviceAssociated();
        } else {
            // The previous address stays unchanged and the dialog closes, so the user must reopen
            // it to try again.
            Toast.makeText(parent.activity.getBaseContext(), parent.activity.getResources().getString(R.string.set_MAC_address_error), Toast.LENGTH_SHORT).show();
        }
    }
}
