/*
 * Tests that the Robolectric environment loads the app's package name and label, and that the
 * SharePreferences activity finishes with RESULT_OK and a "result" extra holding the contents of
 * prefs.json. Each activity test first writes prefs.json to the app's private files directory, or
 * leaves it absent, and then builds the activity.
 */
package com.mc.miband;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SharePreferencesTest {

    @Test
    public void appResourcesAndManifestAreLoaded() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.mc.miband", context.getPackageName());
        assertEquals(context.getString(R.string.app_name),
                context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString());
    }

    @Test
    public void answersWithPrefsJson() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FileOutputStream out = context.openFileOutput("prefs.json", Context.MODE_PRIVATE);
        // The file holds a newline, but the answer expected below has none, so line breaks are
        // dropped from what the activity returns.
        out.write("{\"mode\":2,\n\"a\":1}".getBytes("UTF-8"));
        out.close();

        Activity activity = Robolectric.buildActivity(SharePreferences.class).setup().get();

        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
        assertEquals("{\"mode\":2,\"a\":1}",
                org.robolectric.Shadows.shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void answersEmptyWithoutPrefsJson() {
        // No prefs.json is written here, yet the activity still answers RESULT_OK, with an empty
        // string as the result.
        Activity activity = Robolectric.buildActivity(SharePreferences.class).setup().get();

        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
        assertEquals("", org.robolectric.Shadows.shadowOf(activity).getResultIntent().getStringExtra("result"));
    }
}
