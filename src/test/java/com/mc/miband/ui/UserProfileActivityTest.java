/*
 * Tests the user profile screen. The main screen prompts for a profile, and a saved profile is
 * stored in the preferences and gives the band 20 bytes of user info. Leaving with invalid numbers
 * or with No stores nothing. fill types values into the form, and leave presses back and answers
 * the confirmation dialog with the given button.
 */
package com.mc.miband.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.mc.miband.BandConnection;
import com.mc.miband.R;
import com.mc.miband.TestSupport;
import com.mc.miband.model.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    private UserPreferences prefs;

    @Before
    public void pairedBandWithMiFit() {
        // prefs is kept to read back what the screen saved; a package labelled Mi Fit is installed
        // before each test.
        prefs = TestSupport.pairedPrefs();
        TestSupport.install("com.xiaomi.hm.health", "Mi Fit");
    }

    /**
     * Spinner position 1 is the choice that makes isGender() true below; the three fields take raw
     * text so that non-numeric input can be tried.
     */
    private static UserProfileActivity fill(String year, String height, String weight) {
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        ((Spinner) activity.findViewById(R.id.spinnerGender)).setSelection(1);
        ((EditText) activity.findViewById(R.id.editTextBirthdayYear)).setText(year);
        ((EditText) activity.findViewById(R.id.editTextHeight)).setText(height);
        ((EditText) activity.findViewById(R.id.editTextWeight)).setText(weight);
        return activity;
    }

    private static void leave(UserProfileActivity activity, int button) {
        // Back does not close the screen at once: it raises a dialog, where BUTTON_POSITIVE saves
        // and BUTTON_NEGATIVE leaves the preferences as they were.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MainActivityTest.clickDialog(button);
    }

    @Test
    public void savedProfileGivesTheBandItsOwnUserInfo() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // With no saved profile yet, opening the main screen shows the Profile prompt.
        assertEquals("Profile", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        leave(fill("1985", "180", "75"), DialogInterface.BUTTON_POSITIVE);

        assertTrue(prefs.isGender());
        assertEquals(1985, prefs.getBirthdayYear());
        assertEquals(180, prefs.getHeight());
        assertEquals(75, prefs.getWeight());
        // The user info is 20 bytes and must differ from the auth key built from the MAC alone, so
        // the profile values change its bytes.
        assertEquals(20, prefs.getUserInfo().length);
        assertFalse(Arrays.equals(prefs.getUserInfo(), BandConnection.buildAuthKey(TestSupport.MAC, true)));
        // The saved year also reaches the stored JSON, not just the in-memory preferences.
        assertTrue(TestSupport.prefsJson().contains("\"birthdayYear\":1985"));

        // After the reset, a fresh main screen with the profile saved shows no dialog at all.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void aProfileWithoutNumbersIsRefusedAndNothingSaved() throws Exception {
        String before = TestSupport.prefsJson();

        // An empty year and the word tall both fail to parse as numbers, so the save is refused
        // with a toast.
        leave(fill("", "tall", "75"), DialogInterface.BUTTON_POSITIVE);

        assertEquals("Please enter the year of birth, height and weight as numbers.", ShadowToast.getTextOfLatestToast());
        assertEquals(before, TestSupport.prefsJson());
        // The year stays 0 in memory as well as in the stored JSON.
        assertEquals(0, prefs.getBirthdayYear());
    }

    @Test
    public void backAndNoLeavesThePrefsUnchanged() throws Exception {
        String before = TestSupport.prefsJson();

        UserProfileActivity activity = fill("1985", "180", "75");
        leave(activity, DialogInterface.BUTTON_NEGATIVE);

        // No still closes the screen, but writes nothing.
        assertTrue(activity.isFinishing());
        assertEquals(before, TestSupport.prefsJson());
    }
}
