/*
 * Stateless helpers that wrap platform lookups. Package lookups return 0, "" or false when the
 * package is missing, instead of throwing. The file also computes the band's packet checksum,
 * compares dotted version strings and scales colours to the band's channel range. Most helpers
 * need a Context only to reach system services or resources.
 */
package com.mc.miband;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.PowerManager;
import android.util.Log;
import android.util.TypedValue;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers shared by the screens, the models and the band connection.
 */
public class DisplayUtils {

    private static final String TAG = "MiBandTAG";

    public static int getAppVersionCode(Context context) {
        try {
            // Reads the versionCode of this app's own package. A NameNotFoundException gives 0, so
            // callers always get a number.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            // The fallback for a missing package is the empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * CRC-8 of the band's packets: reflected polynomial 0x8C, initial value 0.
     */
    public static byte checksum(byte[] data) {
        // crc stays in 0..255. Each byte is masked to unsigned before the XOR, and each of the
        // eight steps shifts right and XORs 0x8C when the low bit was 1. For example, {0x01} goes
        // 0x8C, 0x46, 0x23, 0x9D, 0xC2, 0x61, 0xBC, 0x5E, so the result is 0x5E. Empty data gives
        // 0.
        int crc = 0;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8C : crc >>> 1;
            }
        }
        // Results above 127 come back negative as a byte. For example, 0xBC reads as -68.
        return (byte) crc;
    }

    public static int getRingerMode(Context context) {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
    }

    public static boolean isScreenOn(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
    }

    public static boolean isScreenUnlocked(Context context) {
        // Returns true whenever the keyguard reports that it is not locked.
        return !((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel. For example, 3 dp at density 1.5 is 4.5, which becomes 5
        // px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static Drawable resizeDrawable(Context context, Drawable drawable, int width, int height) {
        // width and height must both be above 0, or createBitmap throws. setBounds changes the
        // bounds of the caller's own drawable, and the new bounds stay after this returns.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Compares dotted numeric versions part by part; a missing or non-numeric part counts as 0.
     */
    public static int compareVersions(String version1, String version2) {
        // The split is on a literal dot, and the result is cut down to -1, 0 or 1. For example,
        // "1.0.10" against "1.0.9" compares 10 with 9 and returns 1, and "1.0" against "1.0.0"
        // returns 0.
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int diff = versionPart(parts1, i) - versionPart(parts2, i);
            if (diff != 0) {
                return diff < 0 ? -1 : 1;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int index) {
        try {
            // Parts are trimmed first, so " 2" parses as 2.
            return index < parts.length ? Integer.parseInt(parts[index].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long getDateDiff(Date earlier, Date later, TimeUnit unit) {
        // convert truncates toward zero, so 90000 ms in MINUTES gives 1. The result is negative
        // when later is before earlier.
        return unit.convert(later.getTime() - earlier.getTime(), TimeUnit.MILLISECONDS);
    }

    // scales each 0-255 channel down to the band's 0-6 range
    public static byte[] colourToBytes(int colour) {

        // 255 / 42 = 6, 128 / 42 = 3, and any channel below 42 becomes 0.
        byte rByte = (byte) ((Color.red(colour) & 0xFF) / 42);
        byte gByte = (byte) ((Color.green(colour) & 0xFF) / 42);
        byte bByte = (byte) ((Color.blue(colour) & 0xFF) / 42);

        return new byte[] {rByte, gByte, bByte};
    }

    public static void log(String message) {
        // Every message is logged at debug level under one shared tag.
        Log.d(TAG, message);
    }
}
