/*
 * Robolectric tests of what reaches the band. Notifications are posted to NotificationService and
 * phone-state broadcasts go to CallReceiver. The local "notifyBand" and "cancelLastQueue"
 * broadcasts they send are recorded. Each test starts from paired preferences with one configured
 * chat app and Bluetooth on, then checks the recorded intents and the Application in their "app"
 * extra.
 */
package com.mc.miband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Process;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.mc.miband.model.Application;
import com.mc.miband.model.ApplicationCallCustom;
import com.mc.miband.model.ApplicationCallIncoming;
import com.mc.miband.model.ApplicationCallMissed;
import com.mc.miband.model.ApplicationCustom;
import com.mc.miband.model.UserPreferences;
import com.mc.miband.receiver.CallReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForwardingTest {

    private UserPreferences prefs;
    private Application chat;
    private NotificationService listener;
    private List<Intent> forwarded;

    /**
     * Bluetooth is switched on in the shadow adapter before the service is built; forwarded
     * collects the two local actions named.
     */
    @Before
    public void configuredChatWithBluetoothOn() {
        prefs = TestSupport.pairedPrefs();
        chat = TestSupport.configureApp(prefs, "com.example.chat", "Chat");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        listener = Robolectric.buildService(NotificationService.class).create().get();
        forwarded = TestSupport.recordLocal("notifyBand", "cancelLastQueue");
    }

    /**
     * The package doubles as the op package, with id 1, no tag and uid 0; only the title and text
     * vary between tests.
     */
    private static StatusBarNotification notification(String packageName, String title, String text) {
        Notification notification = new Notification.Builder(TestSupport.context(), "chat")
                .setContentTitle(title).setContentText(text).build();
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, 0, notification,
                Process.myUserHandle(), 0L);
    }

    /**
     * Asserts exactly one recorded broadcast, a "notifyBand", and returns its Application; tests
     * that expect a later one clear forwarded first.
     */
    private Application forwardedApp() {
        assertEquals(1, forwarded.size());
        assertEquals("notifyBand", forwarded.get(0).getAction());
        return (Application) forwarded.get(0).getSerializableExtra("app");
    }

    @Test
    public void configuredAppIsForwarded() {
        listener.onNotificationPosted(notification("com.example.chat", "Bob", "lunch?"));

        assertEquals("com.example.chat", forwardedApp().getmPackageName());
    }

    @Test
    public void textNamedByTheExclusiveFilterIsNotForwarded() {
        // The word "lunch" in the text blocks the chat app and com.other.app has no entry, so
        // neither notification is forwarded.
        chat.setFilterContentExclusive(true);
        chat.setFilterContentExclusiveWords("lunch");

        listener.onNotificationPosted(notification("com.example.chat", "Bob", "lunch?"));
        listener.onNotificationPosted(notification("com.other.app", "Bob", "hello"));

        assertTrue(forwarded.isEmpty());
    }

    @Test
    public void spacesAroundExclusiveWordsFilterNoOtherText() {
        chat.setFilterContentExclusive(true);
        // The leading and doubled spaces must not yield an empty word that matches every text, so
        // "hello" still goes through.
        chat.setFilterContentExclusiveWords(" lunch  dinner");

        listener.onNotificationPosted(notification("com.example.chat", "Bob", "hello"));

        assertEquals("com.example.chat", forwardedApp().getmPackageName());
    }

    @Test
    public void withoutLoadedPreferencesTheAppsOwnScreenFlagsDecide() throws Exception {
        chat.setIgnoreNotificationsScreenForce(true);
        // Clears UserPreferences' private static INSTANCE by reflection, so isAppAllowed runs with
        // no loaded preferences. It still allows the text despite the app's screen-force flag.
        Field instance = UserPreferences.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);

        assertTrue(chat.isAppAllowed(TestSupport.context(), "Bob: lunch?"));
    }

    @Test
    public void customEntryOfAContactIsForwardedForItsText() {
        ApplicationCustom alice = new ApplicationCustom("com.example.chat", "Chat");
        alice.setContactNameFilter(true);
        alice.setContactName("Alice");
        alice.setmBandColour(0xFFFF0000);
        // The custom entry filters by contact name and has its own red colour, so the sender
        // decides which entry is forwarded.
        prefs.addAppCustom(alice);

        listener.onNotificationPosted(notification("com.example.chat", "Alice", "see you"));
        assertEquals(0xFFFF0000, forwardedApp().getmBandColour());

        forwarded.clear();
        listener.onNotificationPosted(notification("com.example.chat", "Bob", "see you"));
        assertEquals(chat.getmBandColour(), forwardedApp().getmBandColour());
        // A sender that does not match gets the plain Application of the configured app, not the
        // custom subclass.
        assertSame(Application.class, forwardedApp().getClass());
    }

    @Test
    public void removedNotificationCancelsTheQueue() {
        // Removal sends only "cancelLastQueue" and no "notifyBand".
        listener.onNotificationRemoved(notification("com.example.chat", "Bob", "lunch?"));

        assertEquals(1, forwarded.size());
        assertEquals("cancelLastQueue", forwarded.get(0).getAction());
    }

    /**
     * The number matches ContactsProvider's contact, so the call resolves to Alice.
     */
    private static Intent phoneState(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234");
    }

    @Test
    public void callsOfACustomContactForwardItsIncomingAndMissedEntries() {
        // Registers the test provider under the contacts authority so that lookups of 5551234 find
        // contact 7.
        Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY);
        ApplicationCallCustom alice = new ApplicationCallCustom(ContactsProvider.ALICE.toString(), "7", "Alice");
        alice.setmBandColour(0xFF00FF00);
        alice.setRepeat(7);
        alice.setVibrateNumber(3);
        alice.setFilterContentInclusiveWords("in");
        alice.setFilterContentExclusiveWords("out");
        prefs.getmCallsToNotify().put("7", alice);
        CallReceiver receiver = new CallReceiver();

        receiver.onReceive(TestSupport.context(), phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        Application ringing = forwardedApp();
        assertTrue(ringing instanceof ApplicationCallIncoming);
        assertEquals(0xFF00FF00, ringing.getmBandColour());

        forwarded.clear();
        receiver.onReceive(TestSupport.context(), phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        // Going idle after ringing sends a "cancelLastQueue" first; removing it leaves
        // forwardedApp to check the single missed-call broadcast.
        assertEquals("cancelLastQueue", forwarded.remove(0).getAction());
        // The missed-call entry copies the colour, repeat, vibration count and both filters from
        // the custom entry, but carries its own package name.
        Application missed = forwardedApp();
        assertTrue(missed instanceof ApplicationCallMissed);
        assertEquals(0xFF00FF00, missed.getmBandColour());
        assertEquals(7, missed.getRepeat());
        assertEquals(3, missed.getVibrateNumber());
        assertEquals("in", missed.getFilterContentInclusiveWords());
        assertEquals("out", missed.getFilterContentExclusiveWords());
        assertEquals("com.mc.miband.missedCall", missed.getmPackageName());
    }
}
