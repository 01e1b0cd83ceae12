/*
 * Asks for confirmation before erasing all settings, in a cancelable alert dialog. OK hands over
 * to EraseAllConfirmListener, which does the erasing. Cancel, or the back key, closes the dialog
 * without changes.
 */
package com.mc.miband.ui;

import android.app.AlertDialog;
import android.view.View;

import com.mc.miband.R;

class EraseAllClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    EraseAllClickListener(SettingsActivity ownerInstance) {
        activity = ownerInstance;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog)
                .setMessage(activity.getString(R.string.settings_erase_all_confirm)).setTitle(
                activity.getString(R.string.confirm))
                .setIconAttribute(android.R.attr.alertDialogIcon).setCancelable(true)
                .setPositiveButton(android.R.string.ok, new EraseAllConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, new EraseAllCancelListener(this)).show();
    }
}
