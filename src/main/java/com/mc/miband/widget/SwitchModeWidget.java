/*
 * A home-screen widget whose button cycles the mode stored in UserPreferences and shows the
 * matching icon and background. A tap sends the "com.mc.miband.switchMode" broadcast back to this
 * provider. onReceive loads prefs.json into UserPreferences if no instance exists yet, advances
 * the mode, saves the file, then builds fresh views with applyModeToViews and pushes them to every
 * instance through pushWidgetViews. A "refreshWidget" broadcast redraws without changing the mode
 * or showing a toast, and "forceUpdateWidget" re-runs onUpdate for all ids. When no preferences
 * can be loaded, MainActivity is opened instead.
 */
package com.mc.miband.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.mc.miband.R;
import com.mc.miband.model.UserPreferences;
import com.mc.miband.ui.MainActivity;

import java.io.FileNotFoundException;

public class SwitchModeWidget extends AppWidgetProvider {

    // re-run onUpdate for every instance of this widget
    private void refreshWidgets(final Context context) {

        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // The component is built from this runtime class, so the ids fetched below are exactly
        // those the host has bound to this provider.
        final ComponentName appWidget = new ComponentName(context.getPackageName(), getClass().getName());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(appWidget);
        onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Builds the base layout for one widget id and attaches the tap handler; icon and background
     * are filled in afterwards by applyModeToViews.
     */
    static void updateWidgetView(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        // based on layout
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_switch_mode);


        appWidgetManager.updateAppWidget(appWidgetId, views);
        // set click listener
        Intent i = new Intent(context, SwitchModeWidget.class);
        // onReceive routes only on this action string, so the two must stay identical or taps will
        // do nothing.
        i.setAction("com.mc.miband.switchMode");


        // The same request code and intent give every instance the same broadcast PendingIntent,
        // so all buttons trigger one shared mode switch.
        views.setOnClickPendingIntent(R.id.imageViewSwitchMode, PendingIntent.getBroadcast(context, 1, i, 0));
        appWidgetManager.updateAppWidget(appWidgetId, views);


    }

    /**
     * Updates the views of every instance of this provider at once, not a single widget id. The
     * update is partial, so the click listener stays.
     */
    public static void pushWidgetViews(Context context, RemoteViews views) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, SwitchModeWidget.class);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
    }

    /**
     * Sets the background from the widget theme and the icon from the current mode, with an
     * optional toast. If no UserPreferences instance exists it tries to load prefs.json; a failure
     * is only printed, and the instance stays null.
     */
    private void applyModeToViews(Context context, RemoteViews views, boolean showToast) {
        if (UserPreferences.getInstance() == null) {
            try {
                UserPreferences.loadPreferences(context, context.openFileInput("prefs.json"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Falls back to theme 0 when preferences are missing. Theme 2 selects the transparent
        // background, and every other value, such as 0 or 7, selects black.
        int theme = (UserPreferences.getInstance() != null) ? UserPreferences.getInstance().getWidgetTheme() : 0;

        if (theme == 1) {
            views.setInt(R.id.relativeSwitchModeWidget, "setBackgroundResource", R.drawable.widget_bg_black);
        } else if (theme == 2) {
            views.setInt(R.id.relativeSwitchModeWidget, "setBackgroundResource", R.drawable.widget_bg_trasp);
        } else {
            views.setInt(R.id.relativeSwitchModeWidget, "setBackgroundResource", R.drawable.widget_bg_black);
        }
        if (UserPreferences.getInstance() == null) {
            Intent i = new Intent(context, MainActivity.class);
            // The context here is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else {
            // Modes 0 to 3 each map to one icon and one toast; any other value leaves the icon
            // defined in the layout.
            switch (UserPreferences.getInstance().getMode()) {
                case 0:
                    views.setImageViewResource(R.id.imageViewSwitchMode, R.drawable.ic_normal_mode);
                    if (showToast) {
                        Toast.makeText(context, context.getString(R.string.mode_normal_toast), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    views.setImageViewResource(R.id.imageViewSwitchMode, R.drawable.ic_vibration_disabled);
                    if (showToast) {
                        Toast.makeText(context, context.getString(R.string.mode_vibrationdisabled_toast), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    views.setImageViewResource(R.id.imageViewSwitchMode, R.drawable.ic_disableled_mode);
                    if (showToast) {
                        Toast.makeText(context, context.getString(R.string.mode_leddisabled_toast), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:
                    views.setImageViewResource(R.id.imageViewSwitchMode, R.drawable.ic_silence_mode);
                    if (showToast) {
                        Toast.makeText(context, context.getString(R.string.mode_disabledall_toast), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    @Override
    public void onDisabled(Context context) {

    }

    @Override
    public void onEnabled(Context context) {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // based on layout
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_switch_mode);
        appWidgetManager.updateAppWidget(new ComponentName(context.getPackageName(), SwitchModeWidget.class.getName()), views);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The base class turns the standard widget broadcasts into calls such as onUpdate and
        // onEnabled; custom actions are checked only after that.
        super.onReceive(context, intent);
        if ("com.mc.miband.switchMode".equals(intent.getAction())) {

            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_switch_mode);
            if (UserPreferences.getInstance() == null) {
                try {
                    UserPreferences.loadPreferences(context, context.openFileInput("prefs.json"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (UserPreferences.getInstance() != null) {
                // The mode changes in memory first and is then written over prefs.json. A failed
                // save is only printed, so memory and file can disagree until the next successful
                // save.
                UserPreferences.getInstance().switchMode();

                try {
                    UserPreferences.getInstance().savePreferences(context.openFileOutput("prefs.json", Context.MODE_PRIVATE));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                applyModeToViews(context, views, true);
            } else {
                Intent i = new Intent(context, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }

            // Views are pushed even when preferences are missing, in which case they carry only
            // the bare layout.
            pushWidgetViews(context.getApplicationContext(), views);

        } else if ("com.mc.miband.refreshWidget".equals(intent.getAction())) {

            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_switch_mode);
            // Passing false keeps the toast away, so a refresh only redraws the current mode.
            applyModeToViews(context, views, false);
            pushWidgetViews(context.getApplicationContext(), views);
        } else if ("com.mc.miband.forceUpdateWidget".equals(intent.getAction())) {

            // Unlike refreshWidget, this rebuilds every instance from scratch, including its click
            // listener.
            refreshWidgets(context);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        int N = appWidgetIds.length;

        // Perform this loop procedure for each App Widget that belongs to this
        // provider
        for (int i = 0; i < N; i++) {
            // Base layout and click listener are set for this id before the partial update, which
            // then adds theme and mode on top.
            SwitchModeWidget.updateWidgetView(context, appWidgetManager, appWidgetIds[i]);

            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_switch_mode);

            applyModeToViews(context, views, false);


            pushWidgetViews(context.getApplicationContext(), views);
        }
    }
}
