/*
 * Runs against MiOverviewActivity with a result code given as text: "10001" reloads the app list,
 * "10002" reloads the call list, and any other text does nothing. The message must not be null, as
 * equals is called on it.
 */
package com.mc.miband.ui;

/**
 * Refreshes the list that a settings screen's result names.
 */
class MessageRunnable implements Runnable {

    final MiOverviewActivity activity;
    final String message;

    MessageRunnable(MiOverviewActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        if (message.equals("10001")) {
            activity.refreshAppList();
        } else if (message.equals("10002")) {
            activity.refreshCallList();
        }
    }
}
