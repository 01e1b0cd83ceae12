/*
 * Dialog button that closes the dialog and finishes UserProfileActivity without calling
 * saveProfile, unlike ProfileSaveDialogListener.
 */
package com.mc.miband.ui;

import android.content.DialogInterface;

class ProfileExitDialogListener implements DialogInterface.OnClickListener {
    final UserProfileActivity activity;

    ProfileExitDialogListener(UserProfileActivity ownerInstance) {
        activity = ownerInstance;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
