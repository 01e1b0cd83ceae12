/*
 * Holds one app's notification settings for the band: how many times and how long it flashes and
 * vibrates, with delays and repeats, plus a daily time window and word filters. Setters that take
 * a force flag raise values below a floor unless force is true, and several getters repair stored
 * counts below 1 when read. isAppAllowed combines the time window, the disabled flag, the word
 * filters, ringer mode and screen state, reading global settings from UserPreferences, to decide
 * whether a notification is allowed. The class is Serializable, so its fields are what gets
 * stored.
 */
package com.mc.miband.model;

import android.content.Context;
import android.media.AudioManager;

import com.mc.miband.DisplayUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Application implements Serializable {

    /**
     * Values for flashMode and vibrateMode; DEFAULT_REMIND is the reminder interval that the
     * package-name constructor sets.
     */
    public static final int MODE_UNDEFINED=-1;
    public static final int MODE_NEVER=0;
    public static final int MODE_FIRST_ONLY=1;
    public static final int MODE_FIXED=2;
    public static final int MODE_ALWAYS=3;
    public static final int DEFAULT_REMIND = 10;

    private int initialDelay;
    private String mAppName;
    private String mPackageName;
    private int mBandColour;
    /**
     * Only hour and minute matter to isInPeriod, which drops the date and seconds when it formats
     * the value. Both periods are null after the no-argument constructor.
     */
    private Calendar mStartPeriod;
    private Calendar mEndPeriod;
    /**
     * When true, isAllowedNow skips the time window entirely.
     */
    private boolean mRemindAlways = true;
    private int flashMode = MODE_UNDEFINED;
    private int mRemindInterval;
    private boolean repeatUntilRead = true;
    private boolean flashFirst;
    private int vibrateMode = MODE_FIRST_ONLY;
    private int vibrateNumber = 1;
    private int flashNumber = 1;
    private int repeat = 10;
    private boolean disabled = false;
    private boolean ignoreRingMode;
    private boolean ignoreVibrateMode;
    private boolean ignoreSilenceMode;
    private boolean ignoreNotificationsScreenForce;
    private boolean ignoreNotificationsScreenUnlocked;
    private boolean ignoreNotificationsScreenOn;
    private boolean filterContentInclusive;
    private boolean filterContentExclusive;
    private String filterContentExclusiveWords;
    private String filterContentInclusiveWords;
    private boolean contactNameFilter;
    private boolean ignoreRepeatedNotification;
    private int ignoreRepeatedNotificationTime;
    private int vibrateLength = 500;
    private int flashLength = 500;
    private int flashDelay = 0;
    private int vibrateDelay = 200;
    /**
     * Starts at 0; getVibrateRepeat turns it into 1 on the first read.
     */
    private int vibrateRepeat;

    /**
     * Space-separated words that checkContactNameFilter looks for.
     */
    private String contactName = "";

    /**
     * Leaves both period calendars null and flashMode at MODE_UNDEFINED. The periods must be set
     * before isAllowedNow runs with mRemindAlways false, because getmStartPeriod reads them.
     */
    public Application() {
    }

    public Application(final String packageName) {
        this();
        mPackageName = packageName;
        vibrateMode = MODE_FIRST_ONLY;
        flashMode = MODE_ALWAYS;
        mRemindAlways = true;
        mRemindInterval = DEFAULT_REMIND;
        vibrateNumber = 1;
        flashNumber = 1;
        repeat = 10;
        disabled = false;
        vibrateLength = 500;
        flashLength = 500;
        flashDelay = 0;
        vibrateDelay = 200;
        // Both calendars start from the current moment and then have only hour and minute set,
        // giving a window of 08:00 to 23:00.
        mStartPeriod = new GregorianCalendar();
        mEndPeriod = new GregorianCalendar();
        mStartPeriod.set(Calendar.HOUR_OF_DAY, 8);
        mStartPeriod.set(Calendar.MINUTE, 0);
        mEndPeriod.set(Calendar.HOUR_OF_DAY, 23);
        mEndPeriod.set(Calendar.MINUTE, 0);
        contactName = "";
    }

    public Application(final String packageName, final String appName) {
        this(packageName);
        mAppName = appName;
    }

    /**
     * Returns true when the filter is off. Otherwise it returns true only if some space-separated
     * word of contactName occurs in the text as a substring, ignoring case. For example, words
     * "mom home" and the text "Call from Mom" match on "mom".
     */
    private boolean checkContactNameFilter(final String notificationEventText) {
        boolean result = true;
        if (contactNameFilter) {
            final String text = notificationEventText.toLowerCase();
            final String filterText = contactName.toLowerCase();
            final String[] words = filterText.split(" ");
            for (String filterWord : words) {
                if (text.indexOf(filterWord) >= 0) {
                    return result;
                }
            }

            result = false;
        }
        return result;
    }

    /**
     * Compares times of day only: each date is formatted as HH:mm and parsed back, so all three
     * fall on the same base day with minute precision. When end is before start, the window spans
     * midnight; for example, 22:00 to 06:00 lets 23:30 and 05:00 through but not 12:00. Both ends
     * count as inside. A parse failure is printed and gives false.
     */
    private static boolean isInPeriod(Date startDate, Date endDate) {
        Date currentDate;
        boolean result = false;
        try {
            final DateFormat format = new SimpleDateFormat("HH:mm");
            currentDate = format.parse(format.format(new Date()));
            startDate = format.parse(format.format(startDate));
            endDate = format.parse(format.format(endDate));

            if (endDate.before(startDate)) {
                result = currentDate.after(startDate) || currentDate.before(endDate)
                        || currentDate.equals(startDate) || currentDate.equals(endDate);
            } else {
                result = (currentDate.after(startDate) && currentDate.before(endDate))
                        || currentDate.equals(startDate) || currentDate.equals(endDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Blocks on any match: it returns false as soon as one word of filterContentExclusiveWords
     * occurs in the text, ignoring case, and true when the filter is off or nothing matches.
     * Matching is by substring, so "sale" also blocks "wholesale". The words must be non-null
     * while the filter is on.
     */
    public boolean checkFilterContentExclusive(final String notificationEventText) {
        boolean result = true;
        if (filterContentExclusive) {
            final String text = notificationEventText.toLowerCase();
            final String filterText = filterContentExclusiveWords.toLowerCase();
            // split(" ") yields an empty word for a leading or doubled space; it is skipped, as it
            // would match any text.
            final String[] words = filterText.split(" ");
            for (String filterWord : words) {
                if (!filterWord.isEmpty() && text.indexOf(filterWord) >= 0) {
                    result = false;
                    return result;
                }
            }
        }

        return result;
    }

    /**
     * The reverse of the exclusive check: when enabled, the text passes only if at least one
     * listed word occurs in it as a substring, ignoring case. For example, words "urgent meeting"
     * and the text "Meeting moved" pass on "meeting".
     */
    public boolean checkFilterContentInclusive(final String notificationEventText) {
        boolean result = true;
        if (filterContentInclusive) {
            final String text = notificationEventText.toLowerCase();
            final String filterText = filterContentInclusiveWords.toLowerCase();
            final String[] words = filterText.split(" ");
            for (String filterWord : words) {
                if (!filterWord.isEmpty() && text.indexOf(filterWord) >= 0) {
                    return result;
                }
            }

            result = false;
        }

        return result;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(final String contactName) {
        this.contactName = contactName;
    }

    public String getFilterContentExclusiveWords() {
        return filterContentExclusiveWords;
    }

    public void setFilterContentExclusiveWords(final String filterContentExclusiveWords) {
        this.filterContentExclusiveWords = filterContentExclusiveWords;
    }

    public String getFilterContentInclusiveWords() {
        return filterContentInclusiveWords;
    }

    public void setFilterContentInclusiveWords(final String filterContentInclusiveWords) {
        this.filterContentInclusiveWords = filterContentInclusiveWords;
    }

    public int getFlashDelay() {
        return flashDelay;
    }

    /**
     * With force false, a negative delay becomes 0. With force true any value is stored, which is
     * how the missed-call copy carries settings over unchanged.
     */
    public void setFlashDelay(int flashDelay, boolean force) {
        if (!force && flashDelay < 0) {
            flashDelay = 0;
        }
        this.flashDelay = flashDelay;
    }

    public int getFlashLength() {
        return flashLength;
    }

    /**
     * Floor of 100 unless forced; for example, 50 is stored as 100.
     */
    public void setFlashLength(int flashLength, boolean force) {
        if (!force && flashLength < 100) {
            flashLength = 100;
        }
        this.flashLength = flashLength;
    }

    public int getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(final int flashMode) {
        this.flashMode = flashMode;
    }

    /**
     * Writes 1 back into the field when the stored value is 0 or less, so callers always see at
     * least one flash.
     */
    public int getFlashNumber() {
        if (flashNumber <= 0) {
            flashNumber = 1;
        }
        return flashNumber;
    }

    public void setFlashNumber(final int flashNumber) {
        this.flashNumber = (flashNumber <= 0) ? 1 : flashNumber;
    }

    public int getIgnoreRepeatedNotificationTime() {
        return ignoreRepeatedNotificationTime;
    }

    public void setIgnoreRepeatedNotificationTime(final int ignoreRepeatedNotificationTime) {
        this.ignoreRepeatedNotificationTime = ignoreRepeatedNotificationTime;
    }

    public int getInitialDelay() {
        return initialDelay;
    }

    public void setInitialDelay(final int initialDelay) {
        this.initialDelay = initialDelay;
    }

    public int getRepeat() {
        return repeat;
    }

    /**
     * Has no force flag: 0 and negatives always become 1.
     */
    public void setRepeat(final int repeat) {
        this.repeat = (repeat <= 0) ? 1 : repeat;
    }

    public int getVibrateDelay() {
        return vibrateDelay;
    }

    /**
     * Floor of 200 unless forced, the same floor that setVibrateLength uses.
     */
    public void setVibrateDelay(int vibrateDelay, boolean force) {
        if (!force && vibrateDelay < 200) {
            vibrateDelay = 200;
        }
        this.vibrateDelay = vibrateDelay;
    }

    public int getVibrateLength() {
        return vibrateLength;
    }

    public void setVibrateLength(int vibrateLength, boolean force) {
        if (!force && vibrateLength < 200) {
            vibrateLength = 200;
        }

        this.vibrateLength = vibrateLength;
    }

    public int getVibrateMode() {
        return vibrateMode;
    }

    public void setVibrateMode(final int vibrateMode) {
        this.vibrateMode = vibrateMode;
    }

    /**
     * Like getFlashNumber, writes 1 back when the stored count is below 1.
     */
    public int getVibrateNumber() {
        if (vibrateNumber < 1) {
            vibrateNumber = 1;
        }

        return vibrateNumber;
    }

    public void setVibrateNumber(int vibrateNumber) {
        if (vibrateNumber < 1)
            vibrateNumber = 1;
        this.vibrateNumber = vibrateNumber;
    }

    /**
     * The field starts at 0, so the first read stores 1 and returns it.
     */
    public int getVibrateRepeat() {
        if (vibrateRepeat < 1) {
            vibrateRepeat = 1;
        }
        return vibrateRepeat;
    }

    public void setVibrateRepeat(int vibrateRepeat) {
        if (vibrateRepeat < 1) {
            vibrateRepeat = 1;
        }
        this.vibrateRepeat = vibrateRepeat;
    }

    /**
     * Short-circuits: with mRemindAlways true, the period calendars are never read.
     */
    public boolean isAllowedNow() {
        return this.ismRemindAlways() || isInPeriod(this.getmStartPeriod(), this.getmEndPeriod());
    }

    /**
     * The string passed as packageName is the text that the contact and content filters search.
     * The conditions are joined with && and stop at the first false, in this order: time window,
     * disabled flag, the three word filters, the three ringer modes, then screen state. For screen
     * unlocked and screen on, the global UserPreferences flags apply when
     * ignoreNotificationsScreenForce is false, and the app's own flags apply when it is true; a
     * null UserPreferences instance skips the global checks. Screen-on suppression applies only
     * while the global turn-screen-on option is not set. For example, force false, global
     * ignore-on true, turn-screen-on false and the screen on together give false.
     */
    public boolean isAppAllowed(final Context context, final String packageName) {
        return this.isAllowedNow() &&
                !this.isDisabled() &&
                this.checkContactNameFilter(packageName) &&
                this.checkFilterContentInclusive(packageName) &&
                this.checkFilterContentExclusive(packageName) &&
                !(this.isIgnoreRingMode() && (DisplayUtils.getRingerMode(context) == AudioManager.RINGER_MODE_NORMAL)) &&
                !(this.isIgnoreVibrateMode() && (DisplayUtils.getRingerMode(context) == AudioManager.RINGER_MODE_VIBRATE)) &&
                !(this.isIgnoreSilenceMode() && (DisplayUtils.getRingerMode(context) == AudioManager.RINGER_MODE_SILENT)) &&
                (!(UserPreferences.getInstance() != null &&
                        !this.isIgnoreNotificationsScreenForce() && UserPreferences.getInstance().isIgnoreNotificationsScreenUnlocked() &&
                        DisplayUtils.isScreenUnlocked(context))) &&
                !(this.isIgnoreNotificationsScreenForce() && this.isIgnoreNotificationsScreenUnlocked() &&
                        DisplayUtils.isScreenUnlocked(context)) &&
                (!(UserPreferences.getInstance() != null && !this.isIgnoreNotificationsScreenForce() &&
                        UserPreferences.getInstance().isIgnoreNotificationsScreenOn() &&
                        !UserPreferences.getInstance().isTurnScreenOnNotification() &&
                        DisplayUtils.isScreenOn(context))) &&
                (!(this.isIgnoreNotificationsScreenForce() &&
                        !(UserPreferences.getInstance() != null && UserPreferences.getInstance().isTurnScreenOnNotification()) &&
                        this.isIgnoreNotificationsScreenOn() &&
                        DisplayUtils.isScreenOn(context)));
    }

    public String getmAppName() {
        return mAppName;
    }

    public void setmAppName(final String mAppName) {
        this.mAppName = mAppName;
    }

    public int getmBandColour() {
        return mBandColour;
    }

    public void setmBandColour(final int mBandColour) {
        this.mBandColour = mBandColour;
    }

    /**
     * Returns the stored calendar's moment as a Date, the form isInPeriod takes.
     */
    public Date getmEndPeriod() {
        return mEndPeriod.getTime();
    }

    /**
     * Returns the stored Calendar itself, so changes made through it alter this object's window.
     * The call-entry factories pass it on this way.
     */
    public Calendar getmEndPeriodCalendar() {
        return mEndPeriod;
    }

    public void setmEndPeriod(final Calendar mEndPeriod) {
        this.mEndPeriod = mEndPeriod;
    }

    public String getmPackageName() {
        return mPackageName;
    }

    public void setmPackageName(final String mPackageName) {
        this.mPackageName = mPackageName;
    }

    public int getmRemindInterval() {
        return mRemindInterval;
    }

    /**
     * Only values 1 to 4 are raised to 5 when not forced; 0 and negatives pass through. For
     * example, 3 becomes 5 and 0 stays 0.
     */
    public void setmRemindInterval(int mRemindInterval, boolean force) {
        if (!force && mRemindInterval < 5 && mRemindInterval > 0) {
            mRemindInterval = 5;
        }
        this.mRemindInterval = mRemindInterval;
    }

    public Date getmStartPeriod() {
        return mStartPeriod.getTime();
    }

    public Calendar getmStartPeriodCalendar() {
        return mStartPeriod;
    }

    public void setmStartPeriod(final Calendar mStartPeriod) {
        this.mStartPeriod = mStartPeriod;
    }

    public boolean isContactNameFilter() {
        return contactNameFilter;
    }

    public void setContactNameFilter(final boolean contactNameFilter) {
        this.contactNameFilter = contactNameFilter;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(final boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isFilterContentExclusive() {
        return filterContentExclusive;
    }

    public void setFilterContentExclusive(final boolean filterContentExclusive) {
        this.filterContentExclusive = filterContentExclusive;
    }

    public boolean isFilterContentInclusive() {
        return filterContentInclusive;
    }

    public void setFilterContentInclusive(final boolean filterContentInclusive) {
        this.filterContentInclusive = filterContentInclusive;
    }

    public boolean isFlashFirst() {
        return flashFirst;
    }

    public void setFlashFirst(final boolean flashFirst) {
        this.flashFirst = flashFirst;
    }

    public boolean isIgnoreNotificationsScreenForce() {
        return ignoreNotificationsScreenForce;
    }

    public void setIgnoreNotificationsScreenForce(final boolean ignoreNotificationsScreenForce) {
        this.ignoreNotificationsScreenForce = ignoreNotificationsScreenForce;
    }

    public boolean isIgnoreNotificationsScreenOn() {
        return ignoreNotificationsScreenOn;
    }

    public void setIgnoreNotificationsScreenOn(final boolean ignoreNotificationsScreenOn) {
        this.ignoreNotificationsScreenOn = ignoreNotificationsScreenOn;
    }

    public boolean isIgnoreNotificationsScreenUnlocked() {
        return ignoreNotificationsScreenUnlocked;
    }

    public void setIgnoreNotificationsScreenUnlocked(final boolean ignoreNotificationsScreenUnlocked) {
        this.ignoreNotificationsScreenUnlocked = ignoreNotificationsScreenUnlocked;
    }

    public boolean isIgnoreRepeatedNotification() {
        return ignoreRepeatedNotification;
    }

    public void setIgnoreRepeatedNotification(final boolean ignoreRepeatedNotification) {
        this.ignoreRepeatedNotification = ignoreRepeatedNotification;
    }

    public boolean isIgnoreRingMode() {
        return ignoreRingMode;
    }

    public void setIgnoreRingMode(final boolean ignoreRingMode) {
        this.ignoreRingMode = ignoreRingMode;
    }

    public boolean isIgnoreSilenceMode() {
        return ignoreSilenceMode;
    }

    public void setIgnoreSilenceMode(final boolean ignoreSilenceMode) {
        this.ignoreSilenceMode = ignoreSilenceMode;
    }

    public boolean isIgnoreVibrateMode() {
        return ignoreVibrateMode;
    }

    public void setIgnoreVibrateMode(final boolean ignoreVibrateMode) {
        this.ignoreVibrateMode = ignoreVibrateMode;
    }

    public boolean isRepeatUntilRead() {
        return repeatUntilRead;
    }

    public void setRepeatUntilRead(final boolean repeatUntilRead) {
        this.repeatUntilRead = repeatUntilRead;
    }

    public boolean ismRemindAlways() {
        return mRemindAlways;
    }

    public void setmRemindAlways(final boolean mRemindAlways) {
        this.mRemindAlways = mRemindAlways;
    }
}
