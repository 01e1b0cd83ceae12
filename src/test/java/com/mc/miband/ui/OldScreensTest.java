/*
 * Robolectric tests for three screens: the overview list with its mode, add-app and battery
 * controls, the per-app preference screen and the incoming-call preference screen. The setup saves
 * paired preferences that hold one configured app, "Chat", set to two vibrations, and gives that
 * package an icon. Each test builds an activity and drives its views or menu. It then checks the
 * shared preferences object, the saved prefs.json text or a fresh load of that file.
 */
package com.mc.miband.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.mc.miband.R;
import com.mc.miband.TestSupport;
import com.mc.miband.model.Application;
import com.mc.miband.model.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

    /**
     * Preferences from the setup. The screens are expected to change this same object, so tests
     * read in-memory results from it directly.
     */
    private UserPreferences prefs;

    @Before
    public void configuredApp() {
        prefs = TestSupport.pairedPrefs();
        Application chat = TestSupport.configureApp(prefs, "com.example.chat", "Chat");
        chat.setVibrateNumber(2);
        TestSupport.save(prefs);
        // Registers an 8×8 bitmap as the chat package's icon in the shadow package manager, so
        // screens that load app icons find one for it.
        shadowOf(TestSupport.context().getPackageManager()).setApplicationIcon("com.example.chat",
                new BitmapDrawable(TestSupport.context().getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    /**
     * Loads prefs.json from the files directory into the singleton and returns it, so an assertion
     * proves an edit was written to disk and not only held in memory.
     */
    private static UserPreferences reloaded() throws Exception {
        UserPreferences.loadPreferences(TestSupport.context(),
                new FileInputStream(new File(TestSupport.context().getFilesDir(), "prefs.json")));
        return UserPreferences.getInstance();
    }

    @Test
    public void overviewListsAppsAndCallsAndItsControlsWork() throws Exception {
        // A second installed app that is not configured, which the add-app dialog is expected to
        // offer.
        TestSupport.install("com.example.mail", "Mail");
        MiOverviewActivity activity = Robolectric.buildActivity(MiOverviewActivity.class).setup().get();

        // The first row of the apps list is the configured Chat entry, and the calls list is
        // expected to hold two rows.
        assertEquals("Chat", ((Application) ((ListView) activity.findViewById(R.id.listView)).getItemAtPosition(0)).getmAppName());
        assertEquals(2, ((ListView) activity.findViewById(R.id.listViewCalls)).getCount());

        // One tap on the mode image is expected to set mode 2, write it to prefs.json and show the
        // silence_mode drawable.
        activity.findViewById(R.id.imageViewMode).performClick();
        assertEquals(2, prefs.getMode());
        assertTrue(TestSupport.prefsJson().contains("\"mode\":2"));
        assertEquals(R.drawable.silence_mode,
                shadowOf(((android.widget.ImageView) activity.findViewById(R.id.imageViewMode)).getDrawable()).getCreatedFromResId());

        // Polls up to 100 times at 50 ms, about 5 s in all, for a background worker to fill
        // appList, so the worker cannot refill the list after it is cleared below.
        for (int i = 0; i < 100 && (activity.appList == null || activity.appList.isEmpty()); i++) {
            Thread.sleep(50);
        }
        activity.appList = null; // as before the worker has finished: the tap loads the list itself
        activity.findViewById(R.id.buttonAddApp).performClick();
        // The dialog's items are the offered app names, and the assertion message prints the whole
        // list when it fails.
        List<CharSequence> offered = java.util.Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        assertTrue(offered.toString(), offered.contains("Mail"));

        // Captures battery requests before the menu tap. Exactly one request is expected, along
        // with a dialog saying the level is being read.
        List<Intent> requests = TestSupport.recordLocal("batteryStat");
        shadowOf(activity).clickMenuItem(R.id.action_battery);
        // Runs pending main-looper work so the dialog is shown before its message is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Reading the battery level from the band…",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, requests.size());
    }

    @Test
    public void appPreferencesShowTheAppAndDoneSavesTheEdits() throws Exception {
        Intent intent = new Intent(TestSupport.context(), AppPreferenceActivity.class).putExtra("packageName", "com.example.chat");
        AppPreferenceActivity activity = Robolectric.buildActivity(AppPreferenceActivity.class, intent).setup().get();
        // The field shows the vibration count of 2 saved in the setup.
        assertEquals("2", ((EditText) activity.findViewById(R.id.editTextNumberVibrations)).getText().toString());

        ((EditText) activity.findViewById(R.id.editTextNumberVibrations)).setText("4");
        ((Spinner) activity.findViewById(R.id.spinnerVibrationMode)).setSelection(3);
        ((CheckBox) activity.findViewById(R.id.disabledCheckBox)).setChecked(true);
        // Done is expected to set result code 10001 and save, so the reload sees four vibrations,
        // mode 3 from the spinner and the disabled flag.
        activity.findViewById(R.id.doneButton).performClick();

        assertEquals(10001, shadowOf(activity).getResultCode());
        Application saved = reloaded().getApp("com.example.chat");
        assertEquals(4, saved.getVibrateNumber());
        assertEquals(3, saved.getVibrateMode());
        assertTrue(saved.isDisabled());
    }

    @Test
    public void appPreferencesOpenForAnUninstalledAppWithoutColour() {
        // Adds an entry for a package that no test installs. The screen is expected to open for it
        // with band colour 0 and not finish.
        prefs.addOrUpdateAppEntry(new Application("com.example.gone", "Gone"));
        TestSupport.save(prefs);
        Intent intent = new Intent(TestSupport.context(), AppPreferenceActivity.class).putExtra("packageName", "com.example.gone");

        AppPreferenceActivity activity = Robolectric.buildActivity(AppPreferenceActivity.class, intent).setup().get();

        assertEquals(0, activity.bandColour);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void incomingCallPreferencesDoneSavesTheEntry() throws Exception {
        // Opens the screen on the package name of the incoming-call entry kept in the preferences.
        Intent intent = new Intent(TestSupport.context(), IncomingCallPreferenceActivity.class)
                .putExtra("packageName", prefs.getAppCallIncoming().getmPackageName());
        IncomingCallPreferenceActivity activity =
                Robolectric.buildActivity(IncomingCallPreferenceActivity.class, intent).setup().get();

        ((CheckBox) activity.findViewById(R.id.disableVibrateCheckBox)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.disabledCheckBox)).setChecked(true);
        activity.findViewById(R.id.doneButton).performClick();

        // Done is expected to set result code 10002 and save. With vibration disabled, the stored
        // vibrate mode is 0.
        assertEquals(10002, shadowOf(activity).getResultCode());
        Application incoming = reloaded().getAppCallIncoming();
        assertEquals(0, incoming.getVibrateMode());
        assertTrue(incoming.isDisabled());
    }
}
