/*
 * Power-cycles the Bluetooth adapter, waiting six seconds after turning it off and two seconds
 * after turning it on, then restarts the search on the activity owned by the RetryScanRunnable
 * that created it.
 */
package com.mc.miband.ui;

import android.bluetooth.BluetoothAdapter;

 class BluetoothRestartRunnable implements Runnable {

    private final RetryScanRunnable parent;

    BluetoothRestartRunnable(RetryScanRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        BluetoothAdapter.getDefaultAdapter().disable();

        // An interrupt only shortens a wait; the remaining steps still run.
        try {
            Thread.sleep(6000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        BluetoothAdapter.getDefaultAdapter().enable();

        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        parent.activity.startSearch();
    }
}
