/*
 * Tests the four home-screen widgets in Robolectric's widget host with WidgetHostShadow installed,
 * so provider-wide and partial updates reach the views. Each widget is created in the host, tapped
 * through its views and answered by broadcasts sent straight to its provider class. The tests then
 * read the host's current views for icons, text, visibility and background. Taps and replies idle
 * the main looper, so the provider's work and the requests it sends run before the assertions.
 */
package com.mc.miband.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.miband.R;
import com.mc.miband.TestSupport;
import com.mc.miband.model.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class WidgetsTest {

    private UserPreferences prefs;
    /**
     * Shadow of the app's AppWidgetManager; it hosts the widgets and returns each widget's current
     * view.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void homeScreen() {
        prefs = TestSupport.pairedPrefs();
        widgets = shadowOf(AppWidgetManager.getInstance(TestSupport.context()));
        // as on a launcher, a full update replaces the widget's views
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
    }

    /**
     * Creates a widget of the given provider and layout in the host and returns its id.
     */
    private int widget(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) {
        return widgets.createWidget(provider, layout);
    }

    /**
     * Looked up again after each update, since a full update replaces the widget's views.
     */
    private View view(int widget) {
        return widgets.getViewFor(widget);
    }

    /**
     * Resource id of the drawable that the view's background was created from, which tells which
     * theme was applied.
     */
    private int background(int widget, int id) {
        return shadowOf(view(widget).findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static void tap(View view) {
        view.performClick();
        // Click handlers that post work or send broadcasts need the looper idled before their
        // effects show.
        ShadowLooper.idleMainLooper();
    }

    private static void reply(Class<?> provider, String action, int value) {
        // setClass makes the intent explicit, so only that provider receives it; the reading
        // travels in the value extra.
        TestSupport.context().sendBroadcast(new Intent(action).setClass(TestSupport.context(), provider).putExtra("value", value));
        ShadowLooper.idleMainLooper();
    }

    private static int drawableRes(View view, int id) {
        // Resource id of the drawable shown in an ImageView, used to check which icon a widget
        // displays.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void switchModeTapCyclesTheModeAndShowsItsIcon() throws Exception {
        int widget = widget(SwitchModeWidget.class, R.layout.widget_switch_mode);

        tap(view(widget).findViewById(R.id.imageViewSwitchMode));

        // One tap moves the mode to 2, shows the LED-disabled icon and toast, and writes the mode
        // to the stored JSON.
        assertEquals(2, prefs.getMode());
        assertTrue(TestSupport.prefsJson().contains("\"mode\":2"));
        assertEquals(R.drawable.ic_disableled_mode, drawableRes(view(widget), R.id.imageViewSwitchMode));
        assertEquals("LED disabled", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // A refresh broadcast redraws the widget without a toast and without changing the mode.
        reply(SwitchModeWidget.class, "com.mc.miband.refreshWidget", 0);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(2, prefs.getMode());

        tap(view(widget).findViewById(R.id.imageViewSwitchMode));
        // The next tap moves the mode from 2 to 1.
        assertEquals(1, prefs.getMode());
    }

    @Test
    public void stepsTapShowsTheSpinnerAsksAndShowsTheReply() {
        // The theme is set before the widget is created, so its first draw already uses theme 2,
        // the transparent background.
        prefs.setWidgetTheme(2);
        int widget = widget(StepsWidget.class, R.layout.widget_steps);
        assertEquals(R.drawable.widget_bg_trasp, background(widget, R.id.relativeStepsWidget));
        List<Intent> requests = TestSupport.recordLocal("com.mc.miband.stepsRequest");

        tap(view(widget).findViewById(R.id.imageViewRefresh));
        // A tap shows the loading spinner and sends exactly one stepsRequest.
        assertEquals(View.VISIBLE, view(widget).findViewById(R.id.progressBarLoading).getVisibility());
        assertEquals(1, requests.size());

        // The reply's 4321 fills the label and hides the spinner.
        reply(StepsWidget.class, "com.mc.miband.stepsRead", 4321);
        assertEquals("4321", ((TextView) view(widget).findViewById(R.id.textViewWidgetStepsLabel)).getText().toString());
        assertEquals(View.GONE, view(widget).findViewById(R.id.progressBarLoading).getVisibility());

        tap(view(widget).findViewById(R.id.imageViewRefresh));
        // Each tap sends a new request.
        assertEquals(2, requests.size());
    }

    @Test
    public void compactTapAsksForTheBatteryShowsItAndThenAsksForSteps() {
        prefs.setWidgetTheme(1);
        int widget = widget(CompactWidget.class, R.layout.widget_compact);
        assertEquals(R.drawable.widget_bg_black, background(widget, R.id.relativeCompactWidget));
        // Both actions are recorded in one list, in the order they are sent.
        List<Intent> requests = TestSupport.recordLocal("batteryStat", "com.mc.miband.stepsRequest");

        tap(view(widget).findViewById(R.id.imageViewWidgetBatteryLevel));
        assertEquals("batteryStat", requests.get(0).getAction());

        reply(CompactWidget.class, "com.mc.miband.batteryStat", 45);
        // A level of 45 shows the battery50 icon and the text 45% in white.
        assertEquals(R.drawable.battery50, drawableRes(view(widget), R.id.imageViewWidgetBatteryLevel));
        TextView level = (TextView) view(widget).findViewById(R.id.textViewWidgetBatteryLevel);
        assertEquals("45%", level.getText().toString());
        assertEquals(0xFFFFFFFF, level.getCurrentTextColor());
        // After showing the battery level, the widget goes on to ask for the steps.
        assertEquals("com.mc.miband.stepsRequest", requests.get(requests.size() - 1).getAction());

        reply(CompactWidget.class, "com.mc.miband.stepsRead", 4321);
        // The steps reply leaves the battery text as it was.
        assertEquals("45%", ((TextView) view(widget).findViewById(R.id.textViewWidgetBatteryLevel)).getText().toString());
        requests.clear();
        tap(view(widget).findViewById(R.id.imageViewWidgetBatteryLevel));
        // With the list cleared, the next tap is seen to start again with the battery request.
        assertEquals("batteryStat", requests.get(0).getAction());
    }

    @Test
    public void eachWidgetHasItsOwnLabel() throws Exception {
        PackageManager pm = TestSupport.context().getPackageManager();
        Set<String> labels = new HashSet<>();
        for (Class<?> widget : new Class<?>[] {SwitchModeWidget.class, StepsWidget.class, CompactWidget.class, Compact1x1Widget.class}) {
            labels.add(pm.getReceiverInfo(new ComponentName(TestSupport.context(), widget), 0).loadLabel(pm).toString());
        }
        // Four providers give four distinct labels, so no two widgets share one.
        assertEquals(4, labels.size());
    }

    @Test
    public void themesPickTheirBackgrounds() {
        int[] backgrounds = {R.drawable.widget_bg_white, R.drawable.widget_bg_black, R.drawable.widget_bg_trasp};
        // A new widget is made for each theme 0, 1 and 2; the battery reply makes it redraw, and
        // its background must be that theme's drawable.
        for (int theme = 0; theme < backgrounds.length; theme++) {
            prefs.setWidgetTheme(theme);
            int widget = widget(Compact1x1Widget.class, R.layout.widget_compact_1x1);
            reply(Compact1x1Widget.class, "com.mc.miband.batteryStat", 80);
            assertEquals(backgrounds[theme], background(widget, R.id.relativeCompactWidget));
        }
    }
}
