/*
 * Keeps the user's notification settings and body profile in one object that Gson turns into JSON
 * and back. A static INSTANCE points at the object last built by the Context constructor,
 * installed by loadPreferences or written by savePreferences. Each load path runs
 * checkImportPreferences, which migrates entries by app version code and recreates the objects,
 * calendars and transient map the JSON leaves out. savePreferences writes the JSON to the caller's
 * stream and can also write an encrypted copy to external storage. checkBackupProFile and
 * checkBackupFreeFile read such copies back through the string form of loadPreferences.
 * calcUserInfo packs the profile into a 20-byte block that ends in a checksum.
 */
package com.mc.miband.model;

import lib.crypto.cipher.CipherConfigBuilder;
import lib.crypto.cipher.StringCipher;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.mc.miband.CipherConstants;
import com.mc.miband.ProBackupCipher;
import com.mc.miband.DisplayUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class UserPreferences {

    /**
     * Only the name of the JSON file is kept here; the methods below take streams or strings and
     * never open a file by this name.
     */
    public final static String FILE_NAME = "prefs.json";
    /**
     * setDefaultXiaomiUID copies this value into miBandUID, and calcUserInfo writes miBandUID into
     * the first four bytes of userInfo.
     */
    public final static int XIAOMIUID_DEFAULT = 170420175;
    private static final String TAG = UserPreferences.class
            .getSimpleName();
    /**
     * Stays null until the Context constructor, a load or a successful save sets it. The stream
     * form of loadPreferences can set it back to null when Gson returns no object.
     */
    private static UserPreferences INSTANCE = null;


    /**
     * Keyed by package name through addOrUpdateAppEntry. While this map is non-empty, backups are
     * written by savePreferences and no backup is restored.
     */
    private HashMap<String, Application> mAppsToNotify = new HashMap<String, Application>();
    /**
     * Each package maps to an ordered list. isFirstCustomApp, isLastCustomApp and the move methods
     * all depend on positions in that list.
     */
    private HashMap<String, List<ApplicationCustom>> mAppsCustomToNotify = new HashMap<String, List<ApplicationCustom>>();
    private HashMap<String, ApplicationCallCustom> mCallsToNotify = new HashMap<String, ApplicationCallCustom>();
    private ApplicationCallIncoming appCallIncoming;
    private ApplicationCallMissed appCallMissed;
    private boolean ignoreSilenceMode = true;
    private int mBandColourDefault = 0xFF1C5EFF;
    private String miBandMAC = "";
    private int miBandUID = 0;
    private long minDelay = 600;
    private long normalDelay = 1000;
    /**
     * Starts empty and holds 20 bytes only after calcUserInfo has run with a MAC set.
     */
    private byte[] userInfo = new byte[0];
    private boolean remindScreenOn;
    private boolean ignoreNotificationsScreenOn;
    private boolean ignoreNotificationsScreenUnlocked;
    private int mode;
    private boolean continueRemindAfterUnlock;
    private boolean modeFirstNotificationTime;
    private boolean userChooseFirstNotificationMode55;
    private boolean turnScreenOnNotification;
    private int widgetTheme;
    private boolean saveBattery;
    /**
     * Version code of the app that last normalized these prefs. A JSON without this field reads as
     * 0, which checkImportPreferences treats as a version-0 import.
     */
    private int version;

    private boolean userAgreement = false;

    private boolean sleepingTime;
    private boolean customValues;
    /**
     * Only hour and minute are used; isInSleepingTime reduces both calendars to an HH:mm string.
     */
    private Calendar sleepingTimeStart;
    private Calendar sleepingTimeEnd;
    private int phoneLostMinutes;
    private int phoneLostMinutesLastSaved;
    private boolean gender;
    private int birthdayYear;
    private int height;
    private int weight;
    private int heightUnit;
    private int weightUnit;

    private boolean wakeUpEnabled;
    private Calendar wakeUpTime;
    private int wakeUpInitialSteps;
    private int wakeUpVibrationPattern;
    private String wakeUpCustomPattern;
    private long lastAlertUpgradeV2;
    /**
     * Gson skips transient fields, so after deserialization this is null until
     * checkImportPreferences recreates it. Entries are never saved to JSON.
     */
    private transient HashMap<String, Object> transientObjs;

    private String firmwareVersion;

    public UserPreferences() {

    }

    /**
     * A new object starts with version 0, so checkImportPreferences applies the version-0 defaults
     * to both call entries and then stamps the current version. The calendars are created here, so
     * the 23:00, 08:00 and 14:00 defaults in checkImportPreferences do not apply and each holds
     * the construction time.
     */
    public UserPreferences(Context context) {
        this.appCallIncoming = new ApplicationCallIncoming(context);
        this.appCallMissed = new ApplicationCallMissed(context);
        mAppsToNotify = new HashMap<String, Application>();
        mCallsToNotify = new HashMap<String, ApplicationCallCustom>();
        sleepingTimeStart = new GregorianCalendar();
        sleepingTimeEnd = new GregorianCalendar();
        wakeUpTime = new GregorianCalendar();
        mAppsCustomToNotify = new HashMap<String, List<ApplicationCustom>>();
        this.transientObjs = new HashMap<String, Object>();
        checkImportPreferences(this, context);
        INSTANCE = this;
    }

    /**
     * Migrates and normalizes a freshly built or deserialized object in place. The steps run in
     * this order: flash-mode fix, version-0 reset, version stamp, null fills, range clamping,
     * contact names, and a new transient map.
     */
    private static void checkImportPreferences(UserPreferences userPreferences, Context context) {
        int currentVersion = DisplayUtils.getAppVersionCode(context);
        // fix flash mode of prefs saved by version 17 or earlier
        fixAppVersionMinor17(userPreferences);
        if (userPreferences.version != currentVersion) {
            // Version 0 is also what a JSON without a version field yields, so such imports get
            // the resets below.
            if (userPreferences.version == 0) {
                //user imported prefs version 0; entries they lack get the defaults below
                if (userPreferences.appCallIncoming != null) {
                    fixAppVersion0(userPreferences.appCallIncoming);
                    // Overrides the MODE_FIRST_ONLY that fixAppVersion0 just set, so the incoming
                    // call vibrates on every repeat.
                    userPreferences.appCallIncoming.setVibrateMode(Application.MODE_ALWAYS);
                }
                if (userPreferences.appCallMissed != null) {
                    fixAppVersion0(userPreferences.appCallMissed);
                }
                for (Application app : userPreferences.mAppsToNotify.values()) {
                    fixAppVersion0(app);
                }
            }

            // Stamping the version stops the version-0 reset from running again once the object is
            // saved.
            userPreferences.version = currentVersion;
        }
        if (userPreferences.appCallIncoming == null) {
            userPreferences.appCallIncoming = new ApplicationCallIncoming(
                    context);
        }
        if (userPreferences.appCallMissed == null) {
            userPreferences.appCallMissed = new ApplicationCallMissed(context);
        }

        // The incoming-call remind interval is forced to 0 on every check, whatever value was
        // stored.
        userPreferences.appCallIncoming.setmRemindInterval(0, userPreferences.isCustomValues());

        // Clamp vibrate/flash lengths and remind intervals to valid ranges
        if (!userPreferences.isCustomValues()) {
            for (Application app : userPreferences.mAppsToNotify.values()) {
                if (app.getVibrateLength() < 200) {
                    app.setVibrateLength(500, userPreferences.isCustomValues());
                }
                if (app.getFlashLength() < 100) {
                    app.setFlashLength(500, userPreferences.isCustomValues());
                }
                if (app.getmRemindInterval() < 5
                        && app.getmRemindInterval() > 0) {
                    app.setmRemindInterval(5, userPreferences.isCustomValues());
                }
                if (app.getVibrateLength() > 999) {
                    app.setVibrateLength(200, userPreferences.isCustomValues());
                }
            }
            // The same four clamps are applied to the custom call entries.
            for (Application app : userPreferences.mCallsToNotify.values()) {
                if (!userPreferences.isCustomValues()) {
                    if (app.getVibrateLength() < 200) {
                        app.setVibrateLength(500, userPreferences.isCustomValues());
                    }
                    if (app.getFlashLength() < 100) {
                        app.setFlashLength(500, userPreferences.isCustomValues());
                    }
                    if (app.getmRemindInterval() < 5
                            && app.getmRemindInterval() > 0) {
                        app.setmRemindInterval(5, userPreferences.isCustomValues());
                    }
                    if (app.getVibrateLength() > 999) {
                        app.setVibrateLength(200, userPreferences.isCustomValues());
                    }
                }
            }
        }

        // The 23:00 default applies only when the JSON lacked a start time. The date part stays
        // today's, which isInSleepingTime ignores.
        if (userPreferences.sleepingTimeStart == null) {
            userPreferences.sleepingTimeStart = new GregorianCalendar();
            userPreferences.sleepingTimeStart.set(Calendar.HOUR_OF_DAY, 23);
            userPreferences.sleepingTimeStart.set(Calendar.MINUTE, 0);
        }

        if (userPreferences.sleepingTimeEnd == null) {
            userPreferences.sleepingTimeEnd = new GregorianCalendar();
            userPreferences.sleepingTimeEnd.set(Calendar.HOUR_OF_DAY, 8);
            userPreferences.sleepingTimeEnd.set(Calendar.MINUTE, 0);
        }
        if (userPreferences.mCallsToNotify == null) {
            userPreferences.mCallsToNotify = new HashMap<String, ApplicationCallCustom>();
        }

        // The 14:00 default applies only when no wake-up time was loaded.
        if (userPreferences.wakeUpTime == null) {
            userPreferences.wakeUpTime = new GregorianCalendar();
            userPreferences.wakeUpTime.set(Calendar.HOUR_OF_DAY, 14);
            userPreferences.wakeUpTime.set(Calendar.MINUTE, 0);
        }

        if (userPreferences.mAppsCustomToNotify == null) {
            userPreferences.mAppsCustomToNotify = new HashMap<String, List<ApplicationCustom>>();
        }

        // Ensure custom notifications have a contact name
        for (List<ApplicationCustom> list : userPreferences.mAppsCustomToNotify.values()) {
            if (list != null) {
                for (ApplicationCustom appC : list) {
                    if (appC.getContactName() == null) {
                        appC.setContactName("");
                    }
                }
            }
        }

        // The map is always replaced, which drops anything a caller stored before this check ran,
        // including entries put in the constructor's map.
        userPreferences.transientObjs = new HashMap<String, Object>();
    }

    /**
     * Resets repeat and vibrate settings to fixed values and re-enables the entry. It is used for
     * version-0 imports and, unconditionally, for every app in a string import.
     */
    private static void fixAppVersion0(Application app) {
        app.setRepeatUntilRead(true);
        app.setRepeat(10);
        app.setVibrateMode(Application.MODE_FIRST_ONLY);
        app.setVibrateRepeat(10);
        app.setVibrateNumber(1);
        app.setDisabled(false);
    }

    /**
     * Only entries whose flash mode is MODE_UNDEFINED change: they become MODE_ALWAYS when
     * repeat-until-read is on and MODE_FIXED otherwise. A null argument does nothing.
     */
    private static void fixAppVersionMinor17(
            UserPreferences userPreferences) {
        if (userPreferences != null && userPreferences.version <= 17) {
            for (Application app : userPreferences.mAppsToNotify
                    .values()) {
                if (app.getFlashMode() == Application.MODE_UNDEFINED) {
                    if (app.isRepeatUntilRead()) {
                        app.setFlashMode(Application.MODE_ALWAYS);
                    } else
                        app.setFlashMode(Application.MODE_FIXED);
                }
            }
        }
    }

    /**
     * Age is the difference in year numbers only, ignoring the birth month. An unset birthdayYear
     * of 0 yields the whole current year, which calcUserInfo then truncates to one byte.
     */
    private int getAge() {
        return Calendar.getInstance().get(Calendar.YEAR) - birthdayYear;
    }

    /**
     * Can return null before any constructor call or successful load.
     */
    public static UserPreferences getInstance() {
        return INSTANCE;
    }

    /**
     * Both the reader and the stream are closed only when parsing succeeds. Any exception is
     * logged and leaves INSTANCE unchanged. If Gson yields null, INSTANCE is set to null.
     */
    public synchronized static void loadPreferences(Context context,
                                                    FileInputStream fis) {
        try {
            Gson gson = new Gson();
            JsonReader reader = new JsonReader(new BufferedReader(new InputStreamReader(fis)));

            UserPreferences userPreferences = gson.fromJson(reader,
                    UserPreferences.class);

            reader.close();
            fis.close();
            if (userPreferences != null) {
                // check for new app version and apply new settings values
                checkImportPreferences(userPreferences, context);
                // Both call entries are non-null here because checkImportPreferences has just
                // filled them.
                userPreferences.appCallIncoming.checkAppName(context);
                userPreferences.appCallMissed.checkAppName(context);
            }
            INSTANCE = userPreferences;

        } catch (Exception e) {
            Log.e(TAG, "No prefs");
        }
    }

    /**
     * Used by the backup restores. Unlike the stream form, it resets every app's vibrate and
     * remind settings before migrating, clears userAgreement, and replaces INSTANCE only when
     * parsing gives an object. Runtime exceptions from Gson are not caught here and reach the
     * caller.
     */
    public static synchronized void loadPreferences(Context context,
                                                     String jsonContent) {
        try {
            Gson gson = new Gson();
            JsonReader reader = new JsonReader(new StringReader(jsonContent));

            UserPreferences userPreferences = gson.fromJson(reader,
                    UserPreferences.class);

            reader.close();

            if (userPreferences != null) {

                // These resets run before checkImportPreferences, so its clamping then applies to
                // the values set here.
                for (Application app : userPreferences.mAppsToNotify.values()) {
                    app.setVibrateMode(Application.MODE_FIRST_ONLY);
                    app.setmRemindInterval(Application.DEFAULT_REMIND, userPreferences.isCustomValues());
                    app.setmRemindAlways(true);
                    fixAppVersion0(app);
                }

                checkImportPreferences(userPreferences, context);
                // Runs after checkImportPreferences, so appCallIncoming already exists at this
                // point.
                fixAppVersion0(userPreferences.appCallIncoming);

                // App call incoming check
                if (userPreferences.appCallIncoming == null) {
                    userPreferences.appCallIncoming = new ApplicationCallIncoming(
                            context);
                } else {
                    userPreferences.appCallIncoming.checkAppName(context);
                    // MODE_ALWAYS replaces the MODE_FIRST_ONLY that fixAppVersion0 set two steps
                    // earlier.
                    userPreferences.appCallIncoming
                            .setVibrateMode(Application.MODE_ALWAYS);
                }

                // App call missed check
                if (userPreferences.appCallMissed == null) {
                    userPreferences.appCallMissed = new ApplicationCallMissed(
                            context);
                } else {
                    userPreferences.appCallMissed.checkAppName(context);
                }
                // The restored object starts with the agreement flag cleared, whatever the backup
                // held.
                userPreferences.setUserAgreement(false);
                INSTANCE = userPreferences;
            }

        } catch (FileNotFoundException e) {
            Log.e(TAG, "No prefs");
        } catch (IOException e) {

        }
    }

    /**
     * Appends to the package's list and creates the list on first use. There is no duplicate
     * check, so the same object can be added twice, and indexOf-based ordering then sees only its
     * first position.
     */
    public void addAppCustom(ApplicationCustom app) {
        if (mAppsCustomToNotify.get(app.getmPackageName()) == null) {
            ArrayList<ApplicationCustom> list = new ArrayList<ApplicationCustom>();
            list.add(app);
            mAppsCustomToNotify.put(app.getmPackageName(), list);
        } else {
            mAppsCustomToNotify.get(app.getmPackageName()).add(app);
        }
    }

    /**
     * Replaces any earlier entry for the same package name.
     */
    public void addOrUpdateAppEntry(Application application) {
        this.mAppsToNotify.put(application.getmPackageName(), application);
    }

    /**
     * Calculates the 20 user info bytes for the Mi Band
     */
    public void calcUserInfo() {
        // Layout of the block: bytes 0-3 hold the UID low byte first (0x01020304 gives 04 03 02
        // 01); byte 4 is gender; 5 is age; 6 is height; 7 is weight; 8 is zero; then come the
        // alias bytes; the remaining bytes up to 18 stay zero; byte 19 is the checksum.
        int uid = getXiaomiUID();

        String alias = "mc";
        String mac = miBandMAC;

        byte[] userInfo = new byte[20];

        int pos = 0;

        // Without a MAC the method returns and keeps the old userInfo, because the checksum step
        // needs the MAC's last byte.
        if (mac == null || mac.length() == 0) {
            return;
        }

        userInfo[pos++] = (byte) (uid & 0x0000ff);
        userInfo[pos++] = (byte) ((uid >> 8) & 0x0000ff);
        userInfo[pos++] = (byte) ((uid >> 16) & 0x0000ff);
        userInfo[pos++] = (byte) ((uid >> 24) & 0x0000ff);
        userInfo[pos++] = (byte) (isGender() ? 1 : 0);
        // Each cast keeps only the low eight bits; for example, a height of 300 is stored as 44.
        userInfo[pos++] = (byte) getAge();
        userInfo[pos++] = (byte) getHeight();
        userInfo[pos++] = (byte) getWeight();
        userInfo[pos++] = (byte) 0x0;

        for (byte aliasByte : alias.getBytes()) {
            userInfo[pos++] = aliasByte;
        }

        // The checksum covers bytes 0 through 18 and leaves out the slot it will fill.
        byte[] checksumInput = new byte[19];

        for (int i = 0; i < checksumInput.length; i++) {
            checksumInput[i] = userInfo[i];
        }

        int crc = DisplayUtils.checksum(checksumInput);
        // The last two characters of the MAC are read as hex; a MAC ending in "3F" gives 63, which
        // is XORed into the checksum. If those characters are not hex digits, Integer.decode
        // throws NumberFormatException out of this method.
        int macLastByte = Integer
                .decode("0x" + mac.substring(mac.length() - 2, mac.length()));
        crc ^= macLastByte;

        // last byte holds the checksum
        userInfo[19] = (byte) crc;

        // The field is replaced only after the whole block is built, so an early return or an
        // exception leaves the old block in place.
        this.userInfo = userInfo;
    }

    /**
     * Restores only when no apps are configured. It decrypts the file with a StringCipher built
     * from fixed parameters and passes the text to the string form of loadPreferences, which
     * installs a new INSTANCE and does not change this object. It returns true only for non-empty
     * decrypted text; any exception yields false.
     */
    public boolean checkBackupFreeFile(Context context) {
        boolean result = false;
        if (mAppsToNotify.size() > 0) {
            return false;
        }
        File storageDir = Environment.getExternalStorageDirectory();
        File backupFolder = new File(storageDir.getAbsolutePath()
                + "/miband/mibandnotify");
        // The folder is created even though this method only reads from it.
        backupFolder.mkdirs();
        File saveFile = new File(backupFolder, "settingsfree.bak");
        if (saveFile.exists()) {
            try {
                FileInputStream fin = new FileInputStream(saveFile);
                CipherConfigBuilder cipherConfigBuilder = new CipherConfigBuilder().setKeyLength(128)
                        .setSecret("YOUR_SECRET_HERE").setKey("YOUR_KEY_HERE")
                        .setIv(CipherConstants.IV).setCharsetName("UTF8").setIterationCount(6)
                        .setDigestAlgorithm("SHA1").setBase64Mode(0)
                        .setAlgorithm("AES/CBC/PKCS5Padding")
                        .setSecureRandomAlgorithm("SHA1PRNG").setSecretKeyType("PBKDF2WithHmacSHA1");
                StringCipher cipher = cipherConfigBuilder.build();
                String decrypted = "";
                if (cipher != null) {
                    StringBuffer buffer = new StringBuffer("");
                    byte[] data = new byte[1024];
                    int charRead = 0;
                    // The file is read in 1024-byte chunks and each chunk is decoded into text
                    // before the text is decrypted as a whole.
                    while ((charRead = fin.read(data)) != -1) {
                        buffer.append(new String(data, 0, charRead));
                    }
                    decrypted = cipher.decrypt(new String(buffer));
                    fin.close();

                    if (decrypted != null && !decrypted.equals("")) {
                        loadPreferences(context, decrypted);
                        result = true;
                    }
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Reads the settingspro.bak file that savePreferences writes with the same ProBackupCipher, so
     * a saved backup round-trips through here. The rules are the same as for the free backup,
     * except that exceptions are printed.
     */
    public boolean checkBackupProFile(Context context) {
        boolean result = false;
        if (mAppsToNotify.size() > 0) {
            return false;
        }
        File storageDir = Environment.getExternalStorageDirectory();
        File backupFolder = new File(storageDir.getAbsolutePath()
                + "/miband/mibandnotify");
        backupFolder.mkdirs();
        File saveFile = new File(backupFolder, "settingspro.bak");
        if (saveFile.exists()) {
            try {
                FileInputStream fin = new FileInputStream(saveFile);
                ProBackupCipher cipher = new ProBackupCipher();

                String decrypted = "";

                StringBuffer buffer = new StringBuffer("");
                byte[] data = new byte[1024];
                int charRead = 0;
                while ((charRead = fin.read(data)) != -1) {
                    buffer.append(new String(data, 0, charRead));
                }

                decrypted = cipher.decrypt(new String(buffer));
                fin.close();

                if (decrypted != null && !decrypted.equals("")) {
                    loadPreferences(context, decrypted);
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public Application getApp(String key) {
        return mAppsToNotify.get(key);
    }

    /**
     * Refreshes each entry's stored name from the installed package label. Entries whose package
     * is not installed are left out of the result but stay in the map. The result is sorted by
     * name, ignoring case.
     */
    public List<Application> getAppArray(Context context) {
        List<Application> applications = new ArrayList<Application>();
        boolean wereFound = false;
        PackageManager pm = context.getPackageManager();
        for (Application app : mAppsToNotify.values()) {
            try {
                ApplicationInfo applicationInfo = pm.getApplicationInfo(app.getmPackageName(),
                        PackageManager.GET_META_DATA);
                String name = pm.getApplicationLabel(applicationInfo)
                        .toString();
                app.setmAppName(name);
                applications.add(app);
            } catch (PackageManager.NameNotFoundException e) {
                wereFound = true;
            }
        }
        // The comparator uses raw types; a pair that is not two Application objects compares as
        // equal.
        Collections.sort(applications, new Comparator() {
            public int compare(Object o1, Object o2) {
                if (o1 != null && o2 != null && o1 instanceof Application
                        && o2 instanceof Application) {
                    int res = ((Application) o1).getmAppName().toLowerCase()
                            .compareTo(((Application) o2).getmAppName().toLowerCase());
                    return res;
                } else {
                    return 0;
                }
            }
        });
        return applications;
    }

    public ApplicationCallIncoming getAppCallIncoming() {
        return appCallIncoming;
    }

    public ApplicationCallMissed getAppCallMissed() {
        return appCallMissed;
    }

    public int getBirthdayYear() {
        return birthdayYear;
    }

    /**
     * Copies the custom call entries and sorts them by name with case counted, so "b" sorts after
     * "Z", unlike the case-blind sort in getAppArray.
     */
    public List<Application> getCallArray(Context context) {
        List<Application> calls = new ArrayList<Application>();
        for (ApplicationCallCustom app : mCallsToNotify.values()) {
            calls.add(app);
        }

        Collections.sort(calls, new Comparator() {
            public int compare(Object o1, Object o2) {
                if (o1 != null && o2 != null && o1 instanceof Application
                        && o2 instanceof Application) {
                    return ((Application) o1).getmAppName().compareTo(
                            ((Application) o2).getmAppName());
                } else {
                    return 0;
                }
            }
        });

        return calls;

    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * A null or empty firmware version is reported as "0"; any other value is returned unchanged.
     */
    public String getFirmwareVersionFormatted() {
        String fv = firmwareVersion;
        if (fv == null || fv.equals("")) {
            fv = "0";
        }

        return fv;
    }

    public int getHeight() {
        return height;
    }

    public int getHeightUnit() {
        return heightUnit;
    }

    public long getLastAlertUpgradeV2() {
        return lastAlertUpgradeV2;
    }

    public String getMiBandMAC() {
        return miBandMAC;
    }

    public long getMinDelay() {
        return minDelay;
    }

    public int getMode() {
        return mode;
    }

    public long getNormalDelay() {
        return normalDelay;
    }

    public int getPhoneLostMinutes() {
        return phoneLostMinutes;
    }

    public int getPhoneLostMinutesLastSaved() {
        return phoneLostMinutesLastSaved;
    }

    public Calendar getSleepingTimeEnd() {
        return sleepingTimeEnd;
    }

    public Calendar getSleepingTimeStart() {
        return sleepingTimeStart;
    }

    /**
     * Returns null for an unknown id. transientObjs must already exist, which the constructor and
     * checkImportPreferences ensure.
     */
    public Object getTransientObj(String id) {
        return transientObjs.get(id);
    }

    public byte[] getUserInfo() {
        return userInfo;
    }

    public String getWakeUpCustomPattern() {
        return wakeUpCustomPattern;
    }

    public int getWakeUpInitialSteps() {
        return wakeUpInitialSteps;
    }

    public Calendar getWakeUpTime() {
        return wakeUpTime;
    }

    public int getWakeUpVibrationPattern() {
        return wakeUpVibrationPattern;
    }

    public int getWeight() {
        return weight;
    }

    public int getWeightUnit() {
        return weightUnit;
    }

    public int getWidgetTheme() {
        return widgetTheme;
    }

    public int getXiaomiUID() {
        return miBandUID;
    }

    public HashMap<String, List<ApplicationCustom>> getmAppsCustomToNotify() {
        return mAppsCustomToNotify;
    }

    public int getmBandColourDefault() {
        return mBandColourDefault;
    }

    public HashMap<String, ApplicationCallCustom> getmCallsToNotify() {
        return mCallsToNotify;
    }

    public boolean isContinueRemindAfterUnlock() {
        return continueRemindAfterUnlock;
    }

    public boolean isCustomValues() {
        return customValues;
    }

    /**
     * Position is found with indexOf, so equals decides the match. The result is false when the
     * package has no list or the app is not at index 0.
     */
    public boolean isFirstCustomApp(ApplicationCustom app) {
        List<ApplicationCustom> list = mAppsCustomToNotify.get(app
                .getmPackageName());
        if (list != null) {
            if (list.indexOf(app) == 0) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public boolean isGender() {
        return gender;
    }

    public boolean isIgnoreNotificationsScreenOn() {
        return ignoreNotificationsScreenOn;
    }

    public boolean isIgnoreNotificationsScreenUnlocked() {
        return ignoreNotificationsScreenUnlocked;
    }

    public boolean isIgnoreSilenceMode() {
        return ignoreSilenceMode;
    }

    /**
     * Formatting to HH:mm and parsing back moves all three times onto the same day, so only time
     * of day is compared, with both ends inclusive. Overnight example, 23:00 to 08:00: 02:30 is
     * before the end and gives true, while 12:00 gives false. Daytime example, 09:00 to 17:00:
     * 12:00 gives true. The sleepingTime flag is not consulted, and any exception gives false.
     */
    public boolean isInSleepingTime() {
        try {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm");

            java.util.Date nowDate = dateFormatter.parse(dateFormatter
                    .format(new Date()));

            java.util.Date startDate = dateFormatter.parse(dateFormatter
                    .format(sleepingTimeStart.getTime()));

            java.util.Date endDate = dateFormatter.parse(dateFormatter
                    .format(sleepingTimeEnd.getTime()));

            // Sleeping time spans midnight
            if (endDate.before(startDate)) {
                if (nowDate.after(startDate)) {
                    return true;
                } else if (nowDate.before(endDate)) {
                    return true;
                } else if (nowDate.equals(startDate)) {
                    return true;
                } else if (nowDate.equals(endDate)) {
                    return true;
                } else {
                    return false;
                }
            }

            if (nowDate.after(startDate) && nowDate.before(endDate)) {
                return true;
            }

            if (nowDate.equals(startDate)) {
                return true;
            }

            if (nowDate.equals(endDate)) {
                return true;
            }

            return false;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * The match uses indexOf with equals. The result is false when the package has no list.
     */
    public boolean isLastCustomApp(ApplicationCustom app) {
        List<ApplicationCustom> list = mAppsCustomToNotify.get(app
                .getmPackageName());
        if (list != null) {
            if (list.indexOf(app) == list.size() - 1) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public boolean isModeFirstNotificationTime() {
        return modeFirstNotificationTime;
    }

    public boolean isRemindScreenOn() {
        return remindScreenOn;
    }

    public boolean isSaveBattery() {
        return false;
    }

    public boolean isSleepingTime() {
        return sleepingTime;
    }

    public boolean isTurnScreenOnNotification() {
        return turnScreenOnNotification;
    }

    public boolean isUserAgreement() {
        return userAgreement;
    }

    public boolean isUserChooseFirstNotificationMode55() {
        return userChooseFirstNotificationMode55;
    }

    public boolean isWakeUpEnabled() {
        return wakeUpEnabled;
    }

    /**
     * The target index is taken before removal and clamped to the last slot. In a list of three,
     * the app at 1 gets index 2, is removed, and is re-added at 2, which is the end. The app
     * already at 2 is clamped to 2 and stays last.
     */
    public void moveDownCustomApp(ApplicationCustom app) {
        List<ApplicationCustom> list = mAppsCustomToNotify.get(app
                .getmPackageName());
        if (list != null) {
            int index = list.indexOf(app) + 1;
            if (index >= list.size()) {
                index = list.size() - 1;
            }

            list.remove(app);
            list.add(index, app);
        }
    }

    /**
     * The app at 2 moves to 1; the app at 0 computes -1, is clamped to 0, and stays first.
     */
    public void moveUpCustomApp(ApplicationCustom app) {
        List<ApplicationCustom> list = mAppsCustomToNotify.get(app
                .getmPackageName());
        if (list != null) {
            int index = list.indexOf(app) - 1;

            if (index < 0) {
                index = 0;
            }
            list.remove(app);
            list.add(index, app);
        }
    }

    /**
     * Drops both the app entry and all of that package's custom entries.
     */
    public void removeApp(Application app) {
        this.mAppsToNotify.remove(app.getmPackageName());
        this.mAppsCustomToNotify.remove(app.getmPackageName());
    }

    public void removeCall(String callName) {
        this.mCallsToNotify.remove(callName);
    }

    /**
     * Removes by equals from the package's list and returns false when the package has no list.
     */
    public boolean removeCustomApp(Application app) {
        List<ApplicationCustom> list = mAppsCustomToNotify.get(app
                .getmPackageName());
        if (list != null) {
            return list.remove(app);
        }
        return false;
    }

    /**
     * Sets the UID to 0, so calcUserInfo would then write zeros into the first four bytes.
     */
    public void removeXiaomiUID() {
        this.miBandUID = 0;
    }

    /**
     * Delegates without force, so a backup is written only when apps exist.
     */
    public synchronized void savePreferences(FileOutputStream fos) {
        savePreferences(fos, false);
    }

    /**
     * Writes the JSON and closes the caller's stream. INSTANCE becomes this object only when that
     * write succeeds, and failures are silent. The backup step runs independently, when force is
     * set or any app exists, so it is attempted even if the primary write failed.
     */
    public synchronized void savePreferences(FileOutputStream fos,
                                             boolean force) {
        Gson gson = new Gson();
        String jsonResult = gson.toJson(this);
        try {
            // Save settings to the given stream
            fos.write(jsonResult.getBytes());
            fos.close();
            INSTANCE = this;
        } catch (Exception e) {

        }
        if (force
                || (mAppsToNotify.size() > 0)) {
            try {
                ProBackupCipher cipher = new ProBackupCipher();
                File storageDir = Environment.getExternalStorageDirectory();
                File backupFolder = new File(storageDir.getAbsolutePath()
                        + "/miband/mibandnotify");
                backupFolder.mkdirs();

                // Save settings for Backup
                File saveFileBackup = new File(backupFolder, "settingspro.bak");

                String encrypted = cipher.encrypt(jsonResult);
                // Only non-empty ciphertext is written, so an existing backup is never replaced by
                // an empty file.
                if (encrypted != null && !encrypted.equals("")) {
                    fos = new FileOutputStream(saveFileBackup);
                    fos.write(encrypted.getBytes());
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setAppCallIncoming(ApplicationCallIncoming appCallIncoming) {
        this.appCallIncoming = appCallIncoming;
    }

    public void setAppCallMissed(ApplicationCallMissed appCallMissed) {
        this.appCallMissed = appCallMissed;
    }

    public void setBirthdayYear(int birthdayYear) {
        this.birthdayYear = birthdayYear;
    }

    public void setContinueRemindAfterUnlock(boolean continueRemindAfterUnlock) {
        this.continueRemindAfterUnlock = continueRemindAfterUnlock;
    }

    public void setCustomValues(boolean customValues) {
        this.customValues = customValues;
    }

    /**
     * Loads the fixed default UID used by calcUserInfo.
     */
    public void setDefaultXiaomiUID() {
        this.miBandUID = XIAOMIUID_DEFAULT;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setGender(boolean gender) {
        this.gender = gender;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHeightUnit(int heightUnit) {
        this.heightUnit = heightUnit;
    }

    public void setIgnoreNotificationsScreenOn(
            boolean ignoreNotificationsScreenOn) {
        this.ignoreNotificationsScreenOn = ignoreNotificationsScreenOn;
    }

    public void setIgnoreNotificationsScreenUnlocked(
            boolean ignoreNotificationsScreenUnlocked) {
        this.ignoreNotificationsScreenUnlocked = ignoreNotificationsScreenUnlocked;
    }

    public void setIgnoreSilenceMode(boolean ignoreSilenceMode) {
        this.ignoreSilenceMode = ignoreSilenceMode;
    }

    public void setLastAlertUpgradeV2(long lastAlertUpgradeV2) {
        this.lastAlertUpgradeV2 = lastAlertUpgradeV2;
    }

    /**
     * calcUserInfo parses the last two characters of this value as hex.
     */
    public void setMiBandMAC(String mac) {
        this.miBandMAC = mac;
    }

    public void setMinDelay(long minDelay) {
        this.minDelay = minDelay;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setModeFirstNotificationTime(boolean modeFirstNotificationTime) {
        this.modeFirstNotificationTime = modeFirstNotificationTime;
    }

    public void setNormalDelay(long normalDelay) {
        this.normalDelay = normalDelay;
    }

    public void setPhoneLostMinutes(int phoneLostMinutes) {
        this.phoneLostMinutes = phoneLostMinutes;
    }

    public void setPhoneLostMinutesLastSaved(int phoneLostMinutesLastSaved) {
        this.phoneLostMinutesLastSaved = phoneLostMinutesLastSaved;
    }

    public void setRemindScreenOn(boolean remindScreenOn) {
        this.remindScreenOn = remindScreenOn;
    }

    public void setSleepingTime(boolean sleepingTime) {
        this.sleepingTime = sleepingTime;
    }

    public void setSleepingTimeEnd(Calendar sleepingTimeEnd) {
        this.sleepingTimeEnd = sleepingTimeEnd;
    }

    public void setSleepingTimeStart(Calendar sleepingTimeStart) {
        this.sleepingTimeStart = sleepingTimeStart;
    }

    /**
     * Stores the object under a fresh random UUID and returns that key for getTransientObj. The
     * entry is lost when checkImportPreferences replaces the map.
     */
    public String setTransientObj(Object content) {
        String id = UUID.randomUUID().toString();
        transientObjs.put(id, content);
        return id;
    }

    public void setTurnScreenOnNotification(boolean turnScreenOnNotification) {
        this.turnScreenOnNotification = turnScreenOnNotification;
    }

    public void setUserAgreement(boolean userAgreement) {
        this.userAgreement = userAgreement;
    }

    public void setUserChooseFirstNotificationMode55(
            boolean userChooseFirstNotificationMode55) {
        this.userChooseFirstNotificationMode55 = userChooseFirstNotificationMode55;
    }

    public void setUserInfo(byte[] userInfo) {
        this.userInfo = userInfo;
    }

    public void setWakeUpCustomPattern(String wakeUpCustomPattern) {
        this.wakeUpCustomPattern = wakeUpCustomPattern;
    }

    public void setWakeUpEnabled(boolean wakeUpEnabled) {
        this.wakeUpEnabled = wakeUpEnabled;
    }

    public void setWakeUpInitialSteps(int wakeUpInitialSteps) {
        this.wakeUpInitialSteps = wakeUpInitialSteps;
    }

    public void setWakeUpTime(Calendar wakeUpTime) {
        this.wakeUpTime = wakeUpTime;
    }

    public void setWakeUpVibrationPattern(int wakeUpVibrationPattern) {
        this.wakeUpVibrationPattern = wakeUpVibrationPattern;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setWeightUnit(int weightUnit) {
        this.weightUnit = weightUnit;
    }

    public void setWidgetTheme(int widgetTheme) {
        this.widgetTheme = widgetTheme;
    }

    public void setXiaomiUID(int uid) {
        this.miBandUID = uid;
    }

    public void setmAppsCustomToNotify(HashMap<String, List<ApplicationCustom>> mAppsCustomToNotify) {
        this.mAppsCustomToNotify = mAppsCustomToNotify;
    }

    public void setmBandColourDefault(int mBandColourDefault) {
        this.mBandColourDefault = mBandColourDefault;
    }

    public void setmCallsToNotify(HashMap<String, ApplicationCallCustom> mCallsToNotify) {
        this.mCallsToNotify = mCallsToNotify;
    }

    /**
     * Cycles the mode as 0 to 2, 2 to 1, 1 to 3, and 3 back to 0. Any other value is left
     * unchanged.
     */
    public void switchMode() {
        switch (getMode()) {
            case 0:
                setMode(2);
                break;
            case 1:
                setMode(3);
                break;
            case 2:
                setMode(1);
                break;
            case 3:
                setMode(0);
                break;
        }
    }
}
