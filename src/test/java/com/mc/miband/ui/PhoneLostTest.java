/*
 * Robolectric tests of the phone-lost feature: the main screen's switch, the PhoneLostActivity
 * minutes editor, the repeating alarm and the test menu item. The setup builds a main screen for a
 * paired band with Bluetooth on. Editor instances are built separately, and their result is handed
 * back to the main screen with receiveResult, as Robolectric does not deliver it itself.
 */
package com.mc.miband.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Switch;

import com.mc.miband.R;
import com.mc.miband.TestSupport;
import com.mc.miband.model.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneLostTest {

    private UserPreferences prefs;
    private MainActivity main;

    @Before
    public void mainScreen() {
        prefs = TestSupport.pairedPrefs();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Shadow of the system alarm manager, used to inspect scheduled alarms.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) TestSupport.context().getSystemService(Context.ALARM_SERVICE));
    }

    private Switch phoneLostSwitch() {
        return (Switch) main.findViewById(R.id.switchPhoneLost);
    }

    /**
     * Builds the editor, types the minutes and presses back, which is expected to ask whether to
     * keep the change, then answers with the given dialog button. Positive stores the minutes,
     * negative keeps the old value, and both set result 10010.
     */
    private static PhoneLostActivity apply(String minutes, int button) {
        PhoneLostActivity activity = Robolectric.buildActivity(PhoneLostActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editTextPhoneLostMinutes)).setText(minutes);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MainActivityTest.clickDialog(button);
        return activity;
    }

    @Test
    public void appliedMinutesTurnTheSwitchAndTheTickAlarmOn() {
        // Turning the switch on opens the editor for result with request code 10011.
        phoneLostSwitch().setChecked(true);
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PhoneLostActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(10011, opened.requestCode);

        PhoneLostActivity activity = apply("5", DialogInterface.BUTTON_POSITIVE);
        assertEquals(10010, shadowOf(activity).getResultCode());
        assertEquals(5, prefs.getPhoneLostMinutes());
        // Result 10010 on the main screen keeps the switch on and schedules a repeating alarm
        // whose intent carries type 5. No second editor is opened.
        shadowOf(main).receiveResult(opened.intent, 10010, null);

        assertTrue(phoneLostSwitch().isChecked());
        ShadowAlarmManager.ScheduledAlarm tick = alarms().peekNextScheduledAlarm();
        assertTrue(tick.interval > 0);
        assertEquals(5, shadowOf(tick.operation).getSavedIntent().getIntExtra("type", 0));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void switchingOffEndsWithTheMinutesAtZeroAndNoAlarm() throws Exception {
        prefs.setPhoneLostMinutes(5);
        // Enables the feature directly, without the editor, before the switch is set, so checking
        // the switch leaves no editor request behind.
        PhoneLostActivity.enablePhoneLost(main);
        phoneLostSwitch().setChecked(true);
        List<Intent> cancels = TestSupport.recordLocal("phoneLostCancel");

        // Switching off sets the minutes to 0 in memory and in prefs.json, removes every scheduled
        // alarm and sends a phoneLostCancel request.
        phoneLostSwitch().setChecked(false);
        ShadowLooper.idleMainLooper();

        assertFalse(phoneLostSwitch().isChecked());
        assertEquals(0, prefs.getPhoneLostMinutes());
        assertTrue(TestSupport.prefsJson().contains("\"phoneLostMinutes\":0"));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertFalse(cancels.isEmpty());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void leavingWithNoKeepsTheOldMinutes() {
        prefs.setPhoneLostMinutes(3);

        PhoneLostActivity activity = apply("9", DialogInterface.BUTTON_NEGATIVE);

        assertEquals(10010, shadowOf(activity).getResultCode());
        assertEquals(3, prefs.getPhoneLostMinutes());
    }

    @Test
    public void testMenuItemTogglesTheMinutesAndSendsTest() {
        List<Intent> tests = TestSupport.recordLocal("test");

        // The first tap sets the minutes to 1 and the second sets them to 0. Each tap sends one
        // test request, two in all.
        shadowOf(main).clickMenuItem(R.id.action_test);
        ShadowLooper.idleMainLooper();
        assertEquals(1, prefs.getPhoneLostMinutes());
        shadowOf(main).clickMenuItem(R.id.action_test);
        ShadowLooper.idleMainLooper();

        assertEquals(0, prefs.getPhoneLostMinutes());
        assertEquals(2, tests.size());
    }
}
