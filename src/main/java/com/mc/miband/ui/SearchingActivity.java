/*
 * Starts Bluetooth discovery when created, with BluetoothFoundReceiver listening for found
 * devices, and schedules ShowAssociateButtonRunnable for 30 seconds later. onDeviceAssociated is
 * the shared exit once a MAC is stored: it writes prefs.json, broadcasts "forceSetup" locally and
 * finishes. onDestroy undoes each part of this setup; otherwise the receiver, the delayed runnable
 * and discovery would outlive the screen.
 */
package com.mc.miband.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;

import com.mc.miband.R;
import com.mc.miband.model.UserPreferences;

import java.io.FileNotFoundException;

/**
 * Pairing without Mi Fit: discovers the band over Bluetooth, or takes its MAC typed by hand.
 */
public class SearchingActivity extends ActionBarActivity {

    UserPreferences userPreferences;
    /**
     * ACTION_FOUND is a system broadcast, so this receiver is registered with the context rather
     * than with LocalBroadcastManager.
     */
    private final BroadcastReceiver foundReceiver = new BluetoothFoundReceiver(this);
    private final Handler handler = new Handler();
    private final Runnable showAssociateButton = new ShowAssociateButtonRunnable(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searching);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        userPreferences = UserPreferences.getInstance();
        findViewById(R.id.buttonAssociateManual).setOnClickListener(new AssociateManualClickListener(this));

        registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on a device without Bluetooth. Discovery is then skipped,
        // but the delayed runnable is still posted.
        if (adapter != null) {
            adapter.startDiscovery();
        }
        // Nothing found after 30 s: offer the manual association.
        handler.postDelayed(showAssociateButton, 30000);
    }

    /**
     * A MAC is stored: saves it, asks the band service to connect to it, and closes.
     */
    final void onDeviceAssociated() {
        try {
            userPreferences.savePreferences(openFileOutput("prefs.json", MODE_PRIVATE));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The broadcast is sent even when saving failed, because that exception is only printed.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("forceSetup"));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(showAssociateButton);
        // This matches the single registration in onCreate; unregistering the same receiver twice
        // would throw.
        unregisterReceiver(foundReceiver);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
    }
}
