/*
 * Drives the Tasker/Locale plug-in contract end to end. The host finds the edit screen and the
 * fire receiver through the manifest. Saving the edit screen answers a bundle and a blurb, and
 * reopening with that bundle restores the fields. FireReceiver turns the bundle into a notifyBand
 * local broadcast. Most tests start from saveSetting, so the bundle they fire or reopen is the one
 * the edit screen produced rather than one built by hand. Bundles that lack an extra or cannot be
 * read are fired to check that no notification goes out.
 */
package com.mc.miband.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import com.mc.miband.R;
import com.mc.miband.TestSupport;
import com.mc.miband.extras.NotificationBundles;
import com.mc.miband.model.Application;
import com.mc.miband.receiver.FireReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskerActivityTest {

    /**
     * Extra key shared by the edit intent, the saved result and the fire intent; the host hands
     * the same bundle back under it.
     */
    private static final String BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";

    @Before
    public void prefs() {
        TestSupport.pairedPrefs();
    }

    /**
     * A null saved bundle gives an edit intent with no extra, as for a new setting; setup() takes
     * the activity through create, start and resume so its views can be clicked.
     */
    private static TaskerActivity edit(Bundle saved) {
        Intent intent = new Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING");
        if (saved != null) {
            intent.putExtra(BUNDLE, saved);
        }
        return Robolectric.buildActivity(TaskerActivity.class, intent).setup().get();
    }

    /** Plays the host: edits and saves a setting, and returns the answer. */
    private static Intent saveSetting() {
        TaskerActivity activity = edit(null);
        // Tapping the colour swatch opens a colour dialog; the first SeekBar found in that
        // dialog's view tree is taken as the red channel.
        activity.findViewById(R.id.imageViewTaskerColour).performClick();
        SeekBar red = MainActivityTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SeekBar.class);
        red.setProgress(255);
        // Confirming the dialog sets the colour that the later assertions expect, 0xFFFF00FF.
        MainActivityTest.clickDialog(DialogInterface.BUTTON_POSITIVE);
        ((EditText) activity.findViewById(R.id.editTextNumberFlash)).setText("3");
        ((EditText) activity.findViewById(R.id.editTextNumberVibrations)).setText("2");
        ((SeekBar) activity.findViewById(R.id.seekBarVibrationLength)).setProgress(400);
        activity.findViewById(R.id.buttonTaskerSave).performClick();
        // Save must end the activity with RESULT_OK; the result intent is what a host would store
        // and later pass to edit or fire.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void theHostFindsTheEditScreenAndTheFireReceiver() {
        android.content.pm.PackageManager pm = TestSupport.context().getPackageManager();
        // get(0) throws if the manifest declares no match, so each of these checks both that a
        // match exists and that the first one is the expected class.
        assertEquals(TaskerActivity.class.getName(), pm.queryIntentActivities(
                new Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING"), 0).get(0).activityInfo.name);
        assertEquals(FireReceiver.class.getName(), pm.queryBroadcastReceivers(
                new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING"), 0).get(0).activityInfo.name);
    }

    @Test
    public void savingAnswersABundleAndABlurbOfTheValues() {
        Intent answer = saveSetting();

        Bundle bundle = answer.getBundleExtra(BUNDLE);
        assertTrue(NotificationBundles.hasAllNotificationExtras(bundle));
        assertEquals(0xFFFF00FF, bundle.getInt("com.mc.miband.extra.FLASH_COLOR"));
        // The blurb prints the colour's low 24 bits as hex, so 0xFFFF00FF appears as #ff00ff; the
        // message argument shows the whole blurb when a part is missing.
        String blurb = answer.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB");
        assertTrue(blurb, blurb.contains("Vibrations: 2") && blurb.contains("Vibration length: 400")
                && blurb.contains("Flashes: 3") && blurb.contains("LED: On") && blurb.contains("Colour: #ff00ff"));
    }

    @Test
    public void openedAgainTheSavedBundleFillsTheFields() {
        // Reopening with the saved bundle is the host's round trip: every value set in saveSetting
        // must come back into the fields.
        TaskerActivity activity = edit(saveSetting().getBundleExtra(BUNDLE));

        assertEquals(0xFFFF00FF, activity.bandColour);
        // An unchecked disable box matches the blurb's "LED: On".
        assertFalse(((CheckBox) activity.findViewById(R.id.checkBoxDisableTaskerLED)).isChecked());
        assertEquals("3", ((EditText) activity.findViewById(R.id.editTextNumberFlash)).getText().toString());
        assertEquals("2", ((EditText) activity.findViewById(R.id.editTextNumberVibrations)).getText().toString());
        assertEquals(400, ((SeekBar) activity.findViewById(R.id.seekBarVibrationLength)).getProgress());
    }

    private static Intent fire(Bundle bundle) {
        return new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING").putExtra(BUNDLE, bundle);
    }

    @Test
    public void firingTheBundleNotifiesTheBandWithItsValues() {
        Bundle bundle = saveSetting().getBundleExtra(BUNDLE);
        // recordLocal returns a list that collects notifyBand local broadcasts; it is read right
        // after onReceive, so the test expects the broadcast to be recorded by the time onReceive
        // returns.
        List<Intent> sent = TestSupport.recordLocal("notifyBand");

        // onReceive is called directly with the fire intent instead of going through the broadcast
        // system.
        new FireReceiver().onReceive(TestSupport.context(), fire(bundle));

        Application tasker = (Application) sent.get(0).getSerializableExtra("app");
        // The Application carries the fixed name tasker together with the bundle's colour, flash
        // count, vibration count and length.
        assertEquals("tasker", tasker.getmAppName());
        assertEquals(0xFFFF00FF, tasker.getmBandColour());
        assertEquals(3, tasker.getFlashNumber());
        assertEquals(2, tasker.getVibrateNumber());
        assertEquals(400, tasker.getVibrateLength());
    }

    @Test
    public void aBundleMissingAnExtraSendsNothing() {
        Bundle bundle = saveSetting().getBundleExtra(BUNDLE);
        // Dropping this one extra is enough for the receiver to send nothing.
        bundle.remove("com.mc.miband.extra.FLASH_COUNT");
        List<Intent> sent = TestSupport.recordLocal("notifyBand");

        new FireReceiver().onReceive(TestSupport.context(), fire(bundle));

        assertTrue(sent.isEmpty());
    }

    /** Extras whose one value has a type that no reader knows, so they fail to unparcel. */
    private static Bundle unreadableExtras() {
        // Builds a parcel in the layout readBundle reads: a length int, a fixed header int, then a
        // map with one entry whose key is BUNDLE and whose type tag, -99, matches no reader. The
        // length is first written as 0 and patched once the end is known; start and end are taken
        // around the map, so it covers the count, key and tag.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(0);
        parcel.writeInt(0x4C444E42);
        int start = parcel.dataPosition();
        parcel.writeInt(1);
        parcel.writeString(BUNDLE);
        parcel.writeInt(-99);
        int end = parcel.dataPosition();
        // Rewinding to 0 and writing over the placeholder patches the length; the second rewind
        // lets readBundle start from the beginning.
        parcel.setDataPosition(0);
        parcel.writeInt(end - start);
        parcel.setDataPosition(0);
        return parcel.readBundle();
    }

    @Test
    public void firingUnreadableExtrasSendsNothing() {
        Intent intent = new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING");
        // The unknown type tag makes reading these extras fail; the test expects onReceive to
        // return normally and send nothing.
        intent.replaceExtras(unreadableExtras());
        List<Intent> sent = TestSupport.recordLocal("notifyBand");

        new FireReceiver().onReceive(TestSupport.context(), intent);

        assertTrue(sent.isEmpty());
    }
}
