package com.mc.miband.model;

import android.content.Context;

/**
 * The screens' cache of the band's last battery and steps readings; 0 means not read yet.
 */
public class MiBand {

    private int battery;
    private int steps;

    public MiBand() {
    }

    public MiBand(Context context) {
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }
}
