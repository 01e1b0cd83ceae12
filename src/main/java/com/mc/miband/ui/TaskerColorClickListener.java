/*
 * Opens the colour choice dialog preset to the activity's current bandColour. The choice returns
 * through TaskerColorCallback, which writes it back to that field.
 */
package com.mc.miband.ui;

import android.view.View;

import com.mc.miband.ui.colorpicker.ChoiceDialog;
import com.mc.miband.ui.colorpicker.ChoiceListener;

class TaskerColorClickListener implements View.OnClickListener {
    final TaskerActivity activity;

    TaskerColorClickListener(TaskerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ChoiceListener listener = new TaskerColorCallback(this);
        ChoiceDialog.show(activity, activity.bandColour, listener);
    }
}
