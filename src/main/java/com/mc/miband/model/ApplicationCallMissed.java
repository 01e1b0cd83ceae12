/*
 * The fixed entry for missed calls, identified by PACKAGE_NAME: red, flashing every time and
 * vibrating only on the first alert. getCustomMissedCall builds one that carries a contact entry's
 * settings, and checkAppName restores the localized name.
 */
package com.mc.miband.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.mc.miband.R;

public class ApplicationCallMissed extends ApplicationCall {

    public static final String PACKAGE_NAME = "com.mc.miband.missedCall";

    public ApplicationCallMissed(Context context) {
        super(PACKAGE_NAME, context.getString(R.string.app_missed_call));
        this.setmBandColour(Color.RED);
        setFlashMode(MODE_ALWAYS);
        setVibrateMode(MODE_FIRST_ONLY);
    }

    /**
     * Copies most settings from item and passes force true, so values below the setters' floors,
     * such as a 100 ms vibrate length, arrive unchanged. The result keeps PACKAGE_NAME as its
     * package name and shares item's period calendars. It does not receive the ringer-mode,
     * screen, flash-first or contact-name settings, which keep their defaults.
     */
    public static ApplicationCallMissed getCustomMissedCall(Context context, ApplicationCallCustom item) {
        ApplicationCallMissed result = new ApplicationCallMissed(context);

        result.setFlashMode(item.getFlashMode());
        result.setmBandColour(item.getmBandColour());
        result.setVibrateMode(item.getVibrateMode());
        result.setmAppName(item.getmAppName());
        result.setmEndPeriod(item.getmEndPeriodCalendar());
        result.setmStartPeriod(item.getmStartPeriodCalendar());
        result.setmRemindInterval(item.getmRemindInterval(), true);
        result.setDisabled(item.isDisabled());
        result.setFilterContentExclusive(item.isFilterContentExclusive());
        result.setFilterContentInclusive(item.isFilterContentInclusive());
        result.setFlashDelay(item.getFlashDelay(), true);
        result.setFlashLength(item.getFlashLength(), true);
        result.setFlashNumber(item.getFlashNumber());
        result.setFilterContentExclusiveWords(item.getFilterContentExclusiveWords());
        result.setFilterContentInclusiveWords(item.getFilterContentInclusiveWords());
        result.setIgnoreRepeatedNotification(item.isIgnoreRepeatedNotification());
        result.setIgnoreRepeatedNotificationTime(item.getIgnoreRepeatedNotificationTime());
        result.setRepeat(item.getRepeat());
        result.setmPackageName(result.getmPackageName());
        result.setRepeatUntilRead(item.isRepeatUntilRead());
        result.setVibrateDelay(item.getVibrateDelay(), true);
        result.setVibrateLength(item.getVibrateLength(), true);
        // Reading item's counts through these getters writes 1 back into item wherever a count is
        // below 1, so the copy also changes item.
        result.setVibrateRepeat(item.getVibrateRepeat());
        result.setVibrateNumber(item.getVibrateNumber());
        result.setmRemindAlways(item.ismRemindAlways());
        result.setInitialDelay(item.getInitialDelay());
        return result;
    }

    @Override
    public void checkAppName(Context context) {
        // Overwrites any name copied from the contact entry.
        updateAppName(context.getString(R.string.app_missed_call));
    }

    @Override
    public Drawable getIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.call_missed);
    }
}
