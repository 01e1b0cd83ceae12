/*
 * Shows a battery level and a step count in one small widget and refreshes both in a chain, either
 * on a tap or once shortly after the first instance is placed. A refresh request shows a spinner
 * and sends a local "batteryStat" broadcast. An incoming com.mc.miband.batteryStat intent carries
 * the level, which is drawn before steps are requested, and a com.mc.miband.stepsRead intent
 * carries the count that ends the refresh. The static flags loading and showRefreshToast carry
 * this state from one broadcast to the next, since each broadcast may reach a new receiver object.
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

public class Compact1x1Widget extends AppWidgetProvider {

    /**
     * Only a tap-started request sets this; the alarm-driven request clears it, and whichever
     * result branch reads it clears it again, so one refresh shows at most one toast.
     */
    static boolean showRefreshToast = false;
    /**
     * True from a refresh request until a steps result arrives. updateWidget reads it to keep the
     * spinner, and onUpdate reads it to skip drawing zero values over a refresh in progress.
     */
    private static boolean loading = false;

    /**
     * Looks up every placed instance through this.getClass() and reruns onUpdate on them. That
     * rebuilds the tap targets and, when no refresh runs, redraws 0% and 0 steps.
     */
    private void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), this.getClass().getName()));
        onUpdate(context, appWidgetManager, ids);
    }

    /**
     * updateAppWidget replaces the whole widget, so the first call leaves the bare layout and the
     * second adds tap targets and spinner state. Values drawn earlier are lost until a partial
     * update draws them again.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_compact_1x1);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);

        //set click listeners
        Intent intent = new Intent(context, Compact1x1Widget.class);
        intent.setAction("com.mc.miband.batteryRequestWidget");
        // A fixed request code of 2 with no flags returns the same PendingIntent on every call.
        // All four views and all instances therefore share one tap action, which sends
        // com.mc.miband.batteryRequestWidget back to this provider.
        PendingIntent refreshIntent = PendingIntent.getBroadcast(context, 2, intent, 0);
        views.setOnClickPendingIntent(R.id.imageViewWidgetBatteryLevel, refreshIntent);
        views.setOnClickPendingIntent(R.id.imageViewRefresh, refreshIntent);
        views.setOnClickPendingIntent(R.id.textViewWidgetStepsLabel, refreshIntent);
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
     * onEnabled. The custom actions below form the refresh chain: request, battery result, steps
     * request, steps result. Any other action does nothing here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Both a tap and the alarm set by onEnabled start a refresh here.
        if ("com.mc.miband.batteryRequestWidget".equals(intent.getAction()) || "com.mc.miband.batteryRequestManual".equals(intent.getAction())) {
            if ("com.mc.miband.batteryRequestManual".equals(intent.getAction())) {
                showRefreshToast = false;
            } else {
                showRefreshToast = true;
            }
            loading = true;

            // A fresh RemoteViews holding only the two visibility changes is sent as a partial
            // update, which swaps in the spinner while the values and tap targets stay.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_compact_1x1);
            views.setViewVisibility(R.id.progressBarLoading, View.VISIBLE);
            views.setViewVisibility(R.id.imageViewRefresh, View.GONE);
            updateWidgetViews(context.getApplicationContext(), views);

            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
            Intent broadcastIntent = new Intent("batteryStat");
            lbm.sendBroadcast(broadcastIntent);
        } else if ("com.mc.miband.batteryStat".equals(intent.getAction())) {
            // A missing extra reads as 0, which applyBattery draws as the batteryno icon with
            // "0%".
            int batteryLevel = intent.getIntExtra("value", 0);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_compact_1x1);
            applyBattery(context, views, batteryLevel);

            if (showRefreshToast) {
                Toast.makeText(context, context.getString(R.string.widget_battery_refreshed), Toast.LENGTH_SHORT).show();
            }
            showRefreshToast = false;

            // Stays true because the steps result is still pending. applyBattery never touches the
            // spinner, so it stays visible.
            loading = true;

            updateWidgetViews(context.getApplicationContext(), views);

            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
            // Steps are requested only after the battery value has been drawn, which keeps the two
            // requests in sequence.
            Intent broadcastIntent = new Intent("com.mc.miband.stepsRequest");
            lbm.sendBroadcast(broadcastIntent);
        } else if ("com.mc.miband.stepsRead".equals(intent.getAction())) {
            int steps = intent.getIntExtra("value", 0);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_compact_1x1);
            // applySteps also hides the spinner and shows the refresh icon, which is what visibly
            // ends the refresh.
            applySteps(context, views, steps);

            if (showRefreshToast) {
                Toast.makeText(context, context.getString(R.string.widget_steps_refreshed), Toast.LENGTH_SHORT).show();
            }
            showRefreshToast = false;
            loading = false;
            updateWidgetViews(context.getApplicationContext(), views);
        } else if ("com.mc.miband.forceUpdateWidget".equals(intent.getAction())) {
            updateAllWidgets(context);
        }
    }

    /**
     * The target is the ComponentName rather than single ids, so these views go to every instance
     * of this provider. The update is partial: the other values and the tap targets stay.
     */
    public static void updateWidgetViews(Context context, RemoteViews views) {
        ComponentName thisWidget = new ComponentName(context,
                Compact1x1Widget.class);

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(thisWidget), views);
    }

    /**
     * For each id, the full rebuild runs first so that the partial update lands on a layout that
     * already has its tap targets. The partial update draws 0% with the batteryno icon and 0 steps
     * in the current theme.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int appWidgetId : appWidgetIds) {
            // There may be multiple widgets active, so update all of them
            updateWidget(context, appWidgetManager, appWidgetId);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_compact_1x1);
            applyBattery(context, views, 0);
            applySteps(context, views, 0);
            // While a refresh runs, its results draw the theme and updateWidget keeps the spinner.
            if (!loading) {
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
            }
        }
    }

    /**
     * Runs when the first instance is placed. It draws zeroed values, sends them by ComponentName
     * so every instance gets them, and schedules one refresh that shows no toast.
     */
    @Override
    public void onEnabled(Context context) {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_compact_1x1);
        ComponentName thisWidget = new ComponentName(context.getPackageName(), Compact1x1Widget.class.getName());

        views.setViewVisibility(R.id.progressBarLoading, View.GONE);

        applyBattery(context, views, 0);
        applySteps(context, views, 0);

        //manual battery update
        Intent manualIntent = new Intent(context, Compact1x1Widget.class);
        manualIntent.setAction("com.mc.miband.batteryRequestManual");
        // Casting the current time in milliseconds to int gives a request code that changes from
        // call to call, so a new PendingIntent is made instead of an earlier one being reused.
        // FLAG_ONE_SHOT lets it fire only once.
        PendingIntent manualRefresh = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), manualIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP at now plus 15 × 1000 ms fires 15 seconds later, even if the device is
        // asleep.
        alarmManager.set(AlarmManager.RTC_WAKEUP, new Date().getTime() + 15 * 1000, manualRefresh);//15 sec

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(thisWidget, views);
    }

    @Override
    public void onDisabled(Context context) {
    }

    /**
     * The theme defaults to 0 when UserPreferences has no instance. Theme 1 gives a black
     * background with white text, 2 a transparent one with white text, and any other value white
     * with materialText colour. Only the compact area and the battery text are styled here.
     */
    private static void applyBattery(Context context, RemoteViews views, int batteryLevel) {
        int theme = 0;
        if (UserPreferences.getInstance() != null)
            theme = UserPreferences.getInstance().getWidgetTheme();

        if (theme == 1) {
            views.setInt(R.id.relativeCompactWidget, "setBackgroundResource", R.drawable.widget_bg_black);
            views.setTextColor(R.id.textViewWidgetBatteryLevel, context.getResources().getColor(R.color.white));
        } else if (theme == 2) {
            views.setInt(R.id.relativeCompactWidget, "setBackgroundResource", R.drawable.widget_bg_trasp);
            views.setTextColor(R.id.textViewWidgetBatteryLevel, context.getResources().getColor(R.color.white));
        } else {
            views.setInt(R.id.relativeCompactWidget, "setBackgroundResource", R.drawable.widget_bg_white);
            views.setTextColor(R.id.textViewWidgetBatteryLevel, context.getResources().getColor(R.color.materialText));
        }

        // Buckets by upper bound: 1–15 battery10, 16–30 battery25, 31–60 battery50, 61–80
        // battery75, above 80 battery100, and 0 or below batteryno. For example, 45 picks
        // battery50 and shows "45%".
        int batteryRes = R.drawable.batteryno;
        if (batteryLevel > 0 && batteryLevel <= 15) {
            batteryRes = R.drawable.battery10;
        } else if (batteryLevel > 15 && batteryLevel <= 30) {
            batteryRes = R.drawable.battery25;
        } else if (batteryLevel > 30 && batteryLevel <= 60) {
            batteryRes = R.drawable.battery50;
        } else if (batteryLevel > 60 && batteryLevel <= 80) {
            batteryRes = R.drawable.battery75;
        } else if (batteryLevel > 80) {
            batteryRes = R.drawable.battery100;
        }
        views.setImageViewResource(R.id.imageViewWidgetBatteryLevel, batteryRes);
        views.setTextViewText(R.id.textViewWidgetBatteryLevel, batteryLevel + "%");
    }

    /**
     * Styles the steps area by the same theme rule and writes the count as plain decimal text.
     * Resetting the spinner here makes every steps draw, onUpdate's zero included, show the
     * refresh icon.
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
