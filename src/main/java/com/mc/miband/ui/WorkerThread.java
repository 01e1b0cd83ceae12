package com.mc.miband.ui;

/**
 * Fills the screen's list of installed apps without an entry, off the UI thread.
 */
class WorkerThread extends Thread {

    final MiOverviewActivity activity;

    WorkerThread(MiOverviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.appList = activity.loadUnconfiguredApps();
    }
}
