/*
 * Runs the main screen: onCreate loads the stored preferences from prefs.json in private storage,
 * or writes defaults when the file is missing. It then starts MiBandCommunicationService and fills
 * two lists: configured apps, and the two call entries, incoming then missed. It takes one
 * start-up path: a notice when another known package is installed, the pairing search when no UID
 * or band MAC is stored, or a profile-update prompt. Commands go out as local broadcasts, and a
 * receiver registered in onResume and removed in onPause takes refresh actions. Listener classes
 * built with this activity call back into its package-visible methods, such as refreshAppList,
 * updateModeIcon and sendColourBroadcast.
 */
package com.mc.miband.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.mc.miband.DisplayUtils;
import com.mc.miband.MiBandCommunicationService;
import com.mc.miband.BandConnection;
import com.mc.miband.R;
import com.mc.miband.model.Application;
import com.mc.miband.model.MiBand;
import com.mc.miband.model.UserPreferences;
import com.mc.miband.ui.colorpicker.ChoiceDialog;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Main Screen activity
 */
public class MiOverviewActivity extends ActionBarActivity {
	final String tag = getClass().getSimpleName();
	MiBand miBand;

    UserPreferences preferences;

	/**
	 * Replaced with an empty list in onPause and onDestroy.
	 */
	ArrayList<Application> appList;

    private AppListAdapter appAdapter;
    private AppListAdapter callAdapter;
    ListView appListView;
    ListView callsListView;

    /**
     * Sends the components as extras "red", "green" and "blue" on a "colour" broadcast;
     * LocalBroadcastManager delivers it only to receivers registered with it in this process.
     */
    void sendColourBroadcast(int r, int g, int b) {
        Intent intent = new Intent("colour");
        intent.putExtra("red", r);
        intent.putExtra("green", g);
        intent.putExtra("blue", b);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    /**
     * The duration is sent as a long extra; the vibrate menu item passes 50.
     */
    private void sendVibrateBroadcast(long duration) {
        Intent intent = new Intent("vibrate");
        intent.putExtra("duration", duration);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Maps modes 0, 1 and 2 to their icons, and any other value leaves the icon unchanged;
     * showText adds a toast, which onCreate suppresses by passing false.
     */
    void updateModeIcon(boolean showText) {
        ImageView imgViewMode =  (ImageView)findViewById(R.id.imageViewMode);
        switch(preferences.getMode()) {
            case 0:
                imgViewMode.setImageResource(R.drawable.normal_mode);
                if (showText) Toast.makeText(getBaseContext(), getString(R.string.mode_normal_toast), Toast.LENGTH_SHORT).show();
                break;
            case 1:
                imgViewMode.setImageResource(R.drawable.vibration_disabled);
                if (showText) Toast.makeText(getBaseContext(), getString(R.string.mode_vibrationdisabled_toast), Toast.LENGTH_SHORT).show();
                break;

            case 2:
                imgViewMode.setImageResource(R.drawable.silence_mode);
                if (showText) Toast.makeText(getBaseContext(), getString(R.string.mode_disabledall_toast), Toast.LENGTH_SHORT).show();
                break;
        }
    }
    private View.OnClickListener addAppClickListener = new AddAppClickListener(this);
    private AdapterView.OnItemLongClickListener appLongClickListener = new OverviewAppLongClickListener(this);

    private AdapterView.OnItemClickListener callsItemClickListener = new CallItemClickListener(this);

    private AdapterView.OnItemClickListener appItemClickListener = new AppItemClickListener(this);

    /**
     * Replaces the adapter contents with the current preference list, then starts a new worker
     * thread.
     */
    final void refreshAppList () {
        appAdapter.clear();
        appAdapter.addAll(preferences.getAppArray(this));
        appAdapter.notifyDataSetChanged();
        startWorker();
    }

    /**
     * Rebuilds the same two rows in the same order as onCreate: incoming, then missed.
     */
    final void refreshCallList () {
        List<Application> callList = new ArrayList<Application>();
        callList.add(preferences.getAppCallIncoming());
        callList.add(preferences.getAppCallMissed());

        callAdapter.clear();
        callAdapter.addAll(callList);
        callAdapter.notifyDataSetChanged();
    }

    /**
     * The setting holds flattened component names separated by colons, so
     * "pkg.one/.Svc:pkg.two/.Listener" gives two entries. The result is true if any entry's
     * package equals ours; null or empty settings give false, and entries that fail to unflatten
     * are skipped.
     */
    private boolean isNotificationListenerEnabled() {
        boolean listenerEnabled = false;
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        listenerEnabled = true;
                    }
                }
            }
        }
        return listenerEnabled;
    }

    /**
     * MODE_PRIVATE opens prefs.json for overwrite. If that fails, defaults are written through a
     * second open attempt and null is returned, so the caller receives null in that case.
     */
    final FileOutputStream openPrefsOutput() {
        FileOutputStream fos;
        try {
            fos = openFileOutput("prefs.json", Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            fos = null;
            try {
                new UserPreferences(this).savePreferences(openFileOutput("prefs.json", Context.MODE_PRIVATE));
            } catch (FileNotFoundException e1) {
            }
        }
        return fos;
    }

    /**
     * Each call starts a new WorkerThread, and onCreate, onResume and refreshAppList all call it.
     */
    private void startWorker () {
        new WorkerThread(this).start();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiverRegistered = false;
        setContentView(R.layout.activity_mi_overview);

        findViewById(R.id.buttonAddApp).setOnClickListener(addAppClickListener);

        // The singleton may already be loaded in this process; only when it is null is prefs.json
        // read, and a missing file leads to saving defaults before the instance is read again.
        this.preferences = UserPreferences.getInstance();
        if (this.preferences == null) {

            try {
                UserPreferences.loadPreferences(this, openFileInput("prefs.json"));
            } catch (FileNotFoundException e) {
                new UserPreferences(this).savePreferences(openPrefsOutput());
            }
            this.preferences = UserPreferences.getInstance();
        }

        this.miBand = new MiBand(this);
        // Starting a service that is already running does not create a second instance; it only
        // delivers another start request.
        this.startService(new Intent(this, MiBandCommunicationService.class));

        List<Application> appList = this.preferences.getAppArray(this);

        this.appAdapter = new AppListAdapter(this, R.layout.list_row_layout, appList, false);

        appListView = (ListView)findViewById(R.id.listView);
        appListView.setAdapter(this.appAdapter);
        appListView.setOnItemLongClickListener(this.appLongClickListener);
        appListView.setOnItemClickListener(appItemClickListener);

        // Calls

        List<Application> callList = new ArrayList<Application>();

        callList.add(preferences.getAppCallIncoming());
        callList.add(preferences.getAppCallMissed());

        this.callAdapter = new AppListAdapter(this, R.layout.list_row_layout, callList, false);

        this.callsListView = (ListView)findViewById(R.id.listViewCalls);
        callsListView.setAdapter(this.callAdapter);
        callsListView.setOnItemClickListener(callsItemClickListener);

        ImageView imgViewMode =  (ImageView)findViewById(R.id.imageViewMode);
        imgViewMode.setClickable(true);
        imgViewMode.setOnClickListener(new ModeIconClickListener(this));

        updateModeIcon(false);

        this.startWorker();

        // Only one branch runs: the installed-package notice takes precedence, then a zero UID or
        // empty MAC starts pairing, then the profile check.
        if (DisplayUtils.isAppInstalled(this, "com.mc.mibandfree")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.uninstall_freeapp_hint))
                    .setCancelable(false)
                    .setPositiveButton("OK", new DismissDialogListener(this));
            AlertDialog alert = builder.create();
            alert.show();
        } else if (this.preferences.getXiaomiUID() == 0 || this.preferences.getMiBandMAC().equals("")){
            configureXiaomiAndSearch();
        } else if (DisplayUtils.isAppInstalled(this, "com.xiaomi.hm.health")) {
            // The prompt appears when the stored user info is null, is empty, or still equals what
            // BandConnection.buildAuthKey derives from the stored MAC.
            if (this.preferences.getUserInfo() == null || this.preferences.getUserInfo().length == 0 ||
                    Arrays.equals(this.preferences.getUserInfo(), BandConnection.buildAuthKey(this.preferences.getMiBandMAC(), true)) ) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.userprofile_need_updated))
                        .setCancelable(false)
                        .setTitle(this.getString(R.string.userprofile_need_updated_title))
                        .setPositiveButton("OK", new OpenUserProfileListener(this));
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mi_overview, menu);
        return true;
    }

    /**
     * Clears the stored UID, then opens the search screen that suits the installed packages; only
     * the SearchingActivity path sets a default UID. startActivity returns at once, so the
     * preferences are saved before the new screen appears, and a save failure is only printed.
     */
    private void configureXiaomiAndSearch () {
        this.preferences.removeXiaomiUID();

        if (DisplayUtils.isAppInstalled(this, "com.xiaomi.hm.health")) {
            startActivity(new Intent(this, SearchingMiFitActivity.class));
        } else {
            this.preferences.setDefaultXiaomiUID();
            startActivity(new Intent(this, SearchingActivity.class));
        }

        try {
            this.preferences.savePreferences(openFileOutput("prefs.json", Context.MODE_PRIVATE));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy () {
        super.onDestroy();

        this.dialog = null;
        appList = new ArrayList<Application>();
        System.gc();

    }

    private void showNotificationAccessDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.please_enable_notification_access))
                .setTitle(getString(R.string.notification_access))
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, new NotificationSettingsClickListener(this))
                .setNegativeButton(android.R.string.cancel, new DismissOnCancelListener(this))
                .create().show();
    }

    /**
     * Installed apps that have no entry in the preferences yet, sorted.
     */
    final ArrayList<Application> loadUnconfiguredApps() {
        // Each call queries the PackageManager again and builds a new list that the caller owns.
        ArrayList<Application> installedApps = new ArrayList<Application>();
        PackageManager pm = getPackageManager();
        for (ApplicationInfo info : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (preferences.getApp(info.packageName) == null) {
                installedApps.add(new Application(info.packageName, pm.getApplicationLabel(info).toString()));
            }
        }
        Collections.sort(installedApps, new AppNameComparator(this));
        return installedApps;
    }

    /**
     * Can be called from worker threads, because the message is posted to the UI thread.
     */
    public void showMessage(final String message) {
        runOnUiThread(new MessageRunnable(this, message));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.profile_activity:
                startActivity(new Intent(getApplicationContext(), UserProfileActivity.class));
                break;

            case R.id.action_battery:

                // A level of 0 counts as not yet known, so the retrieving text is shown instead;
                // the broadcast below asks for a new reading after the dialog opens.
                String message = getString(R.string.current_battery_level) + miBand.getBattery() + "%";

                if (miBand.getBattery() == 0) {
                    message = getString(R.string.retrieving_battery_level);
                }

                new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.battery_level))
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new BatteryDialogListener(MiOverviewActivity.this))
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("batteryStat"));
                break;

            case R.id.action_settings:
                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(intent);
                break;

            case R.id.action_vibrate:
                this.sendVibrateBroadcast(50L);
                break;

            case R.id.action_ledcolor:
                LedColourCallback cc = new LedColourCallback(this);
                // The picker opens on the default band colour, and LedColourCallback receives the
                // choice.
                ChoiceDialog.show(this, preferences.getmBandColourDefault(), cc);
                break;
        }

        // Returns true for every item, including ones not handled above.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These two result codes are shown as a raw number toast whatever the request code.
        if (resultCode == 10002 || resultCode == 10001){
            showMessage(resultCode + "");
        } else if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
            // loadPreferences replaces the singleton, so the field is re-read before saving, and
            // the forceSetup broadcast and list refresh follow the save.
            UserPreferences.loadPreferences(this, data.getStringExtra("result"));
            this.preferences = UserPreferences.getInstance();
            this.preferences.savePreferences(openPrefsOutput());
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent("forceSetup"));
            refreshAppList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    final BroadcastReceiver batteryReceiver = new RefreshReceiver(this);

    boolean receiverRegistered = false;
    private final BroadcastReceiver refreshReceiver = new RefreshReceiver(this);

    /**
     * Limits the notification-access dialog to once per activity instance, although onResume runs
     * again and again.
     */
    private boolean notificationAccessPrompted = false;


    @Override
    public void onResume(){
        super.onResume();
        try {
            // getDefaultAdapter returns null on devices without Bluetooth, and the caught
            // exception then also skips the notification-access check below.
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()){
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
            }
            if (!isNotificationListenerEnabled() && !notificationAccessPrompted) {
                notificationAccessPrompted = true;
                showNotificationAccessDialog();
            }

        } catch (NullPointerException e) {
            Toast.makeText(getApplicationContext(), "No Bluetooth device available", Toast.LENGTH_SHORT).show();
        }

        startWorker();

        // Registered on each resume and matched by the unregister call in onPause.
        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction("com.mc.miband.batteryStat");
        batteryFilter.addAction("com.mc.miband.UIrefreshBattery");
        batteryFilter.addAction("READ_XIAOMI_USERDATA_OK");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(refreshReceiver,batteryFilter);

    }
    @Override
    public void onPause() {
        super.onPause();

        // An open dialog is dismissed when the activity pauses so its window does not outlive the
        // activity.
        if (dialog != null)
            dialog.dismiss();
        try {
            if (receiverRegistered) {
               unregisterReceiver(batteryReceiver);
           }
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(refreshReceiver);
        } catch (Exception e){}
        dialog = null;
        appList = new ArrayList<Application>();
        System.gc();
    }

    /**
     * Dismissed and cleared in onPause and cleared in onDestroy.
     */
    AlertDialog dialog = null;
}
