/*
 * Builds list rows for monitored applications and calls, reusing recycled row views. Call entries
 * take their icon and name from the entry itself. Other entries are resolved through the
 * PackageManager, which also refreshes the stored display name. When showDetails is false, the
 * priority and custom-rule controls are hidden, and the row shows a round preview of the band
 * colour plus the reminder interval. getItem returns the Application, so click listeners receive
 * the model object directly.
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
import com.mc.miband.model.ApplicationCallIncoming;

import java.util.List;

public class AppListAdapter extends ArrayAdapter {
    private final Context context;
    private final List<Application> apps;
    private final int layoutId;
    /**
     * Selects the row mode. Only when it is false are the extra views hidden and the colour
     * preview and interval text filled in; otherwise those views stay as inflated or recycled.
     */
    private final boolean showDetails;

    public AppListAdapter(Context context, int resource, List<Application> apps, boolean showDetails) {
        super(context, resource, apps);
        this.context = context;
        this.apps = apps;
        this.layoutId = resource;
        this.showDetails = showDetails;
    }

    public Application getApplication(int position) {
        return apps.get(position);
    }

    @Override
    public Object getItem(int position) {
        // Returns the model object rather than using the superclass lookup, so
        // AppItemClickListener's getItemAtPosition yields an Application.
        return getApplication(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            View rowView;
            // A recycled row is reused as it is, so every view set below is overwritten on each
            // call and may otherwise still show another entry's data.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE
                );
                // Inflate xml layout
                rowView = inflater.inflate(layoutId, parent, false);
            } else {
                rowView = convertView;
            }
            PackageManager pm = context.getPackageManager();
            final Application app = apps.get(position);

            TextView appNameTextView = (TextView) rowView.findViewById(R.id.appName);

            if (app instanceof ApplicationCall) {
                ImageView imgView = (ImageView) rowView.findViewById(R.id.appIcon);
                ApplicationCall mAppCall = (ApplicationCall) app;
                imgView.setImageDrawable(mAppCall.getIcon(context));
                appNameTextView.setText(app.getmAppName());
            } else {
                try {
                    // If the lookup throws (for example, the package is not installed), the error
                    // is logged and the row shows the stored name and the default icon.
                    ApplicationInfo ai = pm.getApplicationInfo(app.getmPackageName(), PackageManager.GET_META_DATA);
                    // Writes the installed label back into the model, so if a later lookup fails,
                    // the fallback branch shows the last name seen here.
                    app.setmAppName(pm.getApplicationLabel(ai).toString());
                    ImageView imgView = (ImageView) rowView.findViewById(R.id.appIcon);
                    imgView.setImageDrawable(pm.getApplicationIcon(ai));
                    appNameTextView.setText(pm.getApplicationLabel(ai));
                } catch (Exception e) {
                    e.printStackTrace();
                    appNameTextView.setText(app.getmAppName());
                    ((ImageView) rowView.findViewById(R.id.appIcon)).setImageDrawable(pm.getDefaultActivityIcon());
                }
            }
            if (!showDetails) {
                Button button = ((Button) rowView.findViewById(R.id.buttonAddCustom));
                button.setVisibility(View.GONE);
                TextView textViewPriority = (TextView) rowView.findViewById(R.id.textViewPriority);
                textViewPriority.setVisibility(View.GONE);

                ImageView image = (ImageView) rowView.findViewById(R.id.imageViewUp);
                image.setVisibility(View.GONE);

                image = (ImageView) rowView.findViewById(R.id.imageViewDown);
                image.setVisibility(View.GONE);

                ImageView colorLedPreview = (ImageView) rowView.findViewById(R.id.colorLEDPreview);
                colorLedPreview.setBackgroundColor(Color.TRANSPARENT);

                // colorToHSV overwrites all three slots, and HSVToColor rebuilds the colour with
                // full alpha, so the dot is drawn opaque even if the stored colour has
                // transparency.
                float hsv[] = {0f, 0f, 1f};
                Paint p = new Paint();
                Color.colorToHSV(app.getmBandColour(), hsv);
                p.setColor(Color.HSVToColor(hsv));
                p.setStyle(Paint.Style.FILL);
                p.setAntiAlias(true);

                // A 20 dp square bitmap holds a circle centred at 10 dp with radius 10 dp, filling
                // it edge to edge. At two pixels per dp, for example, that is a 40 px bitmap with
                // a 20 px circle centred at (20, 20).
                Bitmap bitmap = Bitmap.createBitmap(DisplayUtils.dpToPx(context, 20), DisplayUtils.dpToPx(context, 20), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);

                canvas.drawCircle(DisplayUtils.dpToPx(context, 10), DisplayUtils.dpToPx(context, 10), DisplayUtils.dpToPx(context, 10), p);

                colorLedPreview.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));

                TextView appDetailsTextView = (TextView) rowView.findViewById(R.id.appDetails);
                // An interval of 30 reads as "30" followed by the seconds string, while 0 is
                // replaced by the repeat label.
                String remindIntervalString = (app.getmRemindInterval() + " " + context.getString(R.string.sec));
                if (app.getmRemindInterval() == 0) {
                    remindIntervalString = context.getString(R.string.main_screen_app_repeat);
                }
                // Incoming-call entries always get empty detail text.
                appDetailsTextView.setText(app instanceof ApplicationCallIncoming ? "" : remindIntervalString);
            }
            return rowView;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
