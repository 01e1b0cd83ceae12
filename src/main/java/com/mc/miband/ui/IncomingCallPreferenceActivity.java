/*
 * Shows and edits the alert settings for incoming calls. onCreate takes a fresh
 * ApplicationCallIncoming when the intent extra "isNew" is true, and otherwise the one held by
 * UserPreferences. It fills the icon, name, time window and checkboxes from that object, then
 * wires click listeners built from separate classes that receive this activity. The colour preview
 * is drawn from the package-visible bandColour field, and the time fields follow the remind-always
 * checkbox, through the two package-visible update methods.
 */
package com.mc.miband.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.miband.DisplayUtils;
import com.mc.miband.R;
import com.mc.miband.model.Application;
import com.mc.miband.model.ApplicationCallIncoming;
import com.mc.miband.model.UserPreferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Edits the notification settings for incoming calls
 */
public class IncomingCallPreferenceActivity extends ActionBarActivity {
    final String tag = getClass().getSimpleName();
    Application app;
    /**
     * Uses a 12-hour clock with a marker, so 14:05 is shown as "02:05 PM" in the start and end
     * fields.
     */
    final DateFormat timeFormat = new SimpleDateFormat("hh:mm aa");

    /**
     * Color selector (colorPreview)
     */
    int bandColour;
    /**
     * Built from the call icon bitmap in onCreate and only used there for the fallback colour.
     */
    private Palette palette;
    private View.OnClickListener doneClickListener = new IncomingCallDoneClickListener(this);

    private View.OnClickListener ledPreviewClickListener = new LedPreviewClickListener(this);

    /**
     * Draws a filled, antialiased circle of radius 25dp centred at (25dp, 25dp) on a new 50dp
     * square bitmap, so the circle exactly fills it; the transparent background leaves only the
     * circle visible.
     */
    final void updateLedPreview () {
        ImageView colorPreview = (ImageView)findViewById(R.id.colorLEDPreview);
        colorPreview.setBackgroundColor(0);

        float[] hsb = {0,0,1.0f};
        Paint p = new Paint();


        // colorToHSV overwrites all three entries, and HSVToColor returns a fully opaque colour,
        // so any alpha in bandColour is dropped.
        Color.colorToHSV(bandColour, hsb);
        p.setColor(Color.HSVToColor(hsb));

        p.setStyle(Paint.Style.FILL);
        p.setAntiAlias(true);

        Bitmap b = Bitmap.createBitmap(DisplayUtils.dpToPx(this, 50), DisplayUtils.dpToPx(this, 50), Bitmap.Config.ARGB_8888);
        android.graphics.Canvas c = new Canvas(b);
        c.drawCircle(DisplayUtils.dpToPx(this, 25), DisplayUtils.dpToPx(this, 25), DisplayUtils.dpToPx(this, 25), p);
        colorPreview.setImageDrawable(new BitmapDrawable(this.getResources(), b));
    }

    /**
     * Must be called after the remind-always checkbox changes; when it is checked, the start and
     * end fields and their labels are disabled and removed from the layout with GONE, otherwise
     * all four are shown and the fields enabled.
     */
    final void updateTimeFieldsVisibility() {
        CheckBox remindAlways = (CheckBox)findViewById(R.id.remindAlwaysCheckBox);
        EditText startTime = (EditText)findViewById(R.id.startTimeTextField);
        EditText endTime = (EditText)findViewById(R.id.endTimeTextField);
        TextView startLabel = (TextView)findViewById(R.id.startPeriodLabel);
        TextView endLabel = (TextView)findViewById(R.id.endPeriodLabel);

        if (remindAlways.isChecked()) {
            startTime.setEnabled(false);
            endTime.setEnabled(false);
            startTime.setVisibility(View.GONE);
            endTime.setVisibility(View.GONE);
            startLabel.setVisibility(View.GONE);
            endLabel.setVisibility(View.GONE);
        } else {
            startTime.setEnabled(true);
            endTime.setEnabled(true);
            startTime.setVisibility(View.VISIBLE);
            endTime.setVisibility(View.VISIBLE);
            startLabel.setVisibility(View.VISIBLE);
            endLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().hide();

        String appId = getIntent().getStringExtra("packageName");
        setContentView(R.layout.activity_edit_incomingcall_prefs);

        // A missing extra counts as false, so the stored settings are edited; for a new entry the
        // checkbox keeps its layout default.
        if (getIntent().getBooleanExtra("isNew",false)) {
            this.app = new ApplicationCallIncoming(this);
        } else {
            this.app = UserPreferences.getInstance().getAppCallIncoming();
            CheckBox remindAlways = (CheckBox)findViewById(R.id.remindAlwaysCheckBox);
            remindAlways.setChecked(app.ismRemindAlways());
        }


        ((CheckBox)findViewById(R.id.remindAlwaysCheckBox)).setOnClickListener(new IncomingCallRemindAlwaysClickListener(this));

        // Runs after the checkbox is restored so the time fields match its state on first display.
        updateTimeFieldsVisibility();


        this.getPackageManager();
        ImageView iconView = (ImageView) findViewById(R.id.iconView);
        TextView appNameLabel = (TextView)findViewById(R.id.appNameLabel);
        iconView.setImageDrawable(((ApplicationCallIncoming)app).getIcon(this));
        // Palette needs a bitmap, so the call icon must be a BitmapDrawable for this cast to hold.
        palette = Palette.generate(((BitmapDrawable)((ApplicationCallIncoming)app).getIcon(this)).getBitmap());
        appNameLabel.setText(app.getmAppName());

        // Zero means no saved colour; the fallback is the vibrant swatch, else the light vibrant
        // one, else white, so an icon with only a light vibrant swatch yields that colour.
        bandColour = app.getmBandColour() != 0 ? app.getmBandColour() : palette.getVibrantColor(palette.getLightVibrantColor(Color.WHITE));
        this.updateLedPreview();

        ((EditText)findViewById(R.id.startTimeTextField)).setText(timeFormat.format(app.getmStartPeriod()));
        ((EditText)findViewById(R.id.endTimeTextField)).setText(timeFormat.format(app.getmEndPeriod()));

        findViewById(R.id.startTimeTextField).setOnClickListener(new CallStartTimeClickListener(this));
        findViewById(R.id.endTimeTextField).setOnClickListener(new CallEndTimeClickListener(this));

        ((CheckBox)findViewById(R.id.disabledCheckBox)).setChecked(app.isDisabled());
        ((CheckBox)findViewById(R.id.disableVibrateCheckBox)).setChecked(app.getVibrateMode() == Application.MODE_NEVER);

        findViewById(R.id.doneButton).setOnClickListener(doneClickListener);

        findViewById(R.id.colorLEDPreview).setOnClickListener(ledPreviewClickListener);
    }

}
