/*
 * Passes the host, drawer layout, toolbar and the two description string resources unchanged to
 * ActionBarDrawerToggle, which ties the toolbar's navigation button to the drawer. The activity
 * reference is only stored.
 */
package com.mc.miband.ui;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;

/**
 * The drawer toggle of MainActivity's toolbar.
 */
class NavigationDrawerToggle extends ActionBarDrawerToggle {

    final MainActivity activity;

    NavigationDrawerToggle(MainActivity activity, MainActivity host, DrawerLayout drawerLayout, Toolbar toolbar,
                           int openDescription, int closeDescription) {
        super(host, drawerLayout, toolbar, openDescription, closeDescription);
        this.activity = activity;
    }
}
