/*
 * Drives the app's main screen. onCreate loads the shared UserPreferences singleton, or writes
 * defaults to prefs.json, then builds the toolbar, drawer, three tabs, app and call lists and
 * floating buttons, starts MiBandCommunicationService and queues a chain of start-up dialogs. Most
 * user actions go to small listener classes, each constructed with this activity, and they reach
 * its package-private fields and helpers such as refreshAppList, broadcastColour or
 * showBatteryDialog. The activity talks to the service through LocalBroadcastManager: it sends
 * actions like "vibrate", "colour" or "batteryStat", and statusReceiver hears status actions only
 * between onResume and onPause.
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
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.mc.miband.MiBandCommunicationService;
import com.mc.miband.DisplayUtils;
import com.mc.miband.R;
import com.mc.miband.BandConnection;
import com.mc.miband.model.Application;
import com.mc.miband.model.ApplicationCallCustom;
import com.mc.miband.model.MiBand;
import com.mc.miband.model.UserPreferences;
import com.mc.miband.widget.SwitchModeWidget;
import com.melnykov.fab.FloatingActionButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity extends ActionBarActivity {

    private final String logTag = getClass().getSimpleName();
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Set once the notification-access dialog has been shown from onResume or for result 10004, so
     * onResume does not reopen it on every resume. onCreate shows the dialog without reading or
     * setting this flag.
     */
    private boolean notificationPromptShown = false;

    UserPreferences userPreferences;
    MiBand miBand;
    /**
     * Within this class it becomes true only at the end of onCreate, and the battery menu item
     * sets it back to false. showBatteryDialog builds a dialog only while it is false.
     */
    boolean setupComplete;
    /**
     * Package-private, like userPreferences and miBand, so other classes in this package can read
     * or change it. onCreate seeds it from the default band colour in the preferences.
     */
    int bandColour;
    /**
     * Keeps the system Bluetooth-enable prompt to at most one launch per activity instance, even
     * if the user declines and onResume runs again.
     */
    private boolean bluetoothRequested = false;

    /**
     * Created in onCreate. Its app list is reloaded on create, on every resume and whenever
     * refreshAppList runs. onDestroy releases it and clears the field.
     */
    AppSelectDialog loadingDialog = null;
    /**
     * Kept so that showBatteryDialog can dismiss the previous battery dialog before showing a new
     * one, instead of stacking them.
     */
    private AlertDialog batteryDialog;
    private AlertDialog notificationDialog = null;
    /**
     * Wall-clock millis of the last dialog shown by showUpgradeDialog. It starts at 0, so the
     * first eligible call always clears the 10-second gap.
     */
    private long lastUpgradeAlertTime;

    /**
     * Each listener below is created once per activity instance and receives this activity in its
     * constructor.
     */
    private View.OnClickListener addAppClickListener = new MainAddClickListener(this);

    private View.OnClickListener wakeUpClickListener = new WakeUpClickListener(this);

    private CompoundButton.OnCheckedChangeListener wakeUpCheckedListener = new WakeUpSwitchListener(this);

    private CompoundButton.OnCheckedChangeListener phoneLostCheckedListener = new PhoneLostSwitchListener(this);

    private View.OnClickListener phoneLostClickListener = new PhoneLostClickListener(this);

    private CompoundButton.OnCheckedChangeListener turnScreenOnCheckedListener = new TurnScreenOnSwitchListener(this);

    private AdapterView.OnItemLongClickListener appLongClickListener = new AppLongClickListener(this);

    private AdapterView.OnItemLongClickListener callLongClickListener = new CallLongClickListener(this);

    private AdapterView.OnItemClickListener callClickListener = new CallItemClickListener(this);

    private AdapterView.OnItemClickListener appClickListener = new AppItemClickListener(this);


    /**
     * This returns false as written, so the once-a-day upgrade dialog near the end of onCreate is
     * never built.
     */
    private boolean shouldShowUpgradeAlert() {
        return false;
    }

    /**
     * The three channels go out as separate int extras. Only receivers registered in this process
     * through LocalBroadcastManager get the intent.
     */
    void broadcastColour (int red, int green, int blue) {
        Intent intent = new Intent("colour");
        intent.putExtra("red", red);
        intent.putExtra("green", green);
        intent.putExtra("blue", blue);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The duration is a long extra. A receiver must read it with getLongExtra, because getIntExtra
     * on a long value returns its default.
     */
    void broadcastVibrate (long duration) {
        Intent intent = new Intent("vibrate");
        intent.putExtra("duration", duration);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Maps the stored mode 0 to 3 onto an icon for the mode button and, when showToast is true, a
     * matching toast. Any other mode value leaves the icon as it was and shows nothing. For
     * example, mode 2 sets the LED-disabled icon.
     */
    void updateModeButton (boolean showToast) {
        FloatingActionButton modeFab = (FloatingActionButton) findViewById(R.id.fabSwitchMode);

        switch (userPreferences.getMode()) {

            case 0:
                modeFab.setImageResource(R.drawable.ic_normal_mode);
                if (showToast)
                    Toast.makeText(getBaseContext(), getString(R.string.mode_normal_toast), Toast.LENGTH_SHORT).show();
                break;
            case 1:
                modeFab.setImageResource(R.drawable.ic_vibration_disabled);
                if (showToast)
                    Toast.makeText(getBaseContext(), getString(R.string.mode_vibrationdisabled_toast), Toast.LENGTH_SHORT).show();
                break;
            case 2:

                modeFab.setImageResource(R.drawable.ic_disableled_mode);
                if (showToast)
                    Toast.makeText(getBaseContext(), getString(R.string.mode_leddisabled_toast), Toast.LENGTH_SHORT).show();
                break;
            case 3:
                modeFab.setImageResource(R.drawable.ic_silence_mode);
                if (showToast)
                    Toast.makeText(getBaseContext(), getString(R.string.mode_disabledall_toast), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Walks the tree depth first. It clears each background drawable's callback so the drawable no
     * longer points back at its view, then empties each ViewGroup. AdapterView is skipped for
     * removeAllViews because AdapterView throws UnsupportedOperationException from that method.
     */
    private void releaseViewTree(View v) {

        if (v.getBackground() != null)
            v.getBackground().setCallback(null);

        if (v instanceof ViewGroup) {
            // Children are released while they are still attached, because this index loop reads
            // them from the group before removeAllViews runs.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                releaseViewTree(((ViewGroup) v).getChildAt(i));

            if (!(v instanceof AdapterView))
                ((ViewGroup) v).removeAllViews();
        }
    }

    /**
     * Refreshes the application list
     */
    final void refreshAppList() {
        ListView appListView = (ListView) this.findViewById(R.id.listViewApps);
        // A new adapter is built on every call instead of the old one being updated. The stored
        // apps are merged with the custom entries, so edits to either show up.
        List<Application> applications = ApplicationListAdapter.buildAppListWithCustoms(
                userPreferences.getAppArray(this),
                userPreferences.getmAppsCustomToNotify());

        ApplicationListAdapter adapter = new ApplicationListAdapter(this, R.layout.list_row_layout, applications);
        appListView.setAdapter(adapter);

        if (loadingDialog != null){
            loadingDialog.loadAppsAsync(this);
        }
    }

    /**
     * Refreshes the call list
     */
    final void refreshCallList() {
        // The order is fixed: the incoming-call entry, then the missed-call entry, then the
        // per-contact entries from getCallArray.
        List<Application> applications = new ArrayList<>();

        applications.add(userPreferences.getAppCallIncoming());
        applications.add(userPreferences.getAppCallMissed());
        applications.addAll(userPreferences.getCallArray(this));

        ListView callListView = (ListView) this.findViewById(R.id.listViewCalls);
        // This relies on setupListViews having already installed an AppListAdapter on this list.
        // Before that, getAdapter returns null.
        AppListAdapter adapter = (AppListAdapter) callListView.getAdapter();

        adapter.clear();
        adapter.addAll(applications);
        adapter.notifyDataSetChanged();
    }

    /**
     * The secure setting lists enabled notification listeners as flattened component names joined
     * by ':'. Access counts as granted if any entry belongs to this package. For example,
     * "other.pkg/.A:my.pkg/.B" gives true when getPackageName() is my.pkg. An empty or missing
     * setting, or entries that fail to unflatten, give false.
     */
    final boolean isNotificationAccessGranted() {
        boolean granted = false;
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(this.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (String name : names) {
                final ComponentName cn = ComponentName.unflattenFromString(name);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        granted = true;
                        break;
                    }
                }
            }
        }

        return granted;
    }

    /**
     * MODE_PRIVATE without append truncates prefs.json, so each save rewrites the whole file. If
     * opening fails, the method tries once to write default preferences through a second stream
     * and then returns null. Callers pass the result straight to savePreferences.
     */
    final FileOutputStream openPrefsOutputStream () {

        FileOutputStream fos = null;

        try {
            fos = this.openFileOutput("prefs.json", Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            try {
                UserPreferences defaultPref = new UserPreferences(this);
                defaultPref.savePreferences(this.openFileOutput("prefs.json", Context.MODE_PRIVATE));
            } catch (FileNotFoundException e1) {
            }
        }

        return fos;
    }

    private void setupListViews() {

        // Wires both lists and the tools-tab switches. The call adapter starts with only the two
        // built-in entries, and refreshCallList then refills it with the contact entries as well.
        List<Application> applications = ApplicationListAdapter.buildAppListWithCustoms(
                userPreferences.getAppArray(this),
                userPreferences.getmAppsCustomToNotify());
        ApplicationListAdapter adapter = new ApplicationListAdapter(MainActivity.this, R.layout.list_row_layout,
                applications);

        ListView appListView = (ListView) findViewById(R.id.listViewApps);
        appListView.setAdapter(adapter);
        appListView.setOnItemLongClickListener(appLongClickListener);
        appListView.setOnItemClickListener(appClickListener);


        List<Application> applicationsCalls = new ArrayList<>();

        applicationsCalls.add(userPreferences.getAppCallIncoming());
        applicationsCalls.add(userPreferences.getAppCallMissed());

        AppListAdapter callAdapter = new AppListAdapter(this, R.layout.list_row_layout, applicationsCalls, false);
        ListView callListView = (ListView) this.findViewById(R.id.listViewCalls);
        callListView.setAdapter(callAdapter);

        callListView.setOnItemClickListener(callClickListener);
        callListView.setOnItemLongClickListener(callLongClickListener);

        refreshCallList();

        // runOnUiThread runs the action at once when it is called on the UI thread, as it is here
        // from onCreate. Each UI update therefore finishes before the switch listener set right
        // after it is attached, so switch changes made by that update do not reach the listener.
        postUiUpdate("10007");

        Switch wakeUpSwitch = (Switch) findViewById(R.id.switchWakeUp);
        wakeUpSwitch.setOnCheckedChangeListener(wakeUpCheckedListener);

        View wakeUpLayout = findViewById(R.id.relativeWakeUp);
        wakeUpLayout.setOnClickListener(wakeUpClickListener);

        postUiUpdate("10009");
        Switch screenOnSwitch = (Switch) findViewById(R.id.switchTurnScreenOn);
        screenOnSwitch.setOnCheckedChangeListener(turnScreenOnCheckedListener);

        postUiUpdate("10010");
        Switch phoneLostSwitch = (Switch) findViewById(R.id.switchPhoneLost);
        phoneLostSwitch.setOnCheckedChangeListener(phoneLostCheckedListener);

        View phoneLostLayout = findViewById(R.id.relativePhoneLost);
        phoneLostLayout.setOnClickListener(phoneLostClickListener);
    }

    /**
     * Attaches one click listener to each settings row and writes the app name plus the version
     * name into the version label.
     */
    private void setupRelativeLayoutClicks() {

        ((RelativeLayout) this.findViewById(R.id.relativeTestColor)).setOnClickListener(new ColorButtonClickListener(this));

        ((RelativeLayout) this.findViewById(R.id.relativeTestVibrate)).setOnClickListener(new TestVibrateClickListener(this));

        ((RelativeLayout) this.findViewById(R.id.relativeProfile)).setOnClickListener(new ProfileMenuClickListener(this));

        ((RelativeLayout) this.findViewById(R.id.relativeSettings)).setOnClickListener(new SettingsMenuClickListener(this));

        ((RelativeLayout) this.findViewById(R.id.relativeLike)).setOnClickListener(new RateAppClickListener(this));

        ((RelativeLayout) this.findViewById(R.id.relativeMakeDonation)).setOnClickListener(new DonationClickListener(this));

        ((RelativeLayout) this.findViewById(R.id.relativeHelp)).setOnClickListener(new OpenHelpClickListener(this));

        ((TextView) this.findViewById(R.id.textViewVersion)).setText(getString(R.string.app_name) + " " + DisplayUtils.getVersionName(MainActivity.this));
    }

    private void checkMiFitPairing() {
        // The stored UID is cleared first. If the checked package is installed, a search activity
        // starts for result 10003. Otherwise a default UID is stored and the plain search activity
        // starts.
        userPreferences.removeXiaomiUID();

        if (DisplayUtils.isAppInstalled(MainActivity.this, "com.xiaomi.hm.health")) {
            Intent intent = new Intent(MainActivity.this, SearchingMiFitActivity.class);
            startActivityForResult(intent, 10003);
        } else {
            userPreferences.setDefaultXiaomiUID();
            startActivity(new Intent(this, SearchingActivity.class));
        }

        try {
            // The save runs right away, while the started activity is still pending, so prefs.json
            // holds the cleared or default UID before either search screen opens.
            userPreferences.savePreferences(this.openFileOutput("prefs.json", Context.MODE_PRIVATE));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    final void showUpgradeDialog() {
        // Shows the dialog only when the formatted firmware version is not "0" and compares at or
        // above 5.0.0.1. It also requires more than 10 seconds since the last one. For example,
        // with lastUpgradeAlertTime at 0 the first call passes and a call 4000 ms later is
        // skipped. onCreate and every onResume call this method, so the gap stops a second dialog
        // when both run during launch.
        boolean show = (!UserPreferences.getInstance().getFirmwareVersionFormatted().equals("0")
                && (DisplayUtils.compareVersions(UserPreferences.getInstance().getFirmwareVersionFormatted(), "5.0.0.1") >= 0));

        if (show) {

            if (new Date().getTime() - lastUpgradeAlertTime > 10000) {
                lastUpgradeAlertTime = new Date().getTime();

                if (UserPreferences.getInstance() != null)
                    UserPreferences.getInstance().savePreferences(openPrefsOutputStream(), true);

                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog);
                builder.setMessage(getString(R.string.app_pro_v2_warning))
                        .setTitle(getString(R.string.disclaimer_title))
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setCancelable(true)
                        .setPositiveButton(R.string.upgrade_v2_button, new UpgradeV2ClickListener(this));

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    final void showNotificationAccessDialog () {
        // Any earlier copy is dismissed first, so calls from onCreate, onResume and the result
        // handler leave only one dialog on screen. The field keeps the new dialog so onPause can
        // dismiss it.
        if (notificationDialog != null)
            notificationDialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.Theme_AppCompat_Dialog);
        builder.setMessage(getString(R.string.please_enable_notification_access))
                .setTitle(getString(R.string.notification_access))
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, new NotificationSettingsClickListener(this))
                .setNegativeButton(android.R.string.cancel, new DismissOnCancelListener(this));

        notificationDialog = builder.create();
        notificationDialog.show();
    }

    final void showBatteryDialog () {
        // A battery value of 0 means no reading yet, so the retrieving text replaces "0%". A value
        // of 85 gives the current-level text followed by "85%".
        String batteryMessage = getString(R.string.current_battery_level) + miBand.getBattery() + "%";
        if (miBand.getBattery() == 0)
            batteryMessage = getString(R.string.retrieving_battery_level);

        if (batteryDialog != null)
            batteryDialog.dismiss();

        // A new dialog is built only while setupComplete is false, which the battery menu item
        // sets. After onCreate, other callers only dismiss the old dialog.
        if (!this.setupComplete)
            batteryDialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog)
                    .setTitle(getString(R.string.battery_level))
                    .setMessage(batteryMessage)
                    .setPositiveButton(android.R.string.ok, new BatteryRequestClickListener(this))
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
    }

    /**
     * The action string selects what UiUpdateRunnable does. In this class the strings are request
     * or result codes written as text, such as "10007".
     */
    public void postUiUpdate (String action) {
        super.runOnUiThread(new UiUpdateRunnable(this, action));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // These branches test resultCode, not requestCode. The custom codes are passed to
        // postUiUpdate as strings. The contact branch further down is an independent if, so it is
        // checked whatever happened here.
        if (resultCode == 10001 || resultCode == 10002 || resultCode == 10007 || resultCode == 10010) {
            postUiUpdate("" + resultCode);

        } else if (resultCode == 10004) {

            // Result 10004 checks notification access again and marks the prompt as shown. It then
            // runs FirmwareRequestRunnable on a new thread, so the UI thread is not blocked.
            if (!isNotificationAccessGranted()) {
                notificationPromptShown = true;
                showNotificationAccessDialog();
            }

            new Thread(new FirmwareRequestRunnable(MainActivity.this)).start();
        }

        // This handles the picked contact. The last path segment of the returned URI is the
        // contact id, and it becomes the key in the calls-to-notify collection.
        if (requestCode == 10005 && resultCode == Activity.RESULT_OK) {

            Uri contactData = data.getData();

            String id = contactData.getLastPathSegment();

            Cursor c = getContentResolver().query(contactData, null, null, null, null);
            String name = "";

            // If the cursor has no row, the display name stays an empty string.
            if (c.moveToFirst()) {
                name = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
            }
            c.close();

            ApplicationCallCustom contactCall = new ApplicationCallCustom(contactData.toString(), id , name);
            // A new contact entry starts with the same band colour as the built-in incoming-call
            // entry.
            contactCall.setmBandColour(userPreferences.getAppCallIncoming().getmBandColour());

            UserPreferences.getInstance().getmCallsToNotify().put(id, contactCall);

            Intent targetIntent = new Intent(MainActivity.this.getApplicationContext(), AppSettingsActivity.class);

            // The entry is handed over through setTransientObj on the preferences singleton. The
            // extra carries whatever that call returns, not the object itself.
            targetIntent.putExtra("app", UserPreferences.getInstance().setTransientObj(contactCall));

            startActivityForResult(targetIntent, 10002, null);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // System.gc only asks the VM for a collection, and the VM may ignore the request.
        System.gc();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // drawerToggle is null before onCreate builds it, after onDestroy clears it, and when
        // onCreate returned early because of the exit extra.
        if (drawerToggle != null)
        {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);



        // An intent with the "Exit me" extra closes the activity right after the layout is
        // inflated, so none of the setup below runs.
        if (this.getIntent().getBooleanExtra("Exit me", false)) {
            finish();
            return;
        }


        // Preferences are loaded into the process-wide singleton only when it is still null. If
        // loading throws or leaves it null, default preferences are constructed and saved. The
        // singleton is then read again instead of using the constructed object.
        userPreferences = UserPreferences.getInstance();
        if (userPreferences == null) {
            try {
                UserPreferences.loadPreferences(MainActivity.this, this.openFileInput("prefs.json"));
                if (UserPreferences.getInstance() == null) {
                    Toast.makeText(this, "Unable to load last settings saved", Toast.LENGTH_LONG).show();
                    throw new Exception("Unable to load last settings saved");
                }
            } catch (Exception e) {
                UserPreferences defaultPref = new UserPreferences(this);
                defaultPref.savePreferences(this.openPrefsOutputStream());
            }

            userPreferences = UserPreferences.getInstance();
        }

        // The free backup check runs only if the pro check returns false. Whichever one returns
        // true, the local reference is read again from getInstance.
        if (userPreferences.checkBackupProFile(this)) {
            userPreferences =  UserPreferences.getInstance();
        } else if (userPreferences.checkBackupFreeFile(this)) {
            userPreferences =  UserPreferences.getInstance();
        }

        miBand = new MiBand();
        bandColour = userPreferences.getmBandColourDefault();

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        final DrawerLayout drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);

        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));

        this.setSupportActionBar(toolbar);

        // The toggle is installed as the drawer listener and synced after the action bar is set,
        // so the home icon matches the drawer. onPostCreate syncs it again after any state
        // restore.
        this.drawerToggle = new NavigationDrawerToggle(this, this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(this.drawerToggle);

        setupRelativeLayoutClicks();

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.drawerToggle.syncState();


        this.getSupportActionBar().setTitle(getString(R.string.app_name));

        final TabHost tabHost = (TabHost) this.findViewById(R.id.tabHost);
        tabHost.setup();

        TabHost.TabSpec spec = tabHost.newTabSpec("tabApps");
        spec.setContent(R.id.tabApps);
        spec.setIndicator(getString(R.string.main_tab_apps));
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("tabCalls");
        // The calls tab uses the call ListView itself as its content, while the other two tabs use
        // container views.
        spec.setContent(R.id.listViewCalls);
        spec.setIndicator(getString(R.string.main_tab_calls));
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("tabTools");
        spec.setContent(R.id.tabTools);
        spec.setIndicator(getString(R.string.main_tab_tools));
        tabHost.addTab(spec);

        // The titles are recoloured after all three tabs exist, because addTab creates each
        // indicator view.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            ((TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(Color.parseColor("#FFFFFFFF"));
        }

        tabHost.setBackgroundColor(Color.parseColor("#212121"));


        int lightBlue = Color.argb(255, 12, 172, 244);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor is looked up by reflection, and any failure is swallowed, so the
            // status bar keeps its default colour. The system-bar-backgrounds flag is set first
            // because the colour has no effect without it.
            try {
                Window window = this.getWindow();
                window.setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                Method setStatusBarColorMethod = window.getClass().getMethod("setStatusBarColor", int.class);
                setStatusBarColorMethod.invoke(window, lightBlue);
            } catch (Exception e) {
            }
        }

        tabHost.setBackgroundColor(lightBlue);
        toolbar.setBackgroundColor(lightBlue);

        // This runs on every create. Calling startService on a running service delivers another
        // start command; it does not create a second instance.
        this.startService(new Intent(this.getApplicationContext(), MiBandCommunicationService.class));

        this.setupListViews();

        FloatingActionButton fabSwitchMode = (FloatingActionButton) this.findViewById(R.id.fabSwitchMode);
        FloatingActionButton fabAddApp = (FloatingActionButton) this.findViewById(R.id.fabAddApp);

        List<FloatingActionButton> fabs = new ArrayList<>();
        fabs.add(fabSwitchMode);
        fabs.add(fabAddApp);

        ListView listView = (ListView) this.findViewById(R.id.listViewApps);

        // One scroll listener shows or hides both floating buttons as the app list scrolls. The
        // threshold comes from a dimension resource, so it scales with screen density.
        FabScrollListener fabScrollListener = new FabScrollListener(fabs);
        fabScrollListener.setDrawerToggle(null);
        fabScrollListener.setScrollListener(null);
        fabScrollListener.attachToListView(listView);
        fabScrollListener.setThreshold(this.getResources().getDimensionPixelOffset(R.dimen.fab_scroll_threshold));

        listView.setOnScrollListener(fabScrollListener);

        fabSwitchMode.setClickable(true);
        fabSwitchMode.bringToFront();
        fabSwitchMode.setOnClickListener(new SwitchModeClickListener(this));

        // Set mode icon/desc when the app starts/restarts
        updateModeButton(false);

        fabAddApp.bringToFront();
        fabAddApp.setOnClickListener(addAppClickListener);

        // The dialog is created up front and its asynchronous app load starts immediately.
        loadingDialog = new AppSelectDialog(this, R.style.Theme_AppCompat_Dialog);

        if (loadingDialog != null){
            loadingDialog.loadAppsAsync(this);
        }


        // If the checked sibling package is installed, only a hint dialog is shown. Otherwise, a
        // UID of 0 or an empty band MAC sends the user through pairing. When both are present, a
        // profile-update prompt appears if the companion package is installed and the stored user
        // info is null, empty or equal to the auth key built from the MAC.
        if (!DisplayUtils.isAppInstalled(MainActivity.this, "com.mc.mibandfree")) {

                if (userPreferences.getXiaomiUID() == 0 || userPreferences.getMiBandMAC().equals("")) {
                    this.checkMiFitPairing();
                } else {

                    if (DisplayUtils.isAppInstalled(MainActivity.this, "com.xiaomi.hm.health")
                            && (userPreferences.getUserInfo() == null || userPreferences.getUserInfo().length == 0
                            || Arrays.equals(userPreferences.getUserInfo(), BandConnection.buildAuthKey(userPreferences.getMiBandMAC(), true)))) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog);
                        builder.setMessage(getString(R.string.userprofile_need_updated))
                                .setCancelable(false)
                                .setTitle(getString(R.string.userprofile_need_updated_title))
                                .setPositiveButton(getString(android.R.string.ok), new OpenUserProfileListener(this));

                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog);
            builder.setMessage(getString(R.string.uninstall_freeapp_hint))
                    .setCancelable(false)
                    .setPositiveButton(getString(android.R.string.ok), new DismissDialogListener(this));

            AlertDialog alert = builder.create();
            alert.show();
        }

        if (!userPreferences.isUserChooseFirstNotificationMode55()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog);
            builder.setMessage(getString(R.string.first_notification_immediately_welcome))
                    .setCancelable(false)
                    .setTitle(getString(R.string.settings_first_notification_immediately))
                    .setPositiveButton(getString(R.string.get_immediately), new FirstNotificationOnListener(this))
                    .setNegativeButton(getString(R.string.get_with_delay), new FirstNotificationOffListener(this));

            AlertDialog alert = builder.create();
            alert.show();

            // The flag is set and saved as soon as the dialog is shown, before the user answers,
            // so this question appears on at most one launch.
            userPreferences.setUserChooseFirstNotificationMode55(true);
            userPreferences.savePreferences(this.openPrefsOutputStream());
        }

        // At most one of these three is shown per create. Missing notification access comes before
        // the disclaimer, and the disclaimer comes before the upgrade prompt.
        if (!isNotificationAccessGranted()) {

            showNotificationAccessDialog();

        } else if (!userPreferences.isUserAgreement()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog);
            builder.setMessage(getString(R.string.disclaimer))
                    .setCancelable(false)
                    .setTitle(getString(R.string.disclaimer_title))
                    .setPositiveButton(getString(android.R.string.ok), new UserAgreementListener(this));

            AlertDialog alert = builder.create();
            alert.show();

        } else {

            if (userPreferences != null) {
                Calendar lastAlertDate = Calendar.getInstance();
                Calendar currentDate = Calendar.getInstance();

                lastAlertDate.setTimeInMillis(userPreferences.getLastAlertUpgradeV2());

                // "Same day" means equal year and day-of-year in the default time zone. A stored
                // alert at 23:59 and a launch at 00:01 the next day count as different days.
                boolean todaysAlert =   lastAlertDate.get(Calendar.YEAR) ==
                                        currentDate.get(Calendar.YEAR) &&
                                        lastAlertDate.get(Calendar.DAY_OF_YEAR) ==
                                        currentDate.get(Calendar.DAY_OF_YEAR);

                if (!todaysAlert && shouldShowUpgradeAlert()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog);
                    builder.setMessage(getString(R.string.upgrade_v2))
                            .setCancelable(false)
                            .setTitle(getString(R.string.upgrade_v2_title))
                            .setPositiveButton(getString(R.string.upgrade_v2_button), new UpgradeV2ClickListener(this))
                            .setNegativeButton(getString(android.R.string.cancel), new UpgradeAlertDismissListener(this))
                            .setNeutralButton(getString(R.string.contact_me), new SendEmailListener(this));

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }

        // From here on, showBatteryDialog builds no dialog until the battery menu item clears this
        // flag.
        setupComplete = true;

        new Thread(new BatteryStatsRequestRunnable(MainActivity.this)).start();

        showUpgradeDialog();

        // Widget update
        Intent widgetUpdate = new Intent(this.getApplicationContext(), SwitchModeWidget.class);
        // This is an explicit component intent, so only SwitchModeWidget receives the refresh
        // action.
        widgetUpdate.setAction("com.mc.miband.refreshWidget");
        this.sendBroadcast(widgetUpdate);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_overview, menu);

        MenuItem menuItem = menu.findItem(R.id.action_test);
        // The test item shows only if test.txt exists in miband/mibandnotify on external storage.
        // mkdirs creates that folder along the way, and any storage error leaves the item hidden.
        menuItem.setVisible(false);
        try {
            File root = Environment.getExternalStorageDirectory();
            File dir = new File (root.getAbsolutePath() + "/miband/mibandnotify");
            dir.mkdirs();

            File testFile = new File(dir, "test.txt");

            if (testFile != null && testFile.exists()) {
                menuItem.setVisible(true);
            }
        } catch (Exception e) {

        }

        return true;
    }

    @Override
    public void onDestroy () {

        super.onDestroy();

        // Preferences are saved before any teardown, while the singleton is still reachable.
        if (UserPreferences.getInstance() != null)
            UserPreferences.getInstance().savePreferences(this.openPrefsOutputStream());

        // One empty adapter replaces the adapters of both lists, so the lists no longer hold the
        // old adapters and their data.
        ArrayAdapter<String> blankAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, new ArrayList<String>());

        ListView listView = (ListView) this.findViewById(R.id.listViewApps);
        listView.setAdapter(blankAdapter);
        blankAdapter.notifyDataSetChanged();

        listView = (ListView) this.findViewById(R.id.listViewCalls);
        listView.setAdapter(blankAdapter);
        blankAdapter.notifyDataSetChanged();

        blankAdapter = null;

        try {
            releaseViewTree(findViewById(R.id.rootView));
        } catch (Exception e) {

        }

        // Replacing the content with a bare View detaches the old hierarchy from the window.
        View v = new View(this);
        setContentView(v);

        drawerToggle = null;
        userPreferences = null;
        miBand = null;
        notificationDialog = null;

        if (loadingDialog != null)
            loadingDialog.release();

        loadingDialog = null;

        System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // When the toggle handles the item, such as the home icon, none of the cases below run.
        // Every path returns true, which marks the item as handled.
        if (!drawerToggle.onOptionsItemSelected(item)) {

            switch (id) {
                case R.id.action_more_options:
                    DrawerLayout drawer = (DrawerLayout) this.findViewById(R.id.drawer_layout);
                    drawer.openDrawer(Gravity.LEFT);
                    break;
                case R.id.action_battery:

                    // The flag is cleared so that showBatteryDialog builds its dialog. A battery
                    // value of 0 also asks for a reading through a local "batteryStat" broadcast.
                    this.setupComplete = false;
                    this.showBatteryDialog();

                    if (miBand.getBattery() == 0) {

                        Intent intent = new Intent("batteryStat");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                    }
                    break;

                case R.id.action_test:
                    // Toggles the phone-lost minutes between 0 and 1. Any non-zero value, not only
                    // 1, is set back to 0.
                    if (UserPreferences.getInstance().getPhoneLostMinutes() == 0) {
                        UserPreferences.getInstance().setPhoneLostMinutes(1);
                        Toast.makeText(getBaseContext(), "Enabled", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        UserPreferences.getInstance().setPhoneLostMinutes(0);
                        Toast.makeText(getBaseContext(), "Disabled", Toast.LENGTH_SHORT).show();
                    }

                    Intent intent = new Intent("test");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    break;

                case R.id.action_ble_force:
                    Intent forceSetup = new Intent("forceSetup");
                    // The flag travels as an int extra of 1, so a receiver must read it with
                    // getIntExtra.
                    forceSetup.putExtra("forceUpdateDateTime", 1);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(forceSetup);
                    break;
            }
        }

        return true;
    }

    @Override
    public void onPause() {

        super.onPause();

        // Dismissing, not nulling, keeps both dialogs for reuse. showNotificationAccessDialog
        // builds a fresh one the next time.
        if (loadingDialog != null)
            loadingDialog.dismiss();

        if (notificationDialog != null)
            notificationDialog.dismiss();

        try {
        // This pairs with the registration in onResume, so statusReceiver gets status broadcasts
        // only while the activity is in the foreground. Any exception from unregistering is
        // ignored.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(this.statusReceiver);

        } catch (Exception e) { }
        // loadingDialog is kept, dismissed, so onResume reloads its apps and onDestroy releases it.

        System.gc();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (drawerToggle != null)
            drawerToggle.syncState();
    }

    /**
     * The field initialiser runs once per instance, so the same receiver object is registered and
     * unregistered on every resume and pause.
     */
    private final BroadcastReceiver statusReceiver = new SettingsBroadcastReceiver(this);

    @Override
    public void onResume() {


        super.onResume();

        try {
        // getDefaultAdapter returns null on devices without Bluetooth. The resulting
        // NullPointerException is caught below and shown as a toast, which also skips the
        // notification-access check on that pass. The prompt's result arrives with a standard
        // result code, so none of the custom branches in onActivityResult react to it.
        if (!this.bluetoothRequested && !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            this.startActivityForResult(enableBtIntent, 1);
            this.bluetoothRequested = true;
        }

            if (!this.isNotificationAccessGranted() && !this.notificationPromptShown) {
                this.notificationPromptShown = true;
                this.showNotificationAccessDialog();
            }


        } catch (NullPointerException ex) {
            Toast.makeText(getApplicationContext(), "No Bluetooth device available", Toast.LENGTH_SHORT).show();
        }

        // This runs on every resume, and the 10-second gap in showUpgradeDialog keeps it from
        // repeating the dialog onCreate has just shown.
        showUpgradeDialog();

        if (loadingDialog != null){
            loadingDialog.loadAppsAsync(this);
        }


        // The filter is rebuilt on each resume. Because onPause unregisters the receiver, it is
        // registered once per foreground period. The two bare numeric actions use the same strings
        // passed to postUiUpdate.
        final IntentFilter statusIntents = new IntentFilter();
        statusIntents.addAction("com.mc.miband.batteryStat");
        statusIntents.addAction("com.mc.miband.UIrefreshBattery");
        statusIntents.addAction("READ_XIAOMI_USERDATA_OK");
        statusIntents.addAction("UPDATE_USERPREFERENCES");
        statusIntents.addAction("com.mc.miband.stepsRead");
        statusIntents.addAction("10007");
        statusIntents.addAction("10001");
        statusIntents.addAction("com.mc.miband.addCustomContactApp");
        statusIntents.addAction("READ_FIRMWARE_OK");

        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(statusReceiver, statusIntents);

    }

}
