/*
 * On each broadcast it starts the band service, then arms four alarms. Their one-shot
 * PendingIntents send the "com.mc.miband.forceUpdateWidget" action directly to each widget
 * provider class, and nothing is kept between calls.
 */
package com.mc.miband.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mc.miband.MiBandCommunicationService;
import com.mc.miband.widget.Compact1x1Widget;
import com.mc.miband.widget.CompactWidget;
import com.mc.miband.widget.StepsWidget;
import com.mc.miband.widget.SwitchModeWidget;

import java.util.Date;

/**
 * Starts MiBandCommunicationService and schedules one-shot widget refreshes: the steps and compact
 * widgets after 10 s, the switch-mode widget after 20 s.
 */
public class StartupReceiver extends BroadcastReceiver {

    public StartupReceiver() {
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        Intent serviceIntent = new Intent(context, MiBandCommunicationService.class);
        context.startService(serviceIntent);

        Intent widgetIntent = new Intent(context, SwitchModeWidget.class);
        widgetIntent.setAction("com.mc.miband.forceUpdateWidget");
        // The request code is the current time cut to an int. Because each intent names a
        // different widget class, the four PendingIntents stay distinct even if two codes
        // coincide. FLAG_ONE_SHOT lets each be sent only once.
        PendingIntent refreshIntent = PendingIntent.getBroadcast(context,
                (int)System.currentTimeMillis(), widgetIntent,
                PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Alarm times are absolute wall-clock milliseconds, here now plus 20,000; RTC_WAKEUP fires
        // even while the device is asleep.
        alarmManager.set(AlarmManager.RTC_WAKEUP, new Date().getTime() + 20 * 1000, refreshIntent);

        widgetIntent = new Intent(context, StepsWidget.class);
        widgetIntent.setAction("com.mc.miband.forceUpdateWidget");
        refreshIntent = PendingIntent.getBroadcast(context,
                (int)System.currentTimeMillis(), widgetIntent,
                PendingIntent.FLAG_ONE_SHOT);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, new Date().getTime() + 10 * 1000, refreshIntent);

        widgetIntent = new Intent(context, CompactWidget.class);
        widgetIntent.setAction("com.mc.miband.forceUpdateWidget");
        refreshIntent = PendingIntent.getBroadcast(context,
                (int)System.currentTimeMillis(), widgetIntent,
                PendingIntent.FLAG_ONE_SHOT);
        // The manager fetched just above is reused for the last two alarms, which share the 10 s
        // delay with the steps widget.
        alarmManager.set(AlarmManager.RTC_WAKEUP, new Date().getTime() + 10 * 1000, refreshIntent);

        widgetIntent = new Intent(context, Compact1x1Widget.class);
        widgetIntent.setAction("com.mc.miband.forceUpdateWidget");
        refreshIntent = PendingIntent.getBroadcast(context,
                (int)System.currentTimeMillis(), widgetIntent,
                PendingIntent.FLAG_ONE_SHOT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, new Date().getTime() + 10 * 1000, refreshIntent);

    }
}
