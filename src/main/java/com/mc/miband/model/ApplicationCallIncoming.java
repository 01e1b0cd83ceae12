/*
 * The fixed entry for incoming calls, identified by PACKAGE_NAME: cyan, vibrating and flashing
 * every time, with a reminder interval of 0. getCustomIncomingCall derives one from a contact
 * entry, and checkAppName resets the name to the localized string.
 */
package com.mc.miband.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.mc.miband.R;

public class ApplicationCallIncoming extends ApplicationCall {

    public static final String PACKAGE_NAME = "com.mc.miband.incomingCall";

    public ApplicationCallIncoming(Context context) {
        super(PACKAGE_NAME, context.getString(R.string.app_incoming_call));
        this.setmBandColour(Color.CYAN);
        setVibrateMode(MODE_ALWAYS);
        setFlashMode(MODE_ALWAYS);
        setmRemindInterval(0, true);
    }

    /**
     * Copies only the name, colour, vibrate mode, disabled flag, remind-always flag and the two
     * period calendars; the calendars are shared with item, not copied. Flash mode and interval
     * stay forced, and the package name stays PACKAGE_NAME.
     */
    public static ApplicationCallIncoming getCustomIncomingCall(Context context, ApplicationCallCustom item) {
        ApplicationCallIncoming result = new ApplicationCallIncoming(context);
        result.setmAppName(item.getmAppName());
        result.setmBandColour(item.getmBandColour());
        result.setVibrateMode(item.getVibrateMode());
        result.setFlashMode(MODE_ALWAYS);
        result.setmRemindInterval(0, true);
        result.setDisabled(item.isDisabled());
        result.setmRemindAlways(item.ismRemindAlways());
        result.setmStartPeriod(item.getmStartPeriodCalendar());
        result.setmEndPeriod(item.getmEndPeriodCalendar());
        return result;
    }

    @Override
    public void checkAppName(Context context) {
        updateAppName(context.getString(R.string.app_incoming_call));
    }

    @Override
    public Drawable getIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.call_incoming);
    }
}
