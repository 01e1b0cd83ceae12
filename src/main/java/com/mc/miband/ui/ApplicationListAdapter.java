/*
 * Builds the list rows for notified applications. buildAppListWithCustoms puts each package's
 * custom entries just before the entry for that package itself. getView fills one row from the
 * PackageManager label and icon, a coloured circle preview and the remind interval. It shows
 * either priority arrows or an add button, depending on the entry's type and on the custom map in
 * UserPreferences. Row buttons get listeners that change UserPreferences and send the "10001"
 * local broadcast.
 */
package com.mc.miband.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.miband.DisplayUtils;
import com.mc.miband.R;
import com.mc.miband.model.Application;
import com.mc.miband.model.ApplicationCall;
import com.mc.miband.model.ApplicationCustom;
import com.mc.miband.model.UserPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApplicationListAdapter extends ArrayAdapter {
    final Context context;
    /**
     * This is the same list that was passed to the superclass, so getApplication and getItem read
     * the positions that the ArrayAdapter displays.
     */
    private final List<Application> applications;
    private final int layoutResource;

    public ApplicationListAdapter(Context context, int layoutResource, List apps) {
        super(context, layoutResource, apps);
        this.context = context;
        this.applications = (List<Application>) apps;
        this.layoutResource = layoutResource;
    }

    /**
     * Each plain app is followed by its customs in a flattened order, placed before it. For
     * example, apps [A, B] with map {A: [a1, a2]} give [a1, a2, A, B]. Packages that have no map
     * entry add only themselves.
     */
    public static List<Application> buildAppListWithCustoms(List<Application> apps, HashMap<String, List<ApplicationCustom>> customAppMap) {
        List<Application> applicationList = new ArrayList<Application>();

        for (Application a : apps) {
            List<ApplicationCustom> customAppList = customAppMap.get(a.getmPackageName());

            if (customAppList != null) {
                for (ApplicationCustom c : customAppList) {
                    applicationList.add(c);
                }
            }

            // The base application is appended after its customs, so its row comes last in its
            // group. getView labels that row as the last priority.
            applicationList.add(a);
        }

        return applicationList;
    }

    public Application getApplication(int position) {
        return applications.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getApplication(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row;

        try {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call; convertView is not read.
            row = inflater.inflate(layoutResource, parent, false);

            PackageManager pm = context.getPackageManager();

            Application application = applications.get(position);

            TextView textViewAppName = (TextView) row.findViewById(R.id.appName);

            // If the package lookup throws (for example, the package is gone), the name and icon
            // are left unset, but the rest of the row is still built.
            try {
                ApplicationInfo applicationInfo = pm.getApplicationInfo(application.getmPackageName(), PackageManager.GET_META_DATA);

                // The display name is written back onto the model object, so it stays on the
                // Application after the row is drawn.
                application.setmAppName(pm.getApplicationLabel(applicationInfo).toString());

                ImageView imageAppIcon = (ImageView) row.findViewById(R.id.appIcon);
                imageAppIcon.setImageDrawable(pm.getApplicationIcon(applicationInfo));

                String appLabel = pm.getApplicationLabel(applicationInfo).toString();

                // Custom entries get a suffix: either the contact name, when contact filtering is
                // on, or the custom title string.
                if (application instanceof ApplicationCustom) {
                    if (application.isContactNameFilter()) {
                        appLabel += " - " + application.getContactName();
                    } else {
                        appLabel += " - " + context.getString(R.string.app_custom_title);
                    }
                }

                textViewAppName.setText(appLabel);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            ImageView colorPreview = (ImageView) row.findViewById(R.id.colorLEDPreview);
            colorPreview.setBackgroundColor(android.graphics.Color.TRANSPARENT);

            float[] hsv = {0, 0, 1};

            Paint paint = new Paint();
            // colorToHSV overwrites all three values in hsv, so its starting values are replaced.
            // Converting back with HSVToColor gives a fully opaque colour, so any alpha in the
            // stored band colour is dropped from the preview.
            android.graphics.Color.colorToHSV(application.getmBandColour(), hsv);

            paint.setColor(android.graphics.Color.HSVToColor(hsv));
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);

            // The bitmap is 20dp square. The circle is centred at 10dp with a 10dp radius, so it
            // fills the bitmap edge to edge.
            Bitmap output = Bitmap.createBitmap(DisplayUtils.dpToPx(context, 20), DisplayUtils.dpToPx(context, 20), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            canvas.drawCircle(DisplayUtils.dpToPx(context, 10), DisplayUtils.dpToPx(context, 10), DisplayUtils.dpToPx(context, 10), paint);

            colorPreview.setImageDrawable(new BitmapDrawable(context.getResources(), output));

            TextView textViewAppSettings = (TextView) row.findViewById(R.id.appDetails);

            String lockTimeText = application.getmRemindInterval() + " " + context.getString(R.string.sec);
            // An interval of 0 shows the repeat text. Any other value shows the number of seconds,
            // for example 30 gives "30 " followed by the seconds string.
            textViewAppSettings.setText(application.getmRemindInterval() == 0 ? (context.getString(R.string.main_screen_app_repeat)) : lockTimeText);

            Button buttonAdd = (Button) row.findViewById(R.id.buttonAddCustom);
            // The add button starts hidden. It is shown below only for a non-custom entry that has
            // no custom entries and is not an ApplicationCall.
            buttonAdd.setVisibility(View.GONE);
            buttonAdd.setOnClickListener(new AppActionClickListener(this, application));

            if (!(application instanceof ApplicationCustom)) {
                TextView textViewPriority = (TextView) row.findViewById(R.id.textViewPriority);
                textViewPriority.setVisibility(View.GONE);

                ImageView imageViewUp = (ImageView) row.findViewById(R.id.imageViewUp);
                ImageView imageViewDown = (ImageView) row.findViewById(R.id.imageViewDown);

                imageViewUp.setVisibility(View.GONE);
                imageViewDown.setVisibility(View.GONE);

                if (application instanceof Application) {
                    List<ApplicationCustom> customAppList = UserPreferences.getInstance().getmAppsCustomToNotify().get(application.getmPackageName());

                    // A non-empty custom list means this row closes a group made by
                    // buildAppListWithCustoms, so it shows the last priority label instead of the
                    // add button.
                    if ((customAppList != null) && (customAppList.size() > 0)) {
                        textViewPriority.setVisibility(View.VISIBLE);
                        textViewPriority.setText(String.valueOf(context.getString(R.string.app_list_last_priority)));
                    } else if (!(application instanceof ApplicationCall)) {
                        buttonAdd.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                ApplicationCustom app = (ApplicationCustom) application;

                TextView textViewPriority = (TextView) row.findViewById(R.id.textViewPriority);
                final ImageView imageViewUp = (ImageView) row.findViewById(R.id.imageViewUp);
                final ImageView imageViewDown = (ImageView) row.findViewById(R.id.imageViewDown);

                // First and last come from UserPreferences and decide which arrows are hidden. A
                // lone custom entry hides both arrows and the priority text.
                boolean first = UserPreferences.getInstance().isFirstCustomApp(app);
                boolean last = UserPreferences.getInstance().isLastCustomApp(app);

                if (first) {
                    imageViewUp.setVisibility(View.GONE);
                }
                if (last) {
                    imageViewDown.setVisibility(View.GONE);
                }
                if (first && last) {
                    textViewPriority.setVisibility(View.GONE);
                }

                // The arrow listeners stay attached even when the arrows are hidden.
                imageViewUp.setOnClickListener(new MoveUpClickListener(this, app));
                imageViewDown.setOnClickListener(new MoveDownClickListener(this, app));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure while building the row makes getView return null instead of a view.
            row = null;
        }

        return row;
    }

}
