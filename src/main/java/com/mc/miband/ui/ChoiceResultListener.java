package com.mc.miband.ui;

import com.mc.miband.ui.dialog.ChoiceListener;

class ChoiceResultListener implements ChoiceListener {
    private final ShowChoiceClickListener parent;

    ChoiceResultListener(ShowChoiceClickListener parent) {
        this.parent = parent;
    }

    /**
     * Stores the chosen value in bandColour first, then refreshes the preview.
     */
    @Override
    public void onSelected(int result) {
        parent.owner.bandColour = result;
        parent.owner.updateColorPreview();
    }
}
