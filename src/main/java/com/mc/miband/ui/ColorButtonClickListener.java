/*
 * Closes the navigation drawer and opens the colour chooser, starting from MainActivity's current
 * band colour. ColorChangeCallback receives whatever colour is chosen.
 */
package com.mc.miband.ui;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.mc.miband.R;
import com.mc.miband.ui.colorpicker.ChoiceDialog;
import com.mc.miband.ui.colorpicker.ChoiceListener;

class ColorButtonClickListener implements View.OnClickListener {
    final MainActivity activity;

    ColorButtonClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawers();

        ChoiceListener colorPickerListener = new ColorChangeCallback(this);
        // ColorChangeCallback broadcasts the picked colour to the band and then stores it back in
        // the same bandColour field.
        ChoiceDialog.show(activity, activity.bandColour, colorPickerListener);

    }
}
