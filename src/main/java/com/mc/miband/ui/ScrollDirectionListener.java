/*
 * Compares each scroll callback with the one before it to tell the direction. When the first
 * visible row changes, its index decides; within the same row, the top child's pixel shift
 * decides, but only past the threshold. attachToListView must be called first, because callbacks
 * from any other list are ignored.
 */
package com.mc.miband.ui;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Calls hideFabs when the list scrolls down past the threshold and showFabs when it scrolls up.
 */
abstract class ScrollDirectionListener implements AbsListView.OnScrollListener {

    private ListView listView;
    private int threshold;
    private int lastFirstVisibleItem;
    private int lastTop;

    public void attachToListView(ListView listView) {
        this.listView = listView;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public abstract void showFabs();

    public abstract void hideFabs();

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Empty lists are skipped and leave the stored position as it was.
        if (view != listView || totalItemCount == 0) {
            return;
        }
        View first = view.getChildAt(0);
        int top = first == null ? 0 : first.getTop();
        if (firstVisibleItem == lastFirstVisibleItem) {
            // For example, with a threshold of 10, a last top of 0 and a new top of -20, the shift
            // is 20 and the content moved up, so hideFabs is called. A shift of 10 or less does
            // nothing, yet lastTop still moves on.
            if (Math.abs(lastTop - top) > threshold) {
                if (top < lastTop) {
                    hideFabs();
                } else {
                    showFabs();
                }
            }
        } else if (firstVisibleItem > lastFirstVisibleItem) {
            hideFabs();
        } else {
            showFabs();
        }
        lastFirstVisibleItem = firstVisibleItem;
        lastTop = top;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
