/*
 * Runs buildAppList on a worker thread and stores the result in the owner's apps field. Exceptions
 * are printed and leave apps unchanged.
 */
package com.mc.miband.ui;

import android.content.Context;

class BackgroundLoadThread extends Thread {
    private final AppSelectDialog owner;
    private final Context context;

    BackgroundLoadThread(AppSelectDialog owner, Context context) {
        super();
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            owner.apps = owner.buildAppList(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
