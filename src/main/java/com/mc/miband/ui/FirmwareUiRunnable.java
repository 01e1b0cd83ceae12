/*
 * Runs on the UI thread after the two-second wait and asks SettingsActivity to refresh its
 * firmware info.
 */
package com.mc.miband.ui;

class FirmwareUiRunnable implements Runnable {
    final FirmwareDelayRunnable parent;

    FirmwareUiRunnable(FirmwareDelayRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.parent.activity.refreshFirmwareInfo();
    }
}
