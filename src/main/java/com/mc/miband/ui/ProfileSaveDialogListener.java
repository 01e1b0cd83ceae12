/*
 * Dialog button that saves the profile, then dismisses the dialog and finishes
 * UserProfileActivity. saveProfile runs before finish, while the activity is still open.
 */
package com.mc.miband.ui;

import android.content.DialogInterface;

class ProfileSaveDialogListener implements DialogInterface.OnClickListener {
    final UserProfileActivity activity;
    ProfileSaveDialogListener(UserProfileActivity ownerInstance) {
        activity = ownerInstance;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.saveProfile();
        dialog.dismiss();
        activity.finish();
    }
}
