/*
 * Robolectric tests of the settings screen and of the backup files it shares with the main screen.
 * They cover saving switches and the sleeping window on leaving with Yes, the colour picker,
 * sharing and restoring backup.bak, a backup that cannot be written, restoring an empty file,
 * erasing everything, the firmware refresh and the main screen restoring settingspro.bak. Backups
 * live in miband/mibandnotify under external storage. Results are checked in the shared
 * preferences object, in prefs.json text or in a fresh load of that file.
 */
package com.mc.miband.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.mc.miband.R;
import com.mc.miband.TestSupport;
import com.mc.miband.model.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Paired preferences from the setup. Screens are expected to edit this same instance unless a
     * restore replaces it.
     */
    private UserPreferences prefs;

    @Before
    public void pairedBand() {
        prefs = TestSupport.pairedPrefs();
    }

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Directory that holds backup.bak and the settingspro.bak and settingsfree.bak files.
     */
    private static File backupDir() {
        return new File(Environment.getExternalStorageDirectory(), "miband/mibandnotify");
    }

    /**
     * Loads prefs.json into the singleton and returns it, so checks see what was written to disk.
     */
    private static UserPreferences reloaded() throws Exception {
        UserPreferences.loadPreferences(TestSupport.context(),
                new FileInputStream(new File(TestSupport.context().getFilesDir(), "prefs.json")));
        return UserPreferences.getInstance();
    }

    /**
     * Back opens a confirmation, and its positive button saves the edits and closes the screen.
     */
    private static void leaveWithYes(SettingsActivity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MainActivityTest.clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void switchesAndSleepingWindowAreSavedOnYes() throws Exception {
        SettingsActivity activity = open();
        // The ignore-silence-mode switch is not part of this layout.
        assertNull(activity.findViewById(R.id.switchIgnoreSilenceMode));
        ((Switch) activity.findViewById(R.id.switchSleepingTime)).setChecked(true);
        ((Switch) activity.findViewById(R.id.switchIgnoreNotificationsScreenOn)).setChecked(true);
        // Tapping the start field opens a time picker. Setting 22:15 and confirming fills the
        // start time that is saved on leaving.
        activity.findViewById(R.id.editTextSleepingTimeStart).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(22, 15);
        MainActivityTest.clickDialog(DialogInterface.BUTTON_POSITIVE);

        leaveWithYes(activity);

        assertTrue(activity.isFinishing());
        UserPreferences saved = reloaded();
        assertTrue(saved.isSleepingTime());
        assertTrue(saved.isIgnoreNotificationsScreenOn());
        assertEquals(22, saved.getSleepingTimeStart().get(Calendar.HOUR_OF_DAY));
        assertEquals(15, saved.getSleepingTimeStart().get(Calendar.MINUTE));
    }

    @Test
    public void defaultColourIsPickedThroughThePicker() {
        SettingsActivity activity = open();

        // The first seek bar in the colour dialog is set to 255 and confirmed, which is expected
        // to store 0xFFFF5EFF as the default band colour.
        activity.findViewById(R.id.imageViewBandColour).performClick();
        MainActivityTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SeekBar.class).setProgress(255);
        MainActivityTest.clickDialog(DialogInterface.BUTTON_POSITIVE);

        assertEquals(0xFFFF5EFF, prefs.getmBandColourDefault());
    }

    @Test
    public void backupIsSharedAndRestoredAfterAChange() throws Exception {
        // Theme 2 is in place when the backup is made, so the restore can be told apart from the
        // later change to theme 0.
        prefs.setWidgetTheme(2);
        SettingsActivity activity = open();

        // Share writes backup.bak and starts a chooser.
        activity.findViewById(R.id.buttonBackupShare).performClick();
        File backup = new File(backupDir(), "backup.bak");
        assertTrue(backup.exists());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        ((Spinner) activity.findViewById(R.id.spinnerWidgetTheme)).setSelection(0);
        leaveWithYes(activity);
        assertTrue(TestSupport.prefsJson().contains("\"widgetTheme\":0"));

        // Restore is expected to restart this screen with a new intent. Leaving that screen with
        // Yes keeps the restored theme 2.
        activity.findViewById(R.id.buttonBackupRestore).performClick();
        Intent reopened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), reopened.getComponent().getClassName());
        leaveWithYes(Robolectric.buildActivity(SettingsActivity.class, reopened).setup().get());

        assertEquals(2, reloaded().getWidgetTheme());
    }

    @Test
    public void aBackupThatCannotBeWrittenSaysSo() {
        // Puts a directory at the backup file's path, so writing the file fails. The screen then
        // shows "Backup Error" and starts no chooser.
        new File(backupDir(), "backup.bak").mkdirs();
        SettingsActivity activity = open();

        activity.findViewById(R.id.buttonBackupShare).performClick();

        assertEquals("Backup Error", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void restoringAFileWithoutPreferencesKeepsTheCurrentOnes() throws Exception {
        backupDir().mkdirs();
        // An empty backup file. Restoring it is expected to keep the same preferences object,
        // leave prefs.json unchanged and keep the screen open.
        new File(backupDir(), "backup.bak").createNewFile();
        String before = TestSupport.prefsJson();
        SettingsActivity activity = open();

        activity.findViewById(R.id.buttonBackupRestore).performClick();

        assertSame(prefs, UserPreferences.getInstance());
        assertEquals(before, TestSupport.prefsJson());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void eraseAllLeavesFreshPrefsWithoutBackupsAndClosesTheApp() throws Exception {
        // Configuring an app is expected to have written settingspro.bak already, while
        // settingsfree.bak is made by hand. Erasing all must delete both files.
        TestSupport.configureApp(prefs, "com.example.chat", "Chat");
        new File(backupDir(), "settingsfree.bak").createNewFile();
        assertTrue(new File(backupDir(), "settingspro.bak").exists());
        SettingsActivity activity = open();

        // Erasing needs the dialog's confirmation. Afterwards the saved preferences have no Chat
        // entry, and the main screen is started with the "Exit me" flag.
        activity.findViewById(R.id.buttonEraseAll).performClick();
        MainActivityTest.clickDialog(DialogInterface.BUTTON_POSITIVE);

        assertFalse(new File(backupDir(), "settingspro.bak").exists());
        assertFalse(new File(backupDir(), "settingsfree.bak").exists());
        assertNull(reloaded().getApp("com.example.chat"));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("Exit me", false));
    }

    @Test
    public void firmwareRefreshAsksTheBandAndShowsTheStoredVersion() throws Exception {
        // Recording starts before the screen opens. The version is stored only after opening, so
        // the text shown after refresh must come from reading the stored value again.
        List<Intent> requests = TestSupport.recordLocal("com.mc.miband.firmwareVersionRequest");
        SettingsActivity activity = open();
        prefs.setFirmwareVersion("1.0.9.66");

        activity.findViewById(R.id.buttonFirmwareRefresh).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, requests.size());
        // A real-time wait before the looper runs; the stored version is expected on screen only
        // after it.
        Thread.sleep(2500);
        ShadowLooper.idleMainLooper();

        assertEquals("1.0.9.66", ((TextView) activity.findViewById(R.id.textViewFirmware)).getText().toString());
    }

    @Test
    public void mainScreenRestoresTheProBackupWhenNoAppIsConfigured() throws Exception {
        // An app configured here writes settingspro.bak, and a fresh set of paired preferences is
        // then made for the main screen to start from.
        TestSupport.configureApp(prefs, "com.example.chat", "Chat");
        assertTrue(new File(backupDir(), "settingspro.bak").exists());
        UserPreferences empty = TestSupport.pairedPrefs();

        // Building the main screen is expected to replace the singleton with the one restored from
        // settingspro.bak, which holds the Chat entry.
        Robolectric.buildActivity(MainActivity.class).setup();

        assertTrue(empty != UserPreferences.getInstance());
        assertEquals("com.example.chat", UserPreferences.getInstance().getApp("com.example.chat").getmPackageName());
    }
}
