package com.mc.miband;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.mc.miband.model.Application;
import com.mc.miband.model.UserPreferences;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared set-up of the tests: a paired band with its preferences saved to prefs.json, installed
 * apps, and a recorder of local broadcasts.
 */
public final class TestSupport {

    public static final String MAC = "88:0F:10:AA:BB:42";

    private TestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * LocalBroadcastManager keeps one instance per process, which would carry the receivers of one
     * test's components into the next: each test starts from a new one.
     */
    public static void resetLocalBroadcasts() {
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The screens start threads that send requests seconds later; those of an earlier test are
     * interrupted, which ends them, so that they reach no later test.
     */
    public static void stopLeftoverThreads() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Thread-") && thread != Thread.currentThread()) {
                thread.interrupt();
            }
        }
    }

    /**
     * New preferences of a paired band whose first-run questions are answered, with notification
     * access granted, saved to prefs.json.
     */
    public static UserPreferences pairedPrefs() {
        stopLeftoverThreads();
        resetLocalBroadcasts();
        Settings.Secure.putString(context().getContentResolver(), "enabled_notification_listeners",
                "com.mc.miband/com.mc.miband.NotificationService");
        UserPreferences prefs = new UserPreferences(context());
        prefs.setMiBandMAC(MAC);
        prefs.setDefaultXiaomiUID();
        prefs.setUserAgreement(true);
        prefs.setUserChooseFirstNotificationMode55(true);
        save(prefs);
        return prefs;
    }

    public static void save(UserPreferences prefs) {
        try {
            prefs.savePreferences(context().openFileOutput("prefs.json", Context.MODE_PRIVATE));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String prefsJson() throws Exception {
        return new String(Files.readAllBytes(new File(context().getFilesDir(), "prefs.json").toPath()), "UTF-8");
    }

    public static void writePrefsJson(String json) throws Exception {
        FileOutputStream out = context().openFileOutput("prefs.json", Context.MODE_PRIVATE);
        out.write(json.getBytes("UTF-8"));
        out.close();
    }

    public static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context().getPackageManager()).installPackage(info);
    }

    /** Installs the app and configures it in the preferences, saved. */
    public static Application configureApp(UserPreferences prefs, String packageName, String label) {
        install(packageName, label);
        Application app = new Application(packageName, label);
        prefs.addOrUpdateAppEntry(app);
        save(prefs);
        return app;
    }

    /** Records the local broadcasts of the given actions. */
    public static List<Intent> recordLocal(String... actions) {
        final List<Intent> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(context()).registerReceiver(new Recorder(received), filter);
        return received;
    }

    static final class Recorder extends BroadcastReceiver {
        final List<Intent> received;

        Recorder(List<Intent> received) {
            this.received = received;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    }
}
