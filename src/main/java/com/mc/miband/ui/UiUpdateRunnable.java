/*
 * Applies one named UI update to MainActivity when run: a battery icon refresh, an app or call
 * list reload, or re-syncing the wake-up, phone-lost or turn-screen-on switch from the stored
 * preferences. The action string given at construction selects the branch, and unknown actions do
 * nothing.
 */
package com.mc.miband.ui;

import android.graphics.drawable.Drawable;
import android.support.v7.view.menu.ActionMenuItemView;
import android.widget.Switch;

import com.mc.miband.R;
import com.mc.miband.model.UserPreferences;

class UiUpdateRunnable implements Runnable {


    private final MainActivity activity;
    private final String action;


    UiUpdateRunnable(MainActivity activity, String action) {
        this.activity = activity;
        this.action = action;
    }


    @Override
    public void run() {

        if (action.equals("com.mc.miband.UIrefreshBattery")) {

            int battery = activity.miBand.getBattery();

            ActionMenuItemView item = (ActionMenuItemView) activity.findViewById(R.id.action_battery);
            // When the battery menu item is not present, neither the icon nor the battery dialog
            // is updated.
            if (item != null) {

                Drawable icon = activity.getResources().getDrawable(R.drawable.batteryno);

                // Levels map to icons by upper bound: 0 or below keeps the no-battery icon, 1 to
                // 15 gives battery10, 16 to 30 battery25, 31 to 60 battery50, 61 to 80 battery75,
                // and 81 upward battery100. For example, 45 shows battery50.
                if (battery > 0 && battery <= 15) {
                    icon = activity.getResources().getDrawable(R.drawable.battery10);
                } else if (battery > 15 && battery <= 30) {
                    icon = activity.getResources().getDrawable(R.drawable.battery25);
                } else if (battery > 30 && battery <= 60) {
                    icon = activity.getResources().getDrawable(R.drawable.battery50);
                } else if (battery > 60 && battery <= 80) {
                    icon = activity.getResources().getDrawable(R.drawable.battery75);
                } else if (battery > 80) {
                    icon = activity.getResources().getDrawable(R.drawable.battery100);
                }

                item.setIcon(icon);
                item.refreshDrawableState();

                activity.showBatteryDialog();
            }
        }

        if (action.equals("10001")) {
            activity.refreshAppList();
        }

        if (action.equals("10002")) {
            activity.refreshCallList();
        }

        if (action.equals("10007")) {
            {
                Switch s = (Switch) activity.findViewById(R.id.switchWakeUp);
                // Setting the stored state fires the switch's check listener only when the state
                // actually changes.
                s.setChecked(UserPreferences.getInstance().isWakeUpEnabled());
            }
        }

        if (action.equals("10010")) {
            {
                Switch s = (Switch) activity.findViewById(R.id.switchPhoneLost);
                // The switch shows on for any nonzero minutes, and the feature is enabled or
                // disabled to match the same value.
                s.setChecked(UserPreferences.getInstance().getPhoneLostMinutes() != 0);
                if (UserPreferences.getInstance().getPhoneLostMinutes() != 0) {
                    PhoneLostActivity.enablePhoneLost(activity);
                } else {
                    PhoneLostActivity.disablePhoneLost(activity);
                }
            }
        }

        if (action.equals("10009")) {
            {
                Switch s = (Switch) activity.findViewById(R.id.switchTurnScreenOn);
                s.setChecked(UserPreferences.getInstance().isTurnScreenOnNotification());
            }
        }
    }
}
