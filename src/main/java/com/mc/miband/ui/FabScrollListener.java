/*
 * Shows or hides a group of floating action buttons, plus an optional drawer toggle, through the
 * showFabs and hideFabs overrides of ScrollDirectionListener. Each scroll callback goes first to
 * an optional extra listener and then to the superclass, so a list can keep its own scroll
 * handling while also driving the buttons.
 */
package com.mc.miband.ui;

import android.widget.AbsListView;

import com.melnykov.fab.FloatingActionButton;

import java.util.List;

class FabScrollListener extends ScrollDirectionListener {

    /**
     * Iterated by both show and hide, so it must not be null.
     */
    private final List<FloatingActionButton> fabs;
    /**
     * Optional; while it is null, only the listed buttons are shown and hidden.
     */
    private FloatingActionButton drawerToggle;
    private AbsListView.OnScrollListener scrollListener;

    public FabScrollListener(List<FloatingActionButton> fabs) {
        this.fabs = fabs;
    }

    @Override
    public void showFabs() {
        for (FloatingActionButton fab : fabs) {
            fab.show();
        }
        if (drawerToggle != null) {
            drawerToggle.show();
        }
    }

    public void setScrollListener(AbsListView.OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setDrawerToggle(FloatingActionButton drawerToggle) {
        this.drawerToggle = drawerToggle;
    }

    @Override
    public void hideFabs() {
        for (FloatingActionButton fab : fabs) {
            fab.hide();
        }
        if (drawerToggle != null) {
            drawerToggle.hide();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The extra listener sees each event before the superclass handles it.
        if (scrollListener != null)
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null)
            scrollListener.onScrollStateChanged(view, scrollState);
        super.onScrollStateChanged(view, scrollState);
    }
}
