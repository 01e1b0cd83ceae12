/*
 * Listens for discovery results. When a found device's address starts with a fixed prefix, it
 * stores that address in the preferences, writes them to prefs.json and tells the activity the
 * device is associated.
 */
package com.mc.miband.ui;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.FileNotFoundException;

class BluetoothFoundReceiver extends BroadcastReceiver {

    private final SearchingActivity activity;

    BluetoothFoundReceiver(SearchingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // When discovery finds a device
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            // Get the BluetoothDevice object from the Intent
            BluetoothDevice device = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            // Every matching device found runs this branch, so several matches each call
            // onDeviceAssociated and the last one's address stays stored; other devices and other
            // actions are ignored.
            if (device.getAddress().startsWith("88:0F:10")) {
                activity.userPreferences.setMiBandMAC(device.getAddress());
                try {
                    activity.userPreferences.savePreferences(activity.openFileOutput("prefs.json", Context.MODE_PRIVATE));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                activity.onDeviceAssociated();
            }
        }
    }

}
