/*
 * Edits one app's notification settings on a three-tab screen. onCreate picks the Application from
 * the "packageName" and "isNew" intent extras, fills every field from it, derives a band colour
 * and attaches listener objects constructed with this activity. The update methods show, hide or
 * enable groups of fields from the current widget state, and number, getVibrationMode and
 * syncRepeatCounts read values back from the widgets. The fields app and bandColour are
 * package-visible state that the listener classes of this package can reach.
 */
package com.mc.miband.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.mc.miband.DisplayUtils;
import com.mc.miband.R;
import com.mc.miband.model.Application;
import com.mc.miband.model.ApplicationCallMissed;
import com.mc.miband.model.UserPreferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class AppPreferenceActivity extends ActionBarActivity {
	final String logTag = this.getClass().getSimpleName();

	private View.OnClickListener doneListener = new DoneClickListener(this);

    private View.OnClickListener testListener = new TestClickListener(this);

    private View.OnClickListener colorPreviewListener = new ColorPreviewClickListener(this);


	/**
	 * Set once in onCreate: a new Application, the missed-call entry, or the stored entry for the
	 * package.
	 */
	Application app;



	/**
	 * Stays null when the package is not installed, and then the colour fallback in onCreate keeps
	 * the stored colour.
	 */
	private Palette palette;

    /**
     * The colour the preview shows, as an Android ARGB int.
     */
    int bandColour;

	/**
	 * Start and end fields are disabled while "remind always" is checked and enabled otherwise;
	 * the period labels looked up here are left unchanged.
	 */
	final void updateTimeFields() {
		CheckBox checkBoxAlways = (CheckBox) findViewById(R.id.remindAlwaysCheckBox);
		EditText start = (EditText) findViewById(R.id.startTimeTextField);
		EditText end = (EditText) findViewById(R.id.endTimeTextField);
		TextView startText = (TextView) findViewById(R.id.startPeriodLabel);
		TextView endText = (TextView) findViewById(R.id.endPeriodLabel);

		if (checkBoxAlways.isChecked()) {
			start.setEnabled(false);
			end.setEnabled(false);
		} else {
			start.setEnabled(true);
			end.setEnabled(true);
		}

	}


    /**
     * Draws bandColour as a filled, anti-aliased circle of radius 25 dp centred in a 50 dp square
     * bitmap. Passing the colour through HSV drops its alpha, because HSVToColor returns an opaque
     * colour, so a stored 0x00FF0000 appears as 0xFFFF0000.
     */
    final void drawColorPreview() {
        ImageView colorPreview = (ImageView) findViewById(R.id.colorLEDPreview);
        colorPreview.setBackgroundColor(Color.TRANSPARENT);

        float hsv[] = {0f, 0f, 1f};
        Paint p = new Paint();

        Color.colorToHSV(bandColour, hsv);
        p.setColor(Color.HSVToColor(hsv));
        p.setStyle(Paint.Style.FILL);
        p.setAntiAlias(true);

        int width, height;
        width = DisplayUtils.dpToPx(this, 50);
        height = DisplayUtils.dpToPx(this, 50);

        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        c.drawCircle(DisplayUtils.dpToPx(this, 25), DisplayUtils.dpToPx(this, 25), DisplayUtils.dpToPx(this, 25), p);

        Drawable drawable = new BitmapDrawable(getResources(), b);

        colorPreview.setImageDrawable(drawable);
    }

	/**
	 * The case is the spinner position, which onCreate sets from the app's vibrate mode. Position
	 * 0 hides both the count and repeat rows, 1 and 3 show only the vibration count, and 2 shows
	 * both. Any other position, such as -1 with nothing selected, changes nothing.
	 */
	final void updateVibrationFields() {
		switch (getVibrationMode()) {
		case 0:
			findViewById(R.id.textViewRepeatVibrationFor).setVisibility(
					View.GONE);
			findViewById(R.id.textViewRepeatVibrationsForTImes)
					.setVisibility(View.GONE);
			findViewById(R.id.editTextRepeatVibrationFor).setVisibility(
					View.GONE);

			findViewById(R.id.textViewVibrationDurationCount).setVisibility(
					View.GONE);
			findViewById(R.id.editTextNumberVibrations).setVisibility(View.GONE);
			findViewById(R.id.textViewVibrationDurationCountTimes)
					.setVisibility(View.GONE);
			break;

		case 1:
			findViewById(R.id.textViewRepeatVibrationFor).setVisibility(
					View.GONE);

			findViewById(R.id.textViewRepeatVibrationsForTImes)
					.setVisibility(View.GONE);
			findViewById(R.id.editTextRepeatVibrationFor).setVisibility(
					View.GONE);

			findViewById(R.id.textViewVibrationDurationCount).setVisibility(
					View.VISIBLE);
			findViewById(R.id.editTextNumberVibrations).setVisibility(
					View.VISIBLE);
			findViewById(R.id.textViewVibrationDurationCountTimes)
					.setVisibility(View.VISIBLE);
			break;

		case 2:
			findViewById(R.id.textViewRepeatVibrationFor).setVisibility(
					View.VISIBLE);
			findViewById(R.id.textViewRepeatVibrationsForTImes)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.editTextRepeatVibrationFor).setVisibility(
					View.VISIBLE);

			findViewById(R.id.textViewVibrationDurationCount).setVisibility(
					View.VISIBLE);
			findViewById(R.id.editTextNumberVibrations).setVisibility(
					View.VISIBLE);
			findViewById(R.id.textViewVibrationDurationCountTimes)
					.setVisibility(View.VISIBLE);
			break;

		case 3:
			findViewById(R.id.textViewRepeatVibrationFor).setVisibility(
					View.GONE);
			findViewById(R.id.textViewRepeatVibrationsForTImes)
					.setVisibility(View.GONE);
			findViewById(R.id.editTextRepeatVibrationFor).setVisibility(
					View.GONE);

			findViewById(R.id.textViewVibrationDurationCount).setVisibility(
					View.VISIBLE);
			findViewById(R.id.editTextNumberVibrations).setVisibility(
					View.VISIBLE);
			findViewById(R.id.textViewVibrationDurationCountTimes)
					.setVisibility(View.VISIBLE);
			break;
		}

	}

	/**
	 * The repeat-count row is hidden while repeat until read is checked and shown otherwise.
	 */
	final void updateRepeatFields() {
		CheckBox checkBoxRepeatUntilRead = (CheckBox) findViewById(R.id.checkBoxRepeatUntilReadNotification);

		if (checkBoxRepeatUntilRead.isChecked()) {
			((TextView) findViewById(R.id.textViewRepeatFor))
					.setVisibility(View.GONE);
			((TextView) findViewById(R.id.textViewRepeatForTimes))
					.setVisibility(View.GONE);
			((EditText) findViewById(R.id.editTextRepeatFor))
					.setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.textViewRepeatFor))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.textViewRepeatForTimes))
					.setVisibility(View.VISIBLE);
			((EditText) findViewById(R.id.editTextRepeatFor))
					.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The field holds seconds. Above 59 the label shows minutes and seconds, so 125 gives "(2 min
	 * 5 sec)". A value of 59 or less, a negative value, or text that does not parse (counted as 0)
	 * clears and hides the label.
	 */
	final void updateRemindLabel() {
		EditText remindTextField = (EditText) findViewById(R.id.editTextRemind);
		int remindInterval = 0;

		try {
			remindInterval = Integer.parseInt(remindTextField.getText()
					.toString());
		} catch (Exception ignored) {

		}

		TextView remindLabel = (TextView) findViewById(R.id.textViewRemindMinSec);

		if (remindInterval > 59) {
			remindLabel.setText("(" + remindInterval / 60 + " min "
					+ remindInterval % 60 + " sec)");
			remindLabel.setVisibility(View.VISIBLE);
		} else {
			remindLabel.setText("");
			remindLabel.setVisibility(View.GONE);
		}

	}

	/**
	 * The number in an EditText of this screen, or the fallback when it is empty or not a number.
	 */
	static int number(AppPreferenceActivity activity, int id, int fallback) {
		try {
			return Integer.parseInt(((EditText) activity.findViewById(id)).getText().toString().trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/**
	 * The returned position equals the vibrate mode value, since onCreate selects the spinner with
	 * app.getVibrateMode().
	 */
	final int getVibrationMode() {
		return ((Spinner) findViewById(R.id.spinnerVibrationMode))
				.getSelectedItemPosition();
	}

	/**
	 * Keeps the repeat count and the vibration repeat count in step. With isSync true, the repeat
	 * count is raised to the vibration count when it is smaller; with false, the vibration count
	 * is raised to the repeat count when it is smaller. Either field counts as 1 when it does not
	 * parse. For example, vibration 3 and repeat 2 with isSync true sets the repeat field to "3";
	 * with false nothing changes.
	 */
	void syncRepeatCounts(boolean isSync) {

		EditText editTextVibrationCount = (EditText) findViewById(R.id.editTextRepeatVibrationFor);
		EditText editTextRepeatCount = (EditText) findViewById(R.id.editTextRepeatFor);
        CheckBox checkBoxRepeatUntilRead = (CheckBox) findViewById(R.id.checkBoxRepeatUntilReadNotification);

		int vibrationCount = 1;
		int repeatCount = 1;

		try {
			repeatCount = Integer.parseInt(editTextRepeatCount.getText()
					.toString());
		} catch (Exception ignored) {

		}


		try {
			vibrationCount = Integer.parseInt(editTextVibrationCount.getText()
					.toString());
		} catch (Exception ignored) {

		}


		if (isSync) {
			if (vibrationCount > repeatCount)
				editTextRepeatCount.setText(String.valueOf(vibrationCount));
		} else {
			if (vibrationCount < repeatCount)
				editTextVibrationCount.setText(String.valueOf(repeatCount));
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();

		String packageName = getIntent().getStringExtra("packageName");

		setContentView(R.layout.activity_edit_app_prefs);

		TabHost tabHost = (TabHost) findViewById(R.id.tabHost);

		// setup must run before addTab for a TabHost found by id rather than hosted by a
		// TabActivity.
		tabHost.setup();

		TabHost.TabSpec tabSpec = tabHost.newTabSpec("tabBasics");
		tabSpec.setContent(R.id.tabBasics);
		tabSpec.setIndicator("Basics");
		tabHost.addTab(tabSpec);

		tabSpec = tabHost.newTabSpec("tabVibration");
		tabSpec.setContent(R.id.tabVibration);
		tabSpec.setIndicator("Vibration");
		tabHost.addTab(tabSpec);

		tabSpec = tabHost.newTabSpec("tabAdvanced");
		tabSpec.setContent(R.id.tabAdvanced);
		tabSpec.setIndicator("Advanced");
		tabHost.addTab(tabSpec);

		// When "isNew" is false, onCreate expects the "packageName" extra and an existing entry
		// for that package, since app is dereferenced directly below.
		if (getIntent().getBooleanExtra("isNew", false)) {
			app = new Application(packageName);
		} else {
			if (packageName.equals(UserPreferences.getInstance()
					.getAppCallMissed().getmPackageName())) {
				app = UserPreferences.getInstance().getAppCallMissed();
			} else {
				app = UserPreferences.getInstance().getApp(packageName);
			}
		}

		EditText remindTextField = (EditText) findViewById(R.id.editTextRemind);
		remindTextField.setText(String.valueOf(app.getmRemindInterval()));

		CheckBox checkBoxAlways = (CheckBox) findViewById(R.id.remindAlwaysCheckBox);
		checkBoxAlways.setChecked(app.ismRemindAlways());
		checkBoxAlways.setOnClickListener(new RemindAlwaysClickListener(this));

		// Called after the checkbox is set, so the time fields start enabled or disabled to match.
		updateTimeFields();

		PackageManager packageManager = this.getPackageManager();
		ApplicationInfo applicationInfo;
		// When getApplicationInfo throws because the package is not installed, the icon and label
		// stay as the layout set them and palette stays null.
		try {
			ImageView imageViewIcon = (ImageView) findViewById(R.id.iconView);
			TextView applicationLabel = (TextView) findViewById(R.id.appNameLabel);

			// The missed-call entry supplies its own icon and label, while other packages get
			// theirs from the PackageManager. The palette is generated from the icon's bitmap, so
			// the icon must be a BitmapDrawable.
			if (app instanceof ApplicationCallMissed) {
				imageViewIcon
						.setImageDrawable(((ApplicationCallMissed) app).getIcon(
								this));

				palette = Palette
						.generate(((BitmapDrawable) ((ApplicationCallMissed) app)
								.getIcon(this)).getBitmap());
				applicationLabel.setText(app.getmAppName());

			} else {
				applicationInfo = packageManager.getApplicationInfo(packageName,
						PackageManager.GET_META_DATA);
                Drawable icon = packageManager.getApplicationIcon(applicationInfo);
				imageViewIcon.setImageDrawable(icon);
				palette = Palette.generate(((BitmapDrawable) icon)
                        .getBitmap());
				applicationLabel.setText(packageManager
						.getApplicationLabel(applicationInfo));
			}
		} catch (PackageManager.NameNotFoundException e) {

		}

        // A stored colour of 0 counts as unset and is replaced by one derived from the icon's
        // palette, when the app's icon was found. An explicit colour of exactly 0 therefore cannot
        // be kept.
        bandColour = app.getmBandColour() != 0 || palette == null ? app.getmBandColour() :
                palette.getVibrantColor(palette.getLightVibrantColor(Color.WHITE));

        // Drawn once here from the colour chosen above. When the stored colour was 0, that is the
        // icon's vibrant swatch, else its light vibrant swatch, else white.
        drawColorPreview();

		CheckBox checkBoxRepeatUntilRead = (CheckBox) findViewById(R.id.checkBoxRepeatUntilReadNotification);
		checkBoxRepeatUntilRead.setChecked(app.isRepeatUntilRead());
		checkBoxRepeatUntilRead
				.setOnClickListener(new RepeatUntilReadClickListener(this));

		// Run after the checkbox state is set, so the repeat row matches it.
		updateRepeatFields();

		EditText repeatTextField = (EditText) findViewById(R.id.editTextRepeatFor);
        repeatTextField.setOnFocusChangeListener(new RepeatFocusListener(this));
		repeatTextField.setText(String.valueOf(app.getRepeat()));

        ((EditText)findViewById(R.id.editTextNumberVibrations)).setText(String
                .valueOf(app.getVibrateNumber()));

        EditText editTextRepeatFor = ((EditText) findViewById(R.id.editTextRepeatVibrationFor));
		editTextRepeatFor.setText(String.valueOf(app.getVibrateRepeat()));
		editTextRepeatFor.setOnFocusChangeListener(new VibrationRepeatFocusListener(this));

		// "hh:mm aa" is a 12-hour clock with an AM/PM marker, so 14:05 shows as "02:05 PM"; the
		// same format object is given to both time listeners.
		DateFormat df = new SimpleDateFormat("hh:mm aa");
		((EditText) findViewById(R.id.startTimeTextField)).setText(df
				.format(app.getmStartPeriod()));
		((EditText) findViewById(R.id.endTimeTextField)).setText(df
				.format(app.getmEndPeriod()));
		findViewById(R.id.startTimeTextField).setOnClickListener(
				new StartTimeClickListener(this, df));
		findViewById(R.id.endTimeTextField).setOnClickListener(
				new EndTimeClickListener(this, df));

		((EditText) findViewById(R.id.editTextRemind))
				.addTextChangedListener(new RemindTextWatcher(this));

		// Needed because the remind text was set near the start of onCreate, before the watcher
		// was attached, so no change event updated the label.
		updateRemindLabel();

		Spinner vibrationModeSpinner = (Spinner) findViewById(R.id.spinnerVibrationMode);
		// Spinner positions equal vibrate mode values, so the stored mode selects its own entry.
		vibrationModeSpinner.setSelection(app
				.getVibrateMode());
		vibrationModeSpinner.setOnItemSelectedListener(new VibrationModeSelectedListener(this));

		// Runs after the selection is set, so the vibration rows match the stored mode.
		updateVibrationFields();

		CheckBox disabledCheckBox = (CheckBox) findViewById(R.id.disabledCheckBox);
		// Only the checkbox state is set here; no listener is attached to it.
		disabledCheckBox.setChecked(app.isDisabled());

        ((EditText) findViewById(R.id.editTextInitialDelay))
                .setText(String.valueOf(app.getInitialDelay()));

		findViewById(R.id.doneButton).setOnClickListener(doneListener);

        findViewById(R.id.testButton).setOnClickListener(testListener);

        findViewById(R.id.colorLEDPreview).setOnClickListener(colorPreviewListener);
	}

}
