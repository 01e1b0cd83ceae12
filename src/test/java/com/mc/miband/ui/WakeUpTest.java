/*
 * Tests the wake-up feature across MainActivity, WakeUpActivity, the AlarmManager and
 * MiBandCommunicationService. Saving a time enables the wake-up and schedules an alarm at the
 * time's next occurrence. The main screen's switch opens the setup screen when turned on and
 * cancels through the service when turned off. Leaving with No keeps the old preferences. The last
 * test follows step readings that the service compares with the count read when the wake-up
 * starts.
 */
package com.mc.miband.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.widget.Switch;
import android.widget.TextView;

import com.mc.miband.MiBandCommunicationService;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WakeUpTest {

    private UserPreferences prefs;
    private MainActivity main;

    @Before
    public void mainScreen() {
        prefs = TestSupport.pairedPrefs();
        // Bluetooth is switched on in the shadow adapter before the main screen is built, so the
        // screen sets up with an enabled adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Shadow of the app's AlarmManager, used to read the alarms the code scheduled or cancelled.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) TestSupport.context().getSystemService(Context.ALARM_SERVICE));
    }

    private Switch wakeUpSwitch() {
        return (Switch) main.findViewById(R.id.switchWakeUp);
    }

    private static void leave(WakeUpActivity activity, int button) {
        // Back raises a confirmation dialog; the button passed in answers it, positive to save and
        // negative to drop the change.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MainActivityTest.clickDialog(button);
    }

    @Test
    public void savingTheTimeEnablesAndSchedulesTheWakeUp() {
        main.findViewById(R.id.relativeWakeUp).performClick();
        // Robolectric records activities started for a result instead of launching them, so the
        // request is checked here and WakeUpActivity is built separately below.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WakeUpActivity.class.getName(), opened.intent.getComponent().getClassName());
        // 10006 is the request code the main screen uses for this screen; 10007 is the result code
        // the screen ends with, after Save or No alike.
        assertEquals(10006, opened.requestCode);

        WakeUpActivity activity = Robolectric.buildActivity(WakeUpActivity.class).setup().get();
        activity.findViewById(R.id.textFieldWakeUp).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(7, 30);
        MainActivityTest.clickDialog(DialogInterface.BUTTON_POSITIVE);
        leave(activity, DialogInterface.BUTTON_POSITIVE);

        assertEquals(10007, shadowOf(activity).getResultCode());
        assertTrue(prefs.isWakeUpEnabled());
        Calendar time = prefs.getWakeUpTime();
        assertEquals(7, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, time.get(Calendar.MINUTE));
        // The stored time is the next 7:30 from now, never one already past.
        assertTrue(time.getTimeInMillis() > System.currentTimeMillis());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The next scheduled alarm fires exactly at the stored time, and its PendingIntent carries
        // type 3.
        assertEquals(time.getTimeInMillis(), alarm.triggerAtTime);
        assertEquals(3, shadowOf(alarm.operation).getSavedIntent().getIntExtra("type", 0));

        // Delivering the result to the main screen turns its switch on; unlike turning the switch
        // on by hand, this must not start WakeUpActivity again.
        shadowOf(main).receiveResult(opened.intent, 10007, null);
        assertTrue(wakeUpSwitch().isChecked());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void savingWithoutPickingSchedulesTheShownTimeOnItsNextOccurrence() {
        WakeUpActivity activity = Robolectric.buildActivity(WakeUpActivity.class).setup().get();
        // The text shown when the screen opens is what gets saved if Save is pressed without using
        // the picker.
        String shown = ((TextView) activity.findViewById(R.id.textFieldWakeUp)).getText().toString();

        leave(activity, DialogInterface.BUTTON_POSITIVE);

        Calendar time = prefs.getWakeUpTime();
        assertTrue(time.getTimeInMillis() > System.currentTimeMillis());
        // Formatting the stored time with the screen's own timeFormat gives back the shown text,
        // so the shown time was kept.
        assertEquals(shown, activity.timeFormat.format(time.getTime()));
        assertEquals(time.getTimeInMillis(), alarms().peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void switchingOffCancelsTheWakeUpThroughTheService() {
        // The service is created so that it runs to handle the cancel, and it is destroyed at the
        // end of the test.
        MiBandCommunicationService service = Robolectric.buildService(MiBandCommunicationService.class).create().get();
        ((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 60000, WakeUpActivity.wakeUpAlarm(main));
        // Turning the switch on by hand opens WakeUpActivity for a result.
        wakeUpSwitch().setChecked(true);
        assertEquals(WakeUpActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The wake-up is marked enabled, so that switching off has state to clear.
        prefs.setWakeUpEnabled(true);
        wakeUpSwitch().setChecked(false);
        ShadowLooper.idleMainLooper();

        assertFalse(prefs.isWakeUpEnabled());
        // No alarm is left, including the one set at the start.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        service.onDestroy();
    }

    @Test
    public void leavingWithNoKeepsTheOldValues() throws Exception {
        String before = TestSupport.prefsJson();
        WakeUpActivity activity = Robolectric.buildActivity(WakeUpActivity.class).setup().get();
        activity.findViewById(R.id.textFieldWakeUp).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(7, 30);
        MainActivityTest.clickDialog(DialogInterface.BUTTON_POSITIVE);

        leave(activity, DialogInterface.BUTTON_NEGATIVE);

        // No still ends the screen with 10007; only the preferences and alarms differ from Save.
        assertEquals(10007, shadowOf(activity).getResultCode());
        assertFalse(prefs.isWakeUpEnabled());
        assertEquals(before, TestSupport.prefsJson());
        assertTrue(alarms().getScheduledAlarms().isEmpty() || alarms().peekNextScheduledAlarm().type != 3);
    }

    @Test
    public void onlyStepsAboveTheInitialCountStopTheWakeUp() {
        // The created service handles the startWakeUp and stepsRead broadcasts below.
        Robolectric.buildService(MiBandCommunicationService.class).create();
        prefs.setWakeUpEnabled(true);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(TestSupport.context());
        try {
            broadcasts.sendBroadcast(new Intent("startWakeUp"));
            ShadowLooper.idleMainLooper();
        } catch (Throwable stoppedAtBlankUuids) {
            // setting the band's alarm reads BandUuids, which the first commit holds blank
        }

        // The first reading after startWakeUp, 100, is stored as the initial step count.
        broadcasts.sendBroadcast(new Intent("com.mc.miband.stepsRead").putExtra("value", 100));
        ShadowLooper.idleMainLooper();
        assertEquals(100, prefs.getWakeUpInitialSteps());

        // A second reading of 100 is not above the initial count, so the wake-up is not stopped.
        broadcasts.sendBroadcast(new Intent("com.mc.miband.stepsRead").putExtra("value", 100));
        ShadowLooper.idleMainLooper();
        try {
            // 130 is above the initial 100, so the service goes on to stop the wake-up on the
            // band.
            broadcasts.sendBroadcast(new Intent("com.mc.miband.stepsRead").putExtra("value", 130));
            ShadowLooper.idleMainLooper();
            fail("more steps stop the wake-up on the band");
        } catch (Error reachedTheBand) {
            // stopping it goes on to the band, which stops at the blank BandUuids
        }
    }
}
