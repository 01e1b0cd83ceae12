/*
 * Tests MainActivity starting from a paired band with one configured app, Chat. It covers the tabs
 * and lists, the path from a list row or the add button to AppSettingsActivity and back through
 * the activity result, deletion, and the mode button. It also covers the drawer's colour and
 * vibration tests, the battery request and the order of the first-run dialogs. Band interaction is
 * checked only through the local broadcasts the screen sends, as recorded by
 * TestSupport.recordLocal, and persisted state only through prefs.json. The static helpers find,
 * assertReadable and clickDialog are shared with AppSettingsActivityTest.
 */
package com.mc.miband.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.mc.miband.ContactsProvider;
import com.mc.miband.MiBandCommunicationService;
import com.mc.miband.R;
import com.mc.miband.TestSupport;
import com.mc.miband.model.Application;
import com.mc.miband.model.UserPreferences;
import com.melnykov.fab.FloatingActionButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private UserPreferences prefs;

    @Before
    public void pairedBandWithOneApp() {
        // pairedPrefs answers the first-run questions and grants notification access, and
        // configureApp also installs Chat's package.
        prefs = TestSupport.pairedPrefs();
        TestSupport.configureApp(prefs, "com.example.chat", "Chat");
    }

    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    private static String name(ListView list, int position) {
        return ((Application) list.getItemAtPosition(position)).getmAppName();
    }

    /**
     * A depth-first search that checks root first and then its children in index order. It returns
     * the first view of the type, or null when none matches.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text stands out from the dialog's window: their luminances lie far apart. */
    static void assertReadable(Dialog dialog, TextView text) {
        // The casts require the window background to be an InsetDrawable around a
        // GradientDrawable; any other drawable fails the test with a ClassCastException.
        InsetDrawable window = (InsetDrawable) dialog.getWindow().getDecorView().getBackground();
        int background = ((GradientDrawable) window.getDrawable()).getColor().getDefaultColor();
        // Luminance runs from 0 to 1, so a gap above 0.4 needs dark text on a light window or
        // light text on a dark one.
        assertTrue(Math.abs(Color.luminance(background) - Color.luminance(text.getCurrentTextColor())) > 0.4f);
    }

    static void clickDialog(int button) {
        // Only the latest AlertDialog is used. Idling the main looper then runs the work the click
        // posted, such as broadcasts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void opensWithTabsAppsAndCallsAndStartsTheService() {
        MainActivity activity = open();

        TabHost tabHost = (TabHost) activity.findViewById(R.id.tabHost);
        assertEquals("Apps", shadowOf(shadowOf(tabHost).getSpecByTag("tabApps")).getIndicatorLabel());
        assertEquals("Calls", shadowOf(shadowOf(tabHost).getSpecByTag("tabCalls")).getIndicatorLabel());
        assertEquals("Tools", shadowOf(shadowOf(tabHost).getSpecByTag("tabTools")).getIndicatorLabel());
        // The apps tab lists only configured apps, here just Chat, while the calls tab starts with
        // the two fixed call entries.
        assertEquals(1, list(activity, R.id.listViewApps).getCount());
        assertEquals("Chat", name(list(activity, R.id.listViewApps), 0));
        assertEquals("Incoming call", name(list(activity, R.id.listViewCalls), 0));
        assertEquals("Missed call", name(list(activity, R.id.listViewCalls), 1));
        assertEquals(MiBandCommunicationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // No dialog appears, because the first-run questions are answered and notification access
        // is granted.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void appRowOpensItsSettingsAndTheResultRefreshesTheList() {
        MainActivity activity = open();
        ListView apps = list(activity, R.id.listViewApps);

        shadowOf(apps).performItemClick(0);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AppSettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(10001, started.requestCode);
        // The extra is a transient key, and resolving it through the preferences gives back the
        // Chat entry.
        assertEquals("Chat", ((Application) prefs.getTransientObj(started.intent.getStringExtra("app"))).getmAppName());

        // A second app is configured while the settings screen is open. Delivering result 10001
        // makes the activity reload its list, so the count rises to 2.
        TestSupport.configureApp(prefs, "com.example.mail", "Mail");
        shadowOf(activity).receiveResult(started.intent, 10001, null);
        assertEquals(2, list(activity, R.id.listViewApps).getCount());
    }

    @Test
    public void theAppListOutlivesAPauseAndIsReleasedAtTheEnd() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        // The app-list dialog survives a pause and resume, and only the later stop and destroy
        // empty its apps.
        controller.pause().resume();
        AppSelectDialog dialog = controller.get().loadingDialog;
        assertNotNull(dialog);

        controller.pause().stop().destroy();
        assertTrue(dialog.apps.isEmpty());
    }

    @Test
    public void longPressDeletesTheAppAfterYes() throws Exception {
        MainActivity activity = open();
        ListView apps = list(activity, R.id.listViewApps);

        // The long-click listener is called directly, with no row view and position 0.
        apps.getOnItemLongClickListener().onItemLongClick(apps, null, 0, 0);
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        assertNull(prefs.getApp("com.example.chat"));
        assertEquals(0, list(activity, R.id.listViewApps).getCount());
        // Deletion is saved at once, so the package is also gone from prefs.json.
        assertFalse(TestSupport.prefsJson().contains("com.example.chat"));
    }

    @Test
    public void addButtonListsInstalledAppsAndOpensTheNewEntry() {
        TestSupport.install("com.example.mail", "Mail");
        MainActivity activity = open();

        activity.findViewById(R.id.fabAddApp).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView choices = find(dialog.getWindow().getDecorView(), ListView.class);
        // The picker lists other installed packages too, so the Mail row is found by name; the
        // last match wins.
        int mail = -1;
        for (int i = 0; i < choices.getCount(); i++) {
            if (name(choices, i).equals("Mail")) {
                mail = i;
            }
        }
        View row = choices.getAdapter().getView(mail, null, choices);
        // A row for an installed app has no buttonAddCustom.
        assertNull(row.findViewById(R.id.buttonAddCustom));
        assertReadable(dialog, (TextView) row.findViewById(R.id.appName));
        shadowOf(choices).performItemClick(mail);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AppSettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(started.intent.getBooleanExtra("isNew", false));
        // The new entry is already in the preferences when the settings screen starts, and the
        // isNew extra tells that screen so.
        assertEquals("com.example.mail", prefs.getApp("com.example.mail").getmPackageName());
    }

    @Test
    public void callsTabAddsThePickedContactAsACallRow() {
        // ContactsProvider is registered under the contacts authority, so the picked URI resolves
        // to a contact named Alice.
        Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY);
        MainActivity activity = open();
        ((TabHost) activity.findViewById(R.id.tabHost)).setCurrentTab(1);

        // On the calls tab the same add button starts a contact picker with request code 10005,
        // instead of the app list.
        activity.findViewById(R.id.fabAddApp).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(10005, picker.requestCode);

        // A picked contact opens the call settings screen with request 10002. Its result adds the
        // contact as a third row, after the two fixed call entries.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(ContactsProvider.ALICE));
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10002, settings.requestCode);
        shadowOf(activity).receiveResult(settings.intent, 10002, null);

        ListView calls = list(activity, R.id.listViewCalls);
        assertEquals(3, calls.getCount());
        assertEquals("Alice", name(calls, 2));
    }

    @Test
    public void modeButtonCyclesTheModesAndSavesThem() throws Exception {
        MainActivity activity = open();
        FloatingActionButton fab = (FloatingActionButton) activity.findViewById(R.id.fabSwitchMode);
        // Each click moves to the next mode in the order 2, 1, 3, 0, so the fourth click reaches
        // 0, normal mode. Every step changes the icon, shows a toast and saves the mode.
        int[] modes = {2, 1, 3, 0};
        int[] icons = {R.drawable.ic_disableled_mode, R.drawable.ic_vibration_disabled, R.drawable.ic_silence_mode, R.drawable.ic_normal_mode};
        String[] toasts = {"LED disabled", "Vibration disabled", "Silent mode", "Normal mode"};

        for (int i = 0; i < modes.length; i++) {
            fab.performClick();
            assertEquals(modes[i], prefs.getMode());
            assertEquals(icons[i], shadowOf(fab.getDrawable()).getCreatedFromResId());
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertTrue(TestSupport.prefsJson().contains("\"mode\":" + modes[i]));
        }
    }

    @Test
    public void drawerColourTestSendsThePickedColourInBandChannels() {
        MainActivity activity = open();
        List<Intent> colours = TestSupport.recordLocal("colour");

        activity.findViewById(R.id.relativeTestColor).performClick();
        SeekBar red = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SeekBar.class);
        // Idling lets the dialog lay out, and a height above zero shows that the seek bar was
        // actually measured.
        ShadowLooper.idleMainLooper();
        assertTrue(red.getHeight() > 0);
        red.setProgress(255);
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        // the default colour 0xFF1C5EFF with red set to 255
        assertEquals(1, colours.size());
        // The picked colour 0xFFFF5EFF reaches the band on a smaller scale: the 0xFF red and blue
        // channels arrive as 6, and the 0x5E green as 2.
        assertEquals(6, colours.get(0).getIntExtra("red", -1));
        assertEquals(2, colours.get(0).getIntExtra("green", -1));
        assertEquals(6, colours.get(0).getIntExtra("blue", -1));
    }

    @Test
    public void drawerVibrationTestSendsVibrate() {
        MainActivity activity = open();
        List<Intent> vibrations = TestSupport.recordLocal("vibrate");

        activity.findViewById(R.id.relativeTestVibrate).performClick();
        ShadowLooper.idleMainLooper();

        // One click sends exactly one vibrate broadcast.
        assertEquals(1, vibrations.size());
    }

    @Test
    public void batteryItemAsksForTheLevelAndShowsTheReply() {
        MainActivity activity = open();
        // The request goes out as batteryStat, while the reply below uses the action
        // com.mc.miband.batteryStat, which the activity listens for.
        List<Intent> requests = TestSupport.recordLocal("batteryStat");

        shadowOf(activity).clickMenuItem(R.id.action_battery);
        ShadowLooper.idleMainLooper();
        assertEquals(1, requests.size());
        assertEquals("Reading the battery level from the band…",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Intent reply = new Intent("com.mc.miband.batteryStat").putExtra("value", 57);
        android.support.v4.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(reply);
        ShadowLooper.idleMainLooper();

        // The reply's value, 57, is stored on miBand and becomes the latest dialog's message.
        assertEquals(57, activity.miBand.getBattery());
        assertEquals("Current battery level: 57%",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void firstRunDialogsComeInOrderAndTheirAnswersAreSaved() throws Exception {
        // Undoing both answers and clearing notification access brings back the first-run dialogs.
        prefs.setUserAgreement(false);
        prefs.setUserChooseFirstNotificationMode55(false);
        TestSupport.save(prefs);
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "enabled_notification_listeners", "");

        open();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Both dialogs are shown at once, the first-notification question before the
        // notification-access one.
        assertEquals("First notification at once", title(shown.get(0)));
        assertReadable(shown.get(0), (TextView) shown.get(0).findViewById(android.R.id.message));
        assertEquals("Notification access", title(shown.get(1)));
        ((AlertDialog) shown.get(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(TestSupport.prefsJson().contains("\"modeFirstNotificationTime\":true"));
        assertTrue(TestSupport.prefsJson().contains("\"userChooseFirstNotificationMode55\":true"));

        // with notification access granted, the disclaimer comes next
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "enabled_notification_listeners", "com.mc.miband/com.mc.miband.NotificationService");
        // Clearing the recorded dialogs makes the reopened activity's latest dialog the
        // disclaimer, which comes once access is granted and the first-notification question is
        // answered.
        ShadowDialog.reset();
        open();
        assertEquals("Disclaimer", title(ShadowDialog.getLatestDialog()));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Accepting the disclaimer saves userAgreement as true.
        assertTrue(TestSupport.prefsJson().contains("\"userAgreement\":true"));
    }

    private static String title(Dialog dialog) {
        // A dialog with a title view is read from that view; any other dialog is read through the
        // AlertDialog shadow, so it must be an AlertDialog.
        return ((TextView) dialog.findViewById(android.R.id.title) != null
                ? ((TextView) dialog.findViewById(android.R.id.title)).getText()
                : shadowOf((AlertDialog) dialog).getTitle()).toString();
    }
}
