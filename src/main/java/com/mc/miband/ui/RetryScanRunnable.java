/*
 * Starts BluetoothRestartRunnable on a new thread, so its eight seconds of sleeps never block the
 * calling thread.
 */
package com.mc.miband.ui;

class RetryScanRunnable implements Runnable {

    final SearchingMiFitActivity activity;

    RetryScanRunnable(SearchingMiFitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        new Thread(new BluetoothRestartRunnable(this)).start();
    }
}
