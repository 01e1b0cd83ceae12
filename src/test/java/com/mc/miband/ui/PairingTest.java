/*
 * Robolectric tests of the pairing flow. They cover the main screen opening the search when Mi Fit
 * is absent, a band found by Bluetooth discovery, manual MAC entry on both search screens, the Mi
 * Fit path that reads the user id from the band, and the help screen's restart button. The setup
 * clears the stored MAC and enables the shadow Bluetooth adapter, so tests start without a band
 * address unless they set one. Dialog helpers come from MainActivityTest. Requests to the band are
 * seen through the lists TestSupport.recordLocal returns for chosen actions.
 */
package com.mc.miband.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.mc.miband.R;
import com.mc.miband.TestSupport;
import com.mc.miband.model.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PairingTest {

    private UserPreferences prefs;

    @Before
    public void unpairedBand() {
        prefs = TestSupport.pairedPrefs();
        // An empty MAC means no band is stored, and refused manual entries must leave it empty.
        prefs.setMiBandMAC("");
        TestSupport.save(prefs);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    private static SearchingActivity searching() {
        return Robolectric.buildActivity(SearchingActivity.class).setup().get();
    }

    @Test
    public void withoutMiFitTheMainScreenOpensTheSearch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        List<Intent> started = new java.util.ArrayList<>();
        // Drains every intent the main screen started; only the last one has to be the search
        // screen.
        for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity()) {
            started.add(i);
        }
        assertEquals(SearchingActivity.class.getName(), started.get(started.size() - 1).getComponent().getClassName());
        // Without Mi Fit, the user id is expected to stay at the default.
        assertEquals(UserPreferences.XIAOMIUID_DEFAULT, prefs.getXiaomiUID());
    }

    @Test
    public void aFoundBandIsStoredAndTheSearchCloses() {
        SearchingActivity activity = searching();
        BluetoothDevice band = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("88:0F:10:11:22:33");

        // Delivers a discovery result for the band as a system broadcast. Idling the looper runs
        // the receiver, which is expected to store the address and finish the search.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, band));
        ShadowLooper.idleMainLooper();

        assertEquals("88:0F:10:11:22:33", prefs.getMiBandMAC());
        assertTrue(activity.isFinishing());
    }

    /**
     * Overload for the plain search screen, whose manual entry sits behind buttonAssociateManual.
     */
    private static void enterMac(SearchingActivity activity, String mac) {
        enterMac(activity, R.id.buttonAssociateManual, mac);
    }

    /**
     * Clicks the given button, types into the first EditText of the dialog it opens and presses
     * the positive button, after which the screen validates the address.
     */
    private static void enterMac(Activity activity, int button, String mac) {
        activity.findViewById(button).performClick();
        MainActivityTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText(mac);
        MainActivityTest.clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void manualMacIsStoredUpperCasedAndAMalformedOneRefused() {
        SearchingActivity activity = searching();
        // Advances the main looper's clock by 30 s so delayed work runs. By then the manual-entry
        // button must be visible.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.buttonAssociateManual).getVisibility());

        // Four groups with non-hex letters are refused with a toast and leave the MAC empty. A
        // valid lower-case address is stored upper-cased and the screen finishes; for example,
        // 88:0f:10:aa:bb:cc becomes 88:0F:10:AA:BB:CC.
        enterMac(activity, "88:0f:10:zz");
        assertEquals("Not a valid MAC address", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getMiBandMAC());

        enterMac(activity, "88:0f:10:aa:bb:cc");
        assertEquals("88:0F:10:AA:BB:CC", prefs.getMiBandMAC());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aManualMacWithAnExtraOctetIsRefusedOnTheMiFitSearch() {
        SearchingMiFitActivity activity = Robolectric.buildActivity(SearchingMiFitActivity.class).setup().get();

        // Seven octets instead of six are refused, just as on the other search screen.
        enterMac(activity, R.id.buttonManualMac, "88:0f:10:aa:bb:cc:dd");

        assertEquals("Not a valid MAC address", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getMiBandMAC());
    }

    @Test
    public void withMiFitTheUserIdIsReadFromTheBand() throws Exception {
        // Installs Mi Fit, sets a band address, removes the user id and empties the
        // notification-listener setting. The main screen should then start the Mi Fit search for
        // result with code 10003, and later ask for notification access.
        TestSupport.install("com.xiaomi.hm.health", "Mi Fit");
        prefs.setMiBandMAC(TestSupport.MAC);
        prefs.removeXiaomiUID();
        TestSupport.save(prefs);
        android.provider.Settings.Secure.putString(TestSupport.context().getContentResolver(), "enabled_notification_listeners", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SearchingMiFitActivity.class.getName(), search.intent.getComponent().getClassName());
        assertEquals(10003, search.requestCode);

        // Recording starts before the Mi Fit screen is built so that its first requests are caught
        // in order.
        List<Intent> requests = TestSupport.recordLocal("forceSetup", "UPDATE_DATETIME_DO", "READ_XIAOMI_UID_REQUEST",
                "com.mc.miband.firmwareVersionRequest");
        SearchingMiFitActivity activity = Robolectric.buildActivity(SearchingMiFitActivity.class).setup().get();
        // Four seconds of looper time are expected to send a forced setup, a time sync and the
        // user-id read, in that order.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals("forceSetup", requests.get(0).getAction());
        assertEquals("UPDATE_DATETIME_DO", requests.get(1).getAction());
        assertEquals("READ_XIAOMI_UID_REQUEST", requests.get(2).getAction());
        // more than 12 s after the last sync, the next round syncs the time again
        activity.lastSyncTime = System.currentTimeMillis() - 13000;
        // Another four seconds run the next round, whose last request must again be a time sync.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals("UPDATE_DATETIME_DO", requests.get(requests.size() - 1).getAction());

        // The band's answer comes as a local broadcast with value 12345. The screen stores it as
        // the user id, sets result 10004 and finishes.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("READ_XIAOMI_UID_OK").putExtra("value", 12345));
        ShadowLooper.idleMainLooper();
        assertEquals(12345, prefs.getXiaomiUID());
        assertEquals(10004, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // Clears recorded requests and dialogs so only what the main screen does with result 10004
        // is checked.
        requests.clear();
        ShadowDialog.reset();
        shadowOf(main).receiveResult(search.intent, 10004, null);
        assertEquals("Notification access", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // A real-time wait, then the looper runs. The notification-access dialog shows at once,
        // but the firmware version request is expected only after this wait.
        Thread.sleep(3300);
        ShadowLooper.idleMainLooper();
        assertEquals("com.mc.miband.firmwareVersionRequest", requests.get(0).getAction());
    }

    @Test
    public void helpButtonClosesTheAppThroughTheMainScreen() {
        SearchingMiFitHelpActivity help = Robolectric.buildActivity(SearchingMiFitHelpActivity.class).setup().get();

        // Restart is expected to start the main screen with the "Exit me" flag, and a main screen
        // created with that intent finishes straight away.
        help.findViewById(R.id.buttonHelpRestart).performClick();

        Intent restart = shadowOf(help).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("Exit me", false));
        assertTrue(Robolectric.buildActivity(MainActivity.class, restart).create().get().isFinishing());
    }
}
