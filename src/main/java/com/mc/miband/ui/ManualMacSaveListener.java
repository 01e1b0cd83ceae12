/*
 * Validates the typed MAC address. When it is valid, the address is stored, prefs.json is written
 * and the band search restarts. Otherwise only an error toast is shown.
 */
package com.mc.miband.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.mc.miband.R;
import com.mc.miband.model.UserPreferences;

import java.io.FileNotFoundException;
import java.util.regex.Pattern;

class ManualMacSaveListener implements DialogInterface.OnClickListener {
    final ManualMacClickListener parent;
    final EditText text;
    ManualMacSaveListener(ManualMacClickListener parent, EditText text) {
        this.parent = parent;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String mac = text.getText().toString();
        // Trimming and upper-casing first means " aa:bb:cc:dd:ee:ff " is stored as
        // "AA:BB:CC:DD:EE:FF".
        mac = mac.trim();
        mac = mac.toUpperCase();

        // Requires exactly six colon-separated pairs of hex digits over the whole string. Dashes,
        // a missing pair or trailing characters fail.
        if (Pattern.compile("([0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2}").matcher(mac).matches()) {
            UserPreferences.getInstance().setMiBandMAC(mac);

            try {
                // If prefs.json cannot be opened, the trace is printed. The success toast and the
                // search restart still follow, with the MAC set only in memory.
                UserPreferences.getInstance().savePreferences(parent.activity.openFileOutput("prefs.json", Context.MODE_PRIVATE));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            Toast.makeText(parent.activity.getBaseContext(), parent.activity.getResources().getString(R.string.set_MAC_address_ok),
                    Toast.LENGTH_SHORT).show();

            parent.activity.restartSearch();
        } else {
            Toast.makeText(parent.activity.getBaseContext(), parent.activity.getResources().getString(R.string.set_MAC_address_error),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
