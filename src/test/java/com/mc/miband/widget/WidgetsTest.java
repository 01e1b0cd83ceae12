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
    private ShadowAppWidgetManager widgets;

    @Before
    public void homeScreen() {
        prefs = TestSupport.pairedPrefs();
        widgets = shadowOf(AppWidgetManager.getInstance(TestSupport.context()));
    }

    private View widget(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) {
        return widgets.getViewFor(widgets.createWidget(provider, layout));
    }

    private static void tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void reply(Class<?> provider, String action, int value) {
        TestSupport.context().sendBroadcast(new Intent(action).setClass(TestSupport.context(), provider).putExtra("value", value));
        ShadowLooper.idleMainLooper();
    }

    private static int drawableRes(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void switchModeTapCyclesTheModeAndShowsItsIcon() throws Exception {
        View view = widget(SwitchModeWidget.class, R.layout.widget_switch_mode);

        tap(view.findViewById(R.id.imageViewSwitchMode));

        assertEquals(2, prefs.getMode());
        assertTrue(TestSupport.prefsJson().contains("\"mode\":2"));
        assertEquals(R.drawable.ic_disableled_mode, drawableRes(view, R.id.imageViewSwitchMode));
        assertEquals("LED disabled", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        reply(SwitchModeWidget.class, "com.mc.miband.refreshWidget", 0);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(2, prefs.getMode());
    }

    @Test
    public void stepsTapShowsTheSpinnerAsksAndShowsTheReply() {
        View view = widget(StepsWidget.class, R.layout.widget_steps);
        List<Intent> requests = TestSupport.recordLocal("com.mc.miband.stepsRequest");

        tap(view.findViewById(R.id.imageViewRefresh));
        assertEquals(View.VISIBLE, view.findViewById(R.id.progressBarLoading).getVisibility());
        assertEquals(1, requests.size());

        reply(StepsWidget.class, "com.mc.miband.stepsRead", 4321);
        assertEquals("4321", ((TextView) view.findViewById(R.id.textViewWidgetStepsLabel)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.progressBarLoading).getVisibility());
    }

    @Test
    public void compactTapAsksForTheBatteryShowsItAndThenAsksForSteps() {
        prefs.setWidgetTheme(1);
        View view = widget(CompactWidget.class, R.layout.widget_compact);
        List<Intent> requests = TestSupport.recordLocal("batteryStat", "com.mc.miband.stepsRequest");

        tap(view.findViewById(R.id.imageViewWidgetBatteryLevel));
        assertEquals("batteryStat", requests.get(0).getAction());

        reply(CompactWidget.class, "com.mc.miband.batteryStat", 45);
        assertEquals(R.drawable.battery50, drawableRes(view, R.id.imageViewWidgetBatteryLevel));
        TextView level = (TextView) view.findViewById(R.id.textViewWidgetBatteryLevel);
        assertEquals("45%", level.getText().toString());
        assertEquals(0xFFFFFFFF, level.getCurrentTextColor());
        assertEquals("com.mc.miband.stepsRequest", requests.get(requests.size() - 1).getAction());
    }

    @Test
    public void eachWidgetHasItsOwnLabel() throws Exception {
        PackageManager pm = TestSupport.context().getPackageManager();
        Set<String> labels = new HashSet<>();
        for (Class<?> widget : new Class<?>[] {SwitchModeWidget.class, StepsWidget.class, CompactWidget.class, Compact1x1Widget.class}) {
            labels.add(pm.getReceiverInfo(new ComponentName(TestSupport.context(), widget), 0).loadLabel(pm).toString());
        }
        assertEquals(4, labels.size());
    }

    @Test
    public void themesPickTheirBackgrounds() {
        int[] backgrounds = {R.drawable.widget_bg_white, R.drawable.widget_bg_black, R.drawable.widget_bg_trasp};
        for (int theme = 0; theme < backgrounds.length; theme++) {
            prefs.setWidgetTheme(theme);
            View view = widget(Compact1x1Widget.class, R.layout.widget_compact_1x1);
            reply(Compact1x1Widget.class, "com.mc.miband.batteryStat", 80);
            assertEquals(backgrounds[theme], shadowOf(view.findViewById(R.id.relativeCompactWidget).getBackground()).getCreatedFromResId());
        }
    }
}
