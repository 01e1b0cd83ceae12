/*
 * Drives a home-screen widget on the widget_compact layout that shows a battery level and a step
 * count, refreshed one after the other. A tap or the alarm set in onEnabled starts a refresh that
 * shows a spinner and asks for the battery level over a local broadcast. The battery result is
 * drawn and then triggers the steps request, and the steps result clears the spinner. The static
 * loading and showRefreshToast flags carry state between the separate broadcasts that make up one
 * refresh.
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

public class CompactWidget extends AppWidgetProvider {

    /**
     * Raised only for a tap-started refresh and lowered by the first result branch that reads it,
     * so a tap yields a single toast.
     */
    static boolean showRefreshToast = false;
    /**
     * Marks a refresh in progress, from the request until the steps result. It decides the spinner
     * shown by updateWidget and whether onUpdate draws zero values.
     */
    private static boolean loading = false;

    /**
     * Finds this provider's instances by its runtime class and passes them to onUpdate for a full
     * rebuild.
     */
    private void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), this.getClass().getName()));
        onUpdate(context, appWidgetManager, ids);
    }

    /**
     * Two full updates in a row: the first puts the bare layout in place, and the second sets the
     * tap targets and the spinner or refresh icon. Because full updates replace the widget, values
     * shown earlier vanish until a partial update redraws them.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_compact);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);

        //set click listeners
        Intent intent = new Intent(context, CompactWidget.class);
        intent.setAction("com.mc.miband.batteryRequestWidget");
        // Request code 2 with flags 0 makes every call return the same PendingIntent, shared by
        // the four tap targets. It sends com.mc.miband.batteryRequestWidget to this provider.
        PendingIntent refreshIntent = PendingIntent.getBroadcast(context, 2, intent, 0);
        views.setOnClickPendingIntent(R.id.imageViewWidgetBatteryLevel, refreshIntent);
        views.setOnClickPendingIntent(R.id.imageViewRefresh, refreshIntent);
        views.setOnClickPendingIntent(R.id.textViewWidgetStepsLabel, refreshIntent);
        views.setOnClickPendingIntent(R.id.progressBarLoading, refreshIntent);
        // Following loading here means a rebuild during a refresh keeps the spinner showing.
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
     * The superclass dispatch runs first so that standard widget broadcasts reach onUpdate and
     * onEnabled. The branches below handle the refresh chain in order: request, battery result
     * with a follow-up steps request, then steps result.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // The manual action comes from the alarm set in onEnabled and shows no toasts; the widget
        // action comes from a tap and does.
        if ("com.mc.miband.batteryRequestWidget".equals(intent.getAction()) || "com.mc.miband.batteryRequestManual".equals(intent.getAction())) {
            if ("com.mc.miband.batteryRequestManual".equals(intent.getAction())) {
                showRefreshToast = false;
            } else {
                showRefreshToast = true;
            }
            loading = true;

            // Only the spinner and refresh icon change, through a partial update, so the values on
            // screen stay until the results arrive.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_compact);
            views.setViewVisibility(R.id.progressBarLoading, View.VISIBLE);
            views.setViewVisibility(R.id.imageViewRefresh, View.GONE);
            updateWidgetViews(context.getApplicationContext(), views);

            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
            Intent broadcastIntent = new Intent("batteryStat");
            lbm.sendBroadcast(broadcastIntent);
        } else if ("com.mc.miband.batteryStat".equals(intent.getAction())) {
            // With no "value" extra the level is 0, drawn as the batteryno icon and "0%".
            int batteryLevel = intent.getIntExtra("value", 0);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_compact);
            applyBattery(context, views, batteryLevel);

            if (showRefreshToast) {
                Toast.makeText(context, context.getString(R.string.widget_battery_refreshed), Toast.LENGTH_SHORT).show();
            }
            showRefreshToast = false;

            // The refresh is only half done here. applyBattery leaves the spinner alone, so it
            // keeps showing until the steps result.
            loading = true;

            updateWidgetViews(context.getApplicationContext(), views);

            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
            // The steps request is sent only after the battery value is on screen.
            Intent broadcastIntent = new Intent("com.mc.miband.stepsRequest");
            lbm.sendBroadcast(broadcastIntent);
        } else if ("com.mc.miband.stepsRead".equals(intent.getAction())) {
            int steps = intent.getIntExtra("value", 0);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_compact);
            // Besides the count, applySteps swaps the spinner back to the refresh icon.
            applySteps(context, views, steps);

            if (showRefreshToast) {
                Toast.makeText(context, context.getString(R.string.widget_steps_refreshed), Toast.LENGTH_SHORT).show();
            }
            showRefreshToast = false;
            // Cleared only in this branch, so later onUpdate calls once again draw zero values.
            loading = false;
            updateWidgetViews(context.getApplicationContext(), views);
        } else if ("com.mc.miband.forceUpdateWidget".equals(intent.getAction())) {
            updateAllWidgets(context);
        }
    }

    /**
     * Targets the ComponentName, so these views go to every instance of this provider. The update
     * is partial: the other values and the tap targets stay.
     */
    public static void updateWidgetViews(Context context, RemoteViews views) {
        ComponentName thisWidget = new ComponentName(context,
                CompactWidget.class);

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(thisWidget), views);
    }

    /**
     * Each id gets a full rebuild first and then, outside a refresh, a partial update showing 0%
     * with the batteryno icon and 0 steps. Skipping that partial update during a refresh keeps the
     * zeros off screen.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int appWidgetId : appWidgetIds) {
            // There may be multiple widgets active, so update all of them
            updateWidget(context, appWidgetManager, appWidgetId);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_compact);
            applyBattery(context, views, 0);
            applySteps(context, views, 0);
            // While a refresh runs, its results draw the theme and updateWidget keeps the spinner.
            if (!loading) {
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
            }
        }
    }

    /**
     * Called for the first instance placed. It draws zero values and updates every instance by
     * ComponentName, then arms a single alarm-driven refresh.
     */
    @Override
    public void onEnabled(Context context) {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_compact);
        ComponentName thisWidget = new ComponentName(context.getPackageName(), CompactWidget.class.getName());

        views.setViewVisibility(R.id.progressBarLoading, View.GONE);

        applyBattery(context, views, 0);
        applySteps(context, views, 0);

        //manual battery update
        Intent manualIntent = new Intent(context, CompactWidget.class);
        manualIntent.setAction("com.mc.miband.batteryRequestManual");
        // The request code comes from the current time cast to int, so successive calls do not
        // reuse one PendingIntent. The one-shot flag limits it to a single delivery.
        PendingIntent manualRefresh = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), manualIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 15 × 1000 ms puts the alarm 15 seconds ahead, and RTC_WAKEUP wakes the device for it.
        alarmManager.set(AlarmManager.RTC_WAKEUP, new Date().getTime() + 15 * 1000, manualRefresh);//15 sec

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(thisWidget, views);
    }

    @Override
    public void onDisabled(Context context) {
    }

    /**
     * Reads the widget theme from UserPreferences, falling back to 0 when no instance exists. 1
     * means black and 2 means transparent, both with white text; anything else means white with
     * materialText colour. Only the compact area background and the battery text are changed.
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

        // 0 or below keeps batteryno; 1–15 maps to battery10, 16–30 to battery25, 31–60 to
        // battery50, 61–80 to battery75, and above 80 to battery100. For example, 72 picks
        // battery75 and shows "72%".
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
     * Applies the same theme rule to the steps area and prints the count as plain decimal text. It
     * also resets the spinner, so every steps draw ends the loading look.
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
