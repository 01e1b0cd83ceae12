/*
 * Base for call entries: it keeps the Application settings but narrows isAppAllowed to the time
 * window, the disabled flag and the three ringer modes, so word filters and screen state are never
 * checked for calls. Subclasses supply an icon and a way to refresh the display name.
 */
package com.mc.miband.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;

import com.mc.miband.DisplayUtils;

public abstract class ApplicationCall extends Application {

    public ApplicationCall() {
    }

    public ApplicationCall(String mPackageName, String mAppName) {
        super(mPackageName, mAppName);
    }

    public abstract void checkAppName(Context context);

    public abstract Drawable getIcon(Context context);

    @Override
    public boolean isAppAllowed(Context context, String packageName) {
        return this.isAllowedNow() &&
                !this.isDisabled() &&
                !(this.isIgnoreRingMode() && (DisplayUtils.getRingerMode(context) == AudioManager.RINGER_MODE_NORMAL)) &&
                !(this.isIgnoreVibrateMode() && (DisplayUtils.getRingerMode(context) == AudioManager.RINGER_MODE_VIBRATE)) &&
                !(this.isIgnoreSilenceMode() && (DisplayUtils.getRingerMode(context) == AudioManager.RINGER_MODE_SILENT));
    }

    protected void updateAppName(String appName) {
        setmAppName(appName);
    }
}
