/*
 * Dialog that lists installed packages for the user to pick from. The constructor builds the list
 * through buildAppList, wraps it in an AppListAdapter and shows it in a ListView whose item clicks
 * go to AppListItemClickListener. release empties the list and detaches the view, and
 * loadAppsAsync hands the work to BackgroundLoadThread.
 */
package com.mc.miband.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.mc.miband.R;
import com.mc.miband.model.Application;
import com.mc.miband.model.ApplicationCustom;
import com.mc.miband.model.UserPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppSelectDialog extends AlertDialog {

    private ListView listView;
    ArrayList<Application> apps;



    protected AppSelectDialog(Context context, int theme) {
        super(context, theme);


        setTitle(context.getString(R.string.title_select_app));

        // The field is still null when the constructor body runs, so the list is built here on
        // every construction.
        if (apps == null || apps.isEmpty()) {
            apps = buildAppList(context);
        }

        AppListAdapter appListAdapter = new AppListAdapter(context.getApplicationContext(),R.layout.list_addapp_row_layout, apps, true);

        listView = new ListView(getContext());
        setView(listView);
        listView.setAdapter(appListAdapter);
        listView.setOnItemClickListener(new AppListItemClickListener(this,appListAdapter, context));
    }


    final ArrayList<Application> buildAppList(Context context) {

        UserPreferences userPreferences = UserPreferences.getInstance();

        final ArrayList<Application> apps = new ArrayList<>();

        final PackageManager pm = context.getPackageManager();
        final List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);


        // Each package gets one entry: packages the preferences already know become
        // ApplicationCustom, all others become Application, and the excluded platform package gets
        // none.
        for (ApplicationInfo packageInfo : packages) {
            if (userPreferences.getApp(packageInfo.packageName) == null
                    && !packageInfo.packageName.equals("cyanogenmod.platform")) {
                apps.add(new Application(packageInfo.packageName, pm.getApplicationLabel(packageInfo).toString()));
            }
            if (userPreferences.getApp(packageInfo.packageName) != null
                    && !packageInfo.packageName.equals("cyanogenmod.platform")) {
                apps.add(new ApplicationCustom(packageInfo.packageName, pm.getApplicationLabel(packageInfo).toString()));
            }
        }


        // AppNameComparator sorts the mixed list, so both entry kinds are ordered together.
        Collections.sort(apps, new AppNameComparator(this));

        return apps;
    }


    public void release() {
        // The shared list is cleared before the adapter is notified, and the view reference is
        // then dropped so later calls skip this block.
        apps.clear();
        if (listView != null) {
            listView.setOnItemClickListener(null);
            ((AppListAdapter) listView.getAdapter()).notifyDataSetChanged();
            listView.destroyDrawingCache();
            listView = null;
        }
    }


    public void loadAppsAsync(Context context) {
        new BackgroundLoadThread(this, context).start();
    }
}
