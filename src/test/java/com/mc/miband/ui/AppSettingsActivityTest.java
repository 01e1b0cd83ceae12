/*
 * Tests the per-app settings screens. AppSettingsActivity opens on an Application passed through a
 * transient key and shows its stored values. On Up, or on Back confirmed with yes, it writes the
 * edited values to prefs.json and finishes with result 10001, or 10002 for call entries. Each test
 * starts from a paired band with one configured app, and checks saved state by reloading
 * prefs.json from disk rather than by reading the in-memory object. The incoming-call and help
 * screens are tested at the end.
 */
package com.mc.miband.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.mc.miband.R;
import com.mc.miband.TestSupport;
import com.mc.miband.model.Application;
import com.mc.miband.model.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileInputStream;
import java.io.File;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsActivityTest {

    private UserPreferences prefs;
    private Application chat;

    @Before
    public void configuredApp() {
        // Chat's colour, remind interval and vibrate mode are set after configureApp and saved
        // again, so the file and the memory agree before a screen opens.
        prefs = TestSupport.pairedPrefs();
        chat = TestSupport.configureApp(prefs, "com.example.chat", "Chat");
        chat.setmBandColour(0xFF00FF00);
        chat.setmRemindInterval(20, true);
        chat.setVibrateMode(1);
        TestSupport.save(prefs);
    }

    private AppSettingsActivity open(Application app) {
        // The Application does not travel in the Intent. setTransientObj keeps it in the
        // preferences and returns a string key, which the activity resolves.
        Intent intent = new Intent(TestSupport.context(), AppSettingsActivity.class)
                .putExtra("app", prefs.setTransientObj(app));
        return Robolectric.buildActivity(AppSettingsActivity.class, intent).setup().get();
    }

    private static UserPreferences reloaded() throws Exception {
        // Reloading replaces the instance with what prefs.json holds, so assertions see only what
        // the screen actually saved.
        UserPreferences.loadPreferences(TestSupport.context(),
                new FileInputStream(new File(TestSupport.context().getFilesDir(), "prefs.json")));
        return UserPreferences.getInstance();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Changes the vibration, flash, colour, remind interval and start time on the screen. */
    private static void edit(AppSettingsActivity activity) {
        ((Spinner) activity.findViewById(R.id.spinnerVibrationMode)).setSelection(2);
        ((SeekBar) activity.findViewById(R.id.seekBarVibrationNumber)).setProgress(3);
        ((Spinner) activity.findViewById(R.id.spinnerFlashMode)).setSelection(1);
        ((EditText) activity.findViewById(R.id.editTextRemind)).setText("30");
        // The colour dialog's first seek bar is the red channel: 0xFF00FF00 with red at 255
        // becomes 0xFFFFFF00, the colour expected after saving.
        activity.findViewById(R.id.relativeColor).performClick();
        MainActivityTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SeekBar.class).setProgress(255);
        MainActivityTest.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The start time picked as 7:30 is expected back as hour 7, minute 30 of the start-period
        // calendar.
        activity.findViewById(R.id.startTimeTextField).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(7, 30);
        MainActivityTest.clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void showsTheStoredValues() {
        AppSettingsActivity activity = open(chat);

        assertEquals("20", text(activity, R.id.editTextRemind));
        assertEquals(1, ((Spinner) activity.findViewById(R.id.spinnerVibrationMode)).getSelectedItemPosition());
        assertEquals(0xFF00FF00, activity.bandColour);
        assertEquals("Chat", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void rowsThatTheScreenHidesTakeTheirIcons() {
        AppSettingsActivity activity = open(chat);

        // imageViewIconBack8 is not displayed, while the flash and vibration repeat icons share a
        // parent with their repeat text views.
        assertFalse(activity.findViewById(R.id.imageViewIconBack8).isShown());
        View flashRow = (View) activity.findViewById(R.id.imageViewIconFlashFor).getParent();
        assertNotNull(flashRow.findViewById(R.id.textViewRepeatFlashFor));
        View vibrationRow = (View) activity.findViewById(R.id.imageViewIconVibrationFor).getParent();
        assertNotNull(vibrationRow.findViewById(R.id.textViewRepeatVibrationFor));
    }

    @Test
    public void upSavesTheEditedValuesAndAnswers10001() throws Exception {
        AppSettingsActivity activity = open(chat);
        edit(activity);

        // Up saves and finishes. For an ordinary app the result code is 10001, which MainActivity
        // also uses as this screen's request code.
        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertEquals(10001, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        Application saved = reloaded().getApp("com.example.chat");
        assertEquals(2, saved.getVibrateMode());
        assertEquals(3, saved.getVibrateNumber());
        assertEquals(1, saved.getFlashMode());
        assertEquals(30, saved.getmRemindInterval());
        assertEquals(0xFFFFFF00, saved.getmBandColour());
        assertEquals(7, saved.getmStartPeriodCalendar().get(Calendar.HOUR_OF_DAY));
        assertEquals(30, saved.getmStartPeriodCalendar().get(Calendar.MINUTE));
    }

    @Test
    public void aCallEntryAnswers10002() {
        // The missed-call entry is a call entry, so Up answers 10002 rather than 10001.
        AppSettingsActivity activity = open(prefs.getAppCallMissed());

        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertEquals(10002, shadowOf(activity).getResultCode());
    }

    @Test
    public void backAsksAndYesSaves() throws Exception {
        AppSettingsActivity activity = open(chat);
        edit(activity);

        // Back does not save at once. It opens a confirmation dialog, and only the positive button
        // saves before the screen finishes.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MainActivityTest.clickDialog(DialogInterface.BUTTON_POSITIVE);

        assertTrue(activity.isFinishing());
        assertEquals(30, reloaded().getApp("com.example.chat").getmRemindInterval());
    }

    @Test
    public void backAndNoLeavesPrefsAsTheyWere() throws Exception {
        // prefs.json is read before the screen opens. After the negative answer the file must be
        // unchanged, so edits stay on the screen until they are confirmed.
        String before = TestSupport.prefsJson();
        AppSettingsActivity activity = open(chat);
        edit(activity);

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MainActivityTest.clickDialog(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(activity.isFinishing());
        assertEquals(before, TestSupport.prefsJson());
    }

    @Test
    public void testActionSendsAThrowawayAppFromTheFields() {
        AppSettingsActivity activity = open(chat);
        // The recorder is registered before the click, so the notifyBand broadcast is caught.
        List<Intent> sent = TestSupport.recordLocal("notifyBand");
        ((SeekBar) activity.findViewById(R.id.seekBarVibrationNumber)).setProgress(4);

        shadowOf(activity).clickMenuItem(R.id.action_app_test);
        // LocalBroadcastManager delivers through the main looper, so the looper is idled before
        // the broadcasts are counted.
        ShadowLooper.idleMainLooper();

        assertEquals(1, sent.size());
        Application test = (Application) sent.get(0).getSerializableExtra("app");
        assertEquals(4, test.getVibrateNumber());
        assertEquals(0xFF00FF00, test.getmBandColour());
        // The test app takes the screen's fields, here vibrate number 4 and the unchanged green
        // colour, but a package name other than Chat's, so the stored entry is not the one sent.
        assertFalse(test.getmPackageName().equals("com.example.chat"));
    }

    @Test
    public void incomingCallScreenSavesItsSwitchesModeAndRepeat() throws Exception {
        // This screen finds its entry by package name in the extra, not by a transient key.
        Intent intent = new Intent(TestSupport.context(), AppIncomingCallSettingsActivity.class)
                .putExtra("packageName", prefs.getAppCallIncoming().getmPackageName());
        AppIncomingCallSettingsActivity activity =
                Robolectric.buildActivity(AppIncomingCallSettingsActivity.class, intent).setup().get();

        ((Switch) activity.findViewById(R.id.switchDisabled)).setChecked(true);
        ((Switch) activity.findViewById(R.id.switchIgnoreSilenceMode)).setChecked(true);
        ((Spinner) activity.findViewById(R.id.spinnerVibrationMode)).setSelection(2);
        ((EditText) activity.findViewById(R.id.editTextRepeatVibrationFor)).setText("4");
        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertEquals(10002, shadowOf(activity).getResultCode());
        Application incoming = reloaded().getAppCallIncoming();
        assertTrue(incoming.isDisabled());
        assertTrue(incoming.isIgnoreSilenceMode());
        assertEquals(2, incoming.getVibrateMode());
        // The repeat text field is saved as vibrate repeat, not as vibrate number.
        assertEquals(4, incoming.getVibrateRepeat());
    }

    @Test
    public void helpShowsItsTextAndUpClosesIt() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();

        // The help text is the second child of the toolbar's parent.
        assertEquals(activity.getString(R.string.help_text),
                ((TextView) ((android.view.ViewGroup) activity.findViewById(R.id.toolbar).getParent()).getChildAt(1)).getText().toString());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
