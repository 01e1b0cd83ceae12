/*
 * Makes the three given buttons of the search screen visible when run. Posted with a delay on a
 * handler, the buttons appear only after that delay.
 */
package com.mc.miband.ui;

import android.view.View;
import android.widget.Button;

class ShowButtonsRunnable implements Runnable {
    final SearchingMiFitActivity activity;
    final Button buttonOne;
    final Button buttonTwo;
    final Button buttonThree;
    ShowButtonsRunnable(SearchingMiFitActivity activity, Button buttonOne, Button buttonTwo, Button buttonThree) {
        this.activity = activity;
        this.buttonOne = buttonOne;
        this.buttonTwo = buttonTwo;
        this.buttonThree = buttonThree;
    }

    @Override
    public void run() {
        buttonOne.setVisibility(View.VISIBLE);
        buttonTwo.setVisibility(View.VISIBLE);
        buttonThree.setVisibility(View.VISIBLE);
    }
}
