/*
 * Stores the chosen colour in TaskerActivity's bandColour field and refreshes the preview.
 * TaskerSaveClickListener reads that field when it builds the result.
 */
package com.mc.miband.ui;

import com.mc.miband.ui.colorpicker.ChoiceListener;

class TaskerColorCallback implements ChoiceListener {
    final TaskerColorClickListener parent;

    TaskerColorCallback(TaskerColorClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onColorSelected(int color) {
        parent.activity.bandColour = color;
        parent.activity.updateColourPreview();
    }
}
