/*
 * Runs on a background thread and sleeps two seconds, then posts FirmwareUiRunnable to the UI
 * thread. An interrupt only cuts the wait short.
 */
package com.mc.miband.ui;

class FirmwareDelayRunnable implements Runnable {
    final FirmwareRequestClickListener parent;

    FirmwareDelayRunnable(FirmwareRequestClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException ignored) {
        }

        parent.activity.runOnUiThread(new FirmwareUiRunnable(this));
    }
}
