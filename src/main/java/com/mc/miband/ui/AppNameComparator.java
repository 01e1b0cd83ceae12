/*
 * Orders Application objects alphabetically by app name, ignoring case. Both arguments are cast,
 * so a list holding other types throws ClassCastException.
 */
package com.mc.miband.ui;

import com.mc.miband.model.Application;

import java.util.Comparator;

class AppNameComparator implements Comparator {
    final Object owner;

    AppNameComparator(Object owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return ((Application) o1).getmAppName().compareToIgnoreCase(((Application) o2).getmAppName());
    }
}
