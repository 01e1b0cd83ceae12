/*
 * Packs flash and vibration settings, plus the app's version code, into a Bundle as seven int
 * extras, and checks whether a Bundle carries all seven. The key strings must stay the same in
 * both methods, or a bundle built here would fail the check.
 */
package com.mc.miband.extras;

import android.content.Context;
import android.os.Bundle;

import com.mc.miband.DisplayUtils;

public final class NotificationBundles {

    public static Bundle createNotificationBundle(final Context context,
                                                  final int flash,
                                                  final int flashColor,
                                                  final int flashCount,
                                                  final int vibration,
                                                  final int vibrationCount,
                                                  final int vibrationLength) {
        Bundle notificationBundle = new Bundle();
        // The version code is stored with the settings, and hasAllNotificationExtras requires it
        // like the other six keys.
        notificationBundle.putInt("com.mc.miband.extra.INT_VERSION_CODE", DisplayUtils.getAppVersionCode(context));

        notificationBundle.putInt("com.mc.miband.extra.VIBRATION", vibration);
        notificationBundle.putInt("com.mc.miband.extra.VIBRATION_COUNT", vibrationCount);
        notificationBundle.putInt("com.mc.miband.extra.FLASH", flash);
        notificationBundle.putInt("com.mc.miband.extra.FLASH_COLOR", flashColor);
        notificationBundle.putInt("com.mc.miband.extra.FLASH_COUNT", flashCount);
        notificationBundle.putInt("com.mc.miband.extra.VIBRATION_LENGTH", vibrationLength);

        return notificationBundle;
    }

    /**
     * Checks only that each key is present, not its type or range. A null bundle gives false, and
     * so does a bundle missing any one of the seven keys.
     */
    public static boolean hasAllNotificationExtras(final Bundle bundle) {
        return bundle != null &&
                bundle.containsKey("com.mc.miband.extra.VIBRATION") &&
                bundle.containsKey("com.mc.miband.extra.VIBRATION_COUNT") &&
                bundle.containsKey("com.mc.miband.extra.FLASH") &&
                bundle.containsKey("com.mc.miband.extra.FLASH_COLOR") &&
                bundle.containsKey("com.mc.miband.extra.FLASH_COUNT") &&
                bundle.containsKey("com.mc.miband.extra.INT_VERSION_CODE") &&
                bundle.containsKey("com.mc.miband.extra.VIBRATION_LENGTH");
    }
}
