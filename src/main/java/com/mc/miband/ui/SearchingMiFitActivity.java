package com.mc.miband.ui;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Button;

import com.mc.miband.R;

/**
 * Pairing with Mi Fit installed: keeps asking the band service to set the band up and to read the
 * user id that Mi Fit gave the band, until MiFitUidReceiver stores it and closes with 10004.
 */
public class SearchingMiFitActivity extends ActionBarActivity {

    boolean miBandFound = false;
    boolean uidRead = false;
    long lastSyncTime = 0;
    Handler handler;
    Handler forceSetupHandler;
    Handler timeSyncHandler;
    private final BroadcastReceiver uidReceiver = new MiFitUidReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searching_mifit);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        handler = new Handler();
        forceSetupHandler = new Handler();
        timeSyncHandler = new Handler();

        IntentFilter filter = new IntentFilter("READ_XIAOMI_UID_OK");
        filter.addAction("READ_XIAOMI_UID_ERROR");
        LocalBroadcastManager.getInstance(this).registerReceiver(uidReceiver, filter);

        Button manualMac = (Button) findViewById(R.id.buttonManualMac);
        Button help = (Button) findViewById(R.id.buttonMiFitHelp);
        Button retry = (Button) findViewById(R.id.buttonRetryScan);
        manualMac.setOnClickListener(new ManualMacClickListener(this));
        help.setOnClickListener(new MiFitHelpClickListener(this));
        retry.setOnClickListener(new RetryScanClickListener(this));
        findViewById(R.id.buttonNotFound).setOnClickListener(
                new MacSetupClickListener(this, new ShowButtonsRunnable(this, manualMac, help, retry)));

        startSearch();
    }

    /**
     * Starts the setup and user-id requests; callable from any thread, as the handlers run them on
     * the UI thread.
     */
    final void startSearch() {
        forceSetupHandler.post(new ForceSetupRunnable(this));
        timeSyncHandler.post(new TimeSyncRunnable(this));
    }

    final void restartSearch() {
        forceSetupHandler.removeCallbacksAndMessages(null);
        timeSyncHandler.removeCallbacksAndMessages(null);
        startSearch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The band answered with its user id: it was found.
        if (uidRead) {
            miBandFound = true;
            new MiBandFoundToastRunnable(this).run();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uidReceiver);
        handler.removeCallbacksAndMessages(null);
        forceSetupHandler.removeCallbacksAndMessages(null);
        timeSyncHandler.removeCallbacksAndMessages(null);
    }
}
