/*
 * Drives a home-screen widget that shows a step count and refreshes it on a tap, or once shortly
 * after the first instance is placed. A request shows a spinner and sends a local
 * com.mc.miband.stepsRequest broadcast, and an incoming com.mc.miband.stepsRead intent carries the
 * count that is drawn and ends the refresh. The static flags loading and showRefreshToast hold
 * that state between broadcasts.
 */
package com.mc.miband.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.mc.miband.R;
import com.mc.miband.model.UserPreferences;

import java.util.Date;

public class StepsWidget extends AppWidgetProvider {

    /**
     * Set by a tap-started request and cleared by the alarm-driven one and by the result branch,
     * so each tap shows at most one toast.
     */
    static boolean showRefreshToast = false;
    /**
     * True between a steps request and its result. updateWidget uses it to pick the spinner, and
     * onUpdate uses it to skip drawing a zero count.
     */
    private static boolean loading = false;

    /**
     * Collects every placed instance through this.getClass() and reruns onUpdate on them.
     */
    private void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), this.getClass().getName()));
        onUpdate(context, appWidgetManager, ids);
    }

    /**
     * The first full update leaves the bare layout and the second adds tap targets and spinner
     * state. A full update replaces the widget, so the count shown before is lost until a partial
     * update draws it again.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_steps);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);

        //set click listeners
        Intent intent = new Intent(context, StepsWidget.class);
        intent.setAction("com.mc.miband.stepsRequestWidget");
        // Request code 2 with no flags yields one shared PendingIntent for the label, the refresh
        // icon, the steps icon and the spinner, all sending com.mc.miband.stepsRequestWidget to
        // this provider.
        PendingIntent refreshIntent = PendingIntent.getBroadcast(context, 2, intent, 0);
        views.setOnClickPendingIntent(R.id.textViewWidgetStepsLabel, refreshIntent);
        views.setOnClickPendingIntent(R.id.imageViewRefresh, refreshIntent);
        views.setOnClickPendingIntent(R.id.imageViewWidgetStepsIcon, refreshIntent);
        views.setOnClickPendingIntent(R.id.progressBarLoading, refreshIntent);
        if (loading) {
            views.setViewVisibility(R.id.progressBarLoading, View.VISIBLE);
            views.setViewVisibility(R.id.imageViewRefresh, View.GONE);
        } else {
            views.setViewVisibility(R.id.progressBarLoading, View.GONE);
            views.setViewVisibility(R.id.imageViewRefresh, View.VISIBLE);
        }
        appWidgetManager.updateAppWidget(appWidgetId, views);

    }

    /**
     * super.onReceive runs first so that system widget broadcasts still reach onUpdate and
     * onEnabled; only the three custom actions are handled below.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if ("com.mc.miband.stepsRequestWidget".equals(intent.getAction()) || "com.mc.miband.stepsRequestManual".equals(intent.getAction())) {
            if ("com.mc.miband.stepsRequestManual".equals(intent.getAction())) {
                showRefreshToast = false;
            } else {
                showRefreshToast = true;
            }
            loading = true;

            // A partial update with just the two visibility changes shows the spinner and leaves
            // the count and tap targets as they are.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_steps);
            views.setViewVisibility(R.id.progressBarLoading, View.VISIBLE);
            views.setViewVisibility(R.id.imageViewRefresh, View.GONE);
            updateWidgetViews(context.getApplicationContext(), views);

            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
            Intent broadcastIntent = new Intent("com.mc.miband.stepsRequest");
            lbm.sendBroadcast(broadcastIntent);
        } else if ("com.mc.miband.stepsRead".equals(intent.getAction())) {
            // A missing extra reads as 0, which is shown as "0".
            int steps = intent.getIntExtra("value", 0);
            // Cleared before drawing, so any rebuild from now on shows the refresh icon;
            // applySteps hides the spinner in the drawn views as well.
            loading = false;
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_steps);
            applySteps(context, views, steps);

            if (showRefreshToast) {
                Toast.makeText(context, context.getString(R.string.widget_steps_refreshed), Toast.LENGTH_SHORT).show();
            }
            showRefreshToast = false;

            updateWidgetViews(context.getApplicationContext(), views);
        } else if ("com.mc.miband.forceUpdateWidget".equals(intent.getAction())) {
            updateAllWidgets(context);
        }
    }

    /**
     * Targets the ComponentName, so these views go to every instance of this provider. The update
     * is partial: the tap targets stay.
     */
    public static void updateWidgetViews(Context context, RemoteViews views) {
        ComponentName thisWidget = new ComponentName(context,
                StepsWidget.class);

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(thisWidget), views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int appWidgetId : appWidgetIds) {
            // There may be multiple widgets active, so update all of them
            updateWidget(context, appWidgetManager, appWidgetId);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_steps);
            // Outside a refresh, every instance shows 0 steps in the current theme after its
            // rebuild.
            applySteps(context, views, 0);
            // While a refresh runs, its results draw the theme and updateWidget keeps the spinner.
            if (!loading) {
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
            }
        }
    }

    /**
     * Runs for the first instance placed. It draws a zero count for every instance by
     * ComponentName and arms one refresh without a toast.
     */
    @Override
    public void onEnabled(Context context) {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_steps);
        ComponentName thisWidget = new ComponentName(context.getPackageName(), StepsWidget.class.getName());

        views.setViewVisibility(R.id.progressBarLoading, View.GONE);

        applySteps(context, views, 0);

        //manual steps update
        Intent manualIntent = new Intent(context, StepsWidget.class);
        manualIntent.setAction("com.mc.miband.stepsRequestManual");
        // Casting the current milliseconds to int gives a request code that changes per call, so a
        // new PendingIntent is made. FLAG_ONE_SHOT lets it fire once.
        PendingIntent manualRefresh = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), manualIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 10 × 1000 ms schedules the request 10 seconds from now, and RTC_WAKEUP wakes the device
        // for it.
        alarmManager.set(AlarmManager.RTC_WAKEUP, new Date().getTime() + 10 * 1000, manualRefresh);//10 sec

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(thisWidget, views);
    }

    @Override
    public void onDisabled(Context context) {
    }

    /**
     * The theme falls back to 0 without a UserPreferences instance. 1 gives black and 2
     * transparent, both with white text, and anything else white with materialText colour. The
     * count is written as plain decimal text, and the spinner is swapped for the refresh icon.
     */
    private void applySteps(Context context, RemoteViews views, int steps) {

        int theme = 0;
        if (UserPreferences.getInstance() != null)
            theme = UserPreferences.getInstance().getWidgetTheme();

        if (theme == 1) {
            views.setInt(R.id.relativeStepsWidget, "setBackgroundResource", R.drawable.widget_bg_black);
            views.setTextColor(R.id.textViewWidgetStepsLabel, context.getResources().getColor(R.color.white));
        } else if (theme == 2) {
            views.setInt(R.id.relativeStepsWidget, "setBackgroundResource", R.drawable.widget_bg_trasp);
            views.setTextColor(R.id.textViewWidgetStepsLabel, context.getResources().getColor(R.color.white));
        } else {
            views.setInt(R.id.relativeStepsWidget, "setBackgroundResource", R.drawable.widget_bg_white);
            views.setTextColor(R.id.textViewWidgetStepsLabel, context.getResources().getColor(R.color.materialText));
        }

        views.setTextViewText(R.id.textViewWidgetStepsLabel, "" + steps);

        views.setViewVisibility(R.id.progressBarLoading, View.GONE);
        views.setViewVisibility(R.id.imageViewRefresh, View.VISIBLE);
    }
}
