/*
 * Lets the user edit the start and end time of up to 20 lesson hours and then copy those times
 * onto the lessons of the current period. onCreate reads the hour count from preferences, fills
 * one start and one end button per hour from database.getLesUur, and tags each button with its
 * hour number, plus 100 for end buttons. Clicking a button stores it in selectedButton and opens a
 * TimePickerDialog; timeSetListener reads that same field and writes the new time straight to the
 * LesUur row. The confirm dialog then runs saveHours, which copies the stored times onto every
 * RoosterLes row of the period that contains today. Times are kept as integers of the form hour *
 * 100 + minute, and the database opened in onCreate is closed in onDestroy.
 */
package alsavia.huiswerk.lib;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class EditUren extends AppCompatActivity {

	// database
	private HuiswerkDbHelper database;

	private Context                        appContext;
	/**
	 * Number of hour rows to show, read in onCreate from HW_PREF_NUMHOURS with a default of 10.
	 * The arrays below have rows 0 to 20, so only values up to 20 fit their indexes.
	 */
	private static Integer                 hourCount  = 0;
	/**
	 * Indexed as [hour][0] for the start button and [hour][1] for the end button; row 0 is never
	 * filled, so the index equals the hour number.
	 */
	private Button[][]                     timeButtons;
	/**
	 * One label per hour in column 0, indexed by hour number like timeButtons; row 0 stays null.
	 */
	private TextView[][]                   rowTextViews;
	/**
	 * One row layout per hour, indexed by hour number; onCreate shows rows 1 to hourCount and
	 * hides the rest.
	 */
	private LinearLayout[][]               rowLayouts;
	// The selected hour button
	private Button                         selectedButton;
	private ScrollView                     scrollView;
	private Button confirmButton;

	/**
	 * These single fields are only used in onCreate to fill the timeButtons, rowLayouts and
	 * rowTextViews arrays, which the rest of the class works through.
	 */
	private Button                         startButton1, endButton1, startButton2, endButton2, startButton3, endButton3, startButton4, endButton4, startButton5, endButton5, startButton6, endButton6, startButton7, endButton7, startButton8, endButton8, startButton9, endButton9, startButton10,
												endButton10, startButton11, endButton11, startButton12, endButton12, startButton13, endButton13, startButton14, endButton14, // NOSONAR
												startButton15, endButton15, startButton16, endButton16, startButton17, endButton17, startButton18, endButton18, startButton19, endButton19, startButton20, endButton20;
	private LinearLayout                   rowLayout1, rowLayout2, rowLayout3, rowLayout4, rowLayout5, rowLayout6, rowLayout7, rowLayout8, rowLayout9, rowLayout10, rowLayout11, rowLayout12, rowLayout13, rowLayout14, rowLayout15, rowLayout16, rowLayout17, rowLayout18, rowLayout19,
												rowLayout20; // NOSONAR
	private TextView                       rowText1, rowText2, rowText3, rowText4, rowText5, rowText6, rowText7, rowText8, rowText9, rowText10, rowText11, rowText12, rowText13, rowText14, rowText15, rowText16, rowText17, rowText18, rowText19, rowText20; // NOSONAR

	// Ads
	private AdView adView = null;

	/**
	 *
	 * The onClick listener which is triggered once one of the hour buttons
	 * is pressed. This method will set the selectedButton object and will
	 * open a {@link TimePickerDialog} for the user to select a new time.
	 *
	 * When looking at the tag of the button pressed, any button with a tag
	 * of 100 or larger is the end time button.
	 *
	 */
	private final View.OnClickListener timeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {

			// Kept in a field because the time-set callback gets no reference to the button that
			// opened the dialog, so it reads this field instead.
			selectedButton = (Button) v;

			int hour1;
			int min1;
			// The tag encodes the hour and whether the button is an end time: tag 7 means hour 7
			// start, tag 107 means hour 7 end, and % 100 gives 7 in both cases.
			final int buttId = (Integer) selectedButton.getTag();
			final HuiswerkDbHelper.LesUurCursor lesUurCursor = database.getLesUur(buttId % 100);

			if (buttId >= 100) {
				// Stored times are hour * 100 + minute, so a stop of 1345 opens the picker at 13
				// and 45.
				hour1 = lesUurCursor.getStop() / 100;
				min1 = lesUurCursor.getStop() % 100;
			}
			else {
				hour1 = lesUurCursor.getStart() / 100;
				min1 = lesUurCursor.getStart() % 100;
			}
			// The cursor is only needed for the two values above and is closed before the dialog
			// opens.
			lesUurCursor.close();

			// The picker's 24-hour mode follows the device's time format setting.
			new TimePickerDialog(EditUren.this, timeSetListener, hour1, min1, DateFormat.is24HourFormat(getApplicationContext())).show();
		}
	};

	/**
	 * Save the Hours
	 */
	private void saveHours() {
		// Looks up the period that contains today's date; -1 means none was found, and then
		// nothing is written.
		final int periodId = HomeWorkUtils.findPeriodId(EditUren.this.appContext, HomeWorkUtils.getTodayDate());

		if (periodId != -1) {
			HuiswerkDbHelper.RoosterLesCursor roosterLesCursor = database.getRoosterLesForRooster(periodId);
			HuiswerkDbHelper.LesUurCursor lesUurCursor;
			int begTime;
			int endTime;
			// The loop starts at the cursor's current position without moving it to the first row
			// and stops once it passes the last row.
			while (!roosterLesCursor.isAfterLast()) {

				lesUurCursor = database.getLesUur(roosterLesCursor.getUur());

				// RoosterLes rows whose hour number has no LesUur row are left unchanged.
				if (lesUurCursor.getCount() > 0) {

					begTime = lesUurCursor.getStart();
					endTime = lesUurCursor.getStop();
					// Only the begin and end times come from the LesUur row; every other field is
					// passed back as read from the RoosterLes row, with 0L in the eighth argument.
					database.updateRoosterLes(roosterLesCursor.getId(), roosterLesCursor.getDag(), roosterLesCursor.getUur(), begTime, endTime, roosterLesCursor.getVakId(), roosterLesCursor.getLokaal(), 0L, roosterLesCursor.getLeraar(),
							roosterLesCursor.getEmail(), roosterLesCursor.getPhone());
				}
				// Each per-row LesUur cursor is closed whether or not it had a row, so none is
				// left open across loop iterations.
				lesUurCursor.close();
				roosterLesCursor.moveToNext();
			}
			roosterLesCursor.close();
		}
	}

	/**
	 * @param context the context
	 */
    private void applyLanguage(final Context context) {
		// An empty HW_PREF_LANGUAGE value skips the locale change and keeps the current
		// configuration.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		final String lang = prefs.getString("HW_PREF_LANGUAGE", ""); // NOSONAR
		final Configuration config = context.getResources().getConfiguration();
		if (lang.length() > 0) {
			final Locale locale = new Locale(lang);
			// The chosen locale is set both as the JVM default and on the resources configuration,
			// so string lookups and default formatting both use it.
			Locale.setDefault(locale);
			config.locale = locale;
			context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
		}
	}

	/**
	 *
	 * The onClick listener which is triggered once the Confirm button is pressed
	 * This method spawns a showConfirmDialog
	 *
	 */
	private final View.OnClickListener confirmClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			showConfirmDialog();
		}
	};

	/**
	 * Nothing is copied to the RoosterLes rows until the user answers yes. The edited times are
	 * already in the LesUur rows by then, because onTimeSet writes each change as soon as it is
	 * picked.
	 */
	private void showConfirmDialog() {

		final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						saveHours();
						// After the copy, widgets and the preference and ringer state are
						// refreshed so they read the new lesson times.
						HuisWerkMain.refreshAllWidgets(EditUren.this.appContext);
						HuisWerkMain.requestPrefsAndRingerRefresh(EditUren.this.appContext);
						break;
					// Choosing no closes the dialog and leaves the RoosterLes rows as they are.
					case DialogInterface.BUTTON_NEGATIVE:
						break;
				}
			}
		};
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(StringResourceIds.confirmMessage)).setPositiveButton(getString(StringResourceIds.yes), dialogClickListener).setNegativeButton(getString(StringResourceIds.no), dialogClickListener).show();
	}

	/**
	 *
	 * This method will be executed once the user closes the
	 * TimePickerDialog popup, which is used to request a new time for a certain
	 * button. When the user has set the new time, the button text and the
	 * stored hour are updated.
	 *
	 */
	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(final TimePicker view, final int hour, final int minute) {
			// The button shows the new time at once, formatted by HomeWorkUtils, before the
			// database is written.
			selectedButton.setText(HomeWorkUtils.formatHourMinute(hour, minute));
			HuiswerkDbHelper.LesUurCursor  lesUurCursor;

			final int buttId = (Integer) selectedButton.getTag();
			final int uurNumber = buttId % 100;
			lesUurCursor = database.getLesUur(uurNumber);
			// Both times are read first so the half that was not edited is written back unchanged.
			// For tag 101 with a stored start of 800 and stop of 845, choosing 9:00 gives endTime
			// 900 and calls updateLesuren(1, 800, 900).
			int begTime = lesUurCursor.getStart();
			int endTime = lesUurCursor.getStop();
			if (buttId < 100) {
				// Same encoding as the stored values: 8:30 becomes 830.
				begTime = hour * 100 + minute;
			}
			else {
				endTime = hour * 100 + minute;
			}
			lesUurCursor.close();
			// Writes only the LesUur row; RoosterLes rows take the new times only when saveHours
			// runs from the confirm dialog.
			database.updateLesuren(uurNumber, begTime, endTime);
		}
	};

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The language is applied again because a configuration change can bring in a locale that
		// differs from the one chosen in preferences.
		applyLanguage(appContext);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so the layout is inflated
		// with it.
		HomeWorkUtils.applyTheme(this);
		super.onCreate(savedInstanceState);

		setContentView(LayoutRes.editUren);

		HomeWorkUtils.applyActionBarStyle(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The activity itself serves as the context for preferences, animations, the saving
		// helpers and the sync request.
		appContext = this;

		// When HomeWorkUtils.isProFlavorStrict returns true, the ad is loaded and its layout fades
		// in; otherwise both the ad view and its layout are hidden.
		if (HomeWorkUtils.isProFlavorStrict(this)) {
			adView = findViewById(ResourceIds.adView);
			final AdRequest adRequest = new AdRequest.Builder().build();
			final Handler handler = new Handler();
			// The ad request is sent only after a 3000 ms delay and only if the ad view is still
			// on screen at that moment.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (adView.isShown()) {
						adView.loadAd(adRequest);
					}
				}
			}, 3000L);

			final RelativeLayout rl = findViewById(ResourceIds.adLayout);
			final Animation fadeIn = AnimationUtils.loadAnimation(appContext, AnimRes.fadeIn);
			rl.startAnimation(fadeIn);
		}
		else {
			// The ad view is still looked up in this branch, so adView is non-null and the pause,
			// resume and destroy calls later act on it.
			adView = findViewById(ResourceIds.adView);
			adView.setVisibility(View.GONE);
			final RelativeLayout  rl = findViewById(ResourceIds.adLayout);
			rl.setVisibility(View.GONE);
		}

		// Applied before setTitle, so the title string is fetched after the preferred locale is in
		// place.
		applyLanguage(appContext);

		setTitle(getString(StringResourceIds.editHoursTitle));

		// Open the database
		database = new HuiswerkDbHelper(this);

		// Don't show the keyboard
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Get the Confirm button
		confirmButton = findViewById(ResourceIds.confirmButton);
		// The confirm button opens the yes or no dialog; it is the only path that calls saveHours.
		confirmButton.setOnClickListener(confirmClickListener);

		scrollView = findViewById(ResourceIds.scrollView);

		// Get the buttons through their id
		startButton1 = findViewById(ResourceIds.startTime1);
		endButton1 = findViewById(ResourceIds.endTime1);
		startButton2 = findViewById(ResourceIds.startTime2);
		endButton2 = findViewById(ResourceIds.endTime2);
		startButton3 = findViewById(ResourceIds.startTime3);
		endButton3 = findViewById(ResourceIds.endTime3);
		startButton4 = findViewById(ResourceIds.startTime4);
		endButton4 = findViewById(ResourceIds.endTime4);
		startButton5 = findViewById(ResourceIds.startTime5);
		endButton5 = findViewById(ResourceIds.endTime5);
		startButton6 = findViewById(ResourceIds.startTime6);
		endButton6 = findViewById(ResourceIds.endTime6);
		startButton7 = findViewById(ResourceIds.startTime7);
		endButton7 = findViewById(ResourceIds.endTime7);
		startButton8 = findViewById(ResourceIds.startTime8);
		endButton8 = findViewById(ResourceIds.endTime8);
		startButton9 = findViewById(ResourceIds.startTime9);
		endButton9 = findViewById(ResourceIds.endTime9);
		startButton10 = findViewById(ResourceIds.startTime10);
		endButton10 = findViewById(ResourceIds.endTime10);
		startButton11 = findViewById(ResourceIds.startTime11);
		endButton11 = findViewById(ResourceIds.endTime11);
		startButton12 = findViewById(ResourceIds.startTime12);
		endButton12 = findViewById(ResourceIds.endTime12);
		startButton13 = findViewById(ResourceIds.startTime13);
		endButton13 = findViewById(ResourceIds.endTime13);
		startButton14 = findViewById(ResourceIds.startTime14);
		endButton14 = findViewById(ResourceIds.endTime14);
		startButton15 = findViewById(ResourceIds.startTime15);
		endButton15 = findViewById(ResourceIds.endTime15);
		startButton16 = findViewById(ResourceIds.startTime16);
		endButton16 = findViewById(ResourceIds.endTime16);
		startButton17 = findViewById(ResourceIds.startTime17);
		endButton17 = findViewById(ResourceIds.endTime17);
		startButton18 = findViewById(ResourceIds.startTime18);
		endButton18 = findViewById(ResourceIds.endTime18);
		startButton19 = findViewById(ResourceIds.startTime19);
		endButton19 = findViewById(ResourceIds.endTime19);
		startButton20 = findViewById(ResourceIds.startTime20);
		endButton20 = findViewById(ResourceIds.endTime20);

		// And assign them to a 2D array
		timeButtons = new Button[21][2];
		// Row 0 is left empty, so timeButtons[n] holds the buttons for hour n.
		timeButtons[1][0] = startButton1;
		timeButtons[1][1] = endButton1;
		timeButtons[2][0] = startButton2;
		timeButtons[2][1] = endButton2;
		timeButtons[3][0] = startButton3;
		timeButtons[3][1] = endButton3;
		timeButtons[4][0] = startButton4;
		timeButtons[4][1] = endButton4;
		timeButtons[5][0] = startButton5;
		timeButtons[5][1] = endButton5;
		timeButtons[6][0] = startButton6;
		timeButtons[6][1] = endButton6;
		timeButtons[7][0] = startButton7;
		timeButtons[7][1] = endButton7;
		timeButtons[8][0] = startButton8;
		timeButtons[8][1] = endButton8;
		timeButtons[9][0] = startButton9;
		timeButtons[9][1] = endButton9;
		timeButtons[10][0] = startButton10;
		timeButtons[10][1] = endButton10;
		timeButtons[11][0] = startButton11;
		timeButtons[11][1] = endButton11;
		timeButtons[12][0] = startButton12;
		timeButtons[12][1] = endButton12;
		timeButtons[13][0] = startButton13;
		timeButtons[13][1] = endButton13;
		timeButtons[14][0] = startButton14;
		timeButtons[14][1] = endButton14;
		timeButtons[15][0] = startButton15;
		timeButtons[15][1] = endButton15;
		timeButtons[16][0] = startButton16;
		timeButtons[16][1] = endButton16;
		timeButtons[17][0] = startButton17;
		timeButtons[17][1] = endButton17;
		timeButtons[18][0] = startButton18;
		timeButtons[18][1] = endButton18;
		timeButtons[19][0] = startButton19;
		timeButtons[19][1] = endButton19;
		timeButtons[20][0] = startButton20;
		timeButtons[20][1] = endButton20;

		// Get the rows
		rowLayout1 = findViewById(ResourceIds.hourRow1);
		rowLayout2 = findViewById(ResourceIds.hourRow2);
		rowLayout3 = findViewById(ResourceIds.hourRow3);
		rowLayout4 = findViewById(ResourceIds.hourRow4);
		rowLayout5 = findViewById(ResourceIds.hourRow5);
		rowLayout6 = findViewById(ResourceIds.hourRow6);
		rowLayout7 = findViewById(ResourceIds.hourRow7);
		rowLayout8 = findViewById(ResourceIds.hourRow8);
		rowLayout9 = findViewById(ResourceIds.hourRow9);
		rowLayout10 = findViewById(ResourceIds.hourRow10);
		rowLayout11 = findViewById(ResourceIds.hourRow11);
		rowLayout12 = findViewById(ResourceIds.hourRow12);
		rowLayout13 = findViewById(ResourceIds.hourRow13);
		rowLayout14 = findViewById(ResourceIds.hourRow14);
		rowLayout15 = findViewById(ResourceIds.hourRow15);
		rowLayout16 = findViewById(ResourceIds.hourRow16);
		rowLayout17 = findViewById(ResourceIds.hourRow17);
		rowLayout18 = findViewById(ResourceIds.hourRow18);
		rowLayout19 = findViewById(ResourceIds.hourRow19);
		rowLayout20 = findViewById(ResourceIds.hourRow20);

		// Organize them in an array
		rowLayouts = new LinearLayout[21][1];
		rowLayouts[1][0] = rowLayout1;
		rowLayouts[2][0] = rowLayout2;
		rowLayouts[3][0] = rowLayout3;
		rowLayouts[4][0] = rowLayout4;
		rowLayouts[5][0] = rowLayout5;
		rowLayouts[6][0] = rowLayout6;
		rowLayouts[7][0] = rowLayout7;
		rowLayouts[8][0] = rowLayout8;
		rowLayouts[9][0] = rowLayout9;
		rowLayouts[10][0] = rowLayout10;
		rowLayouts[11][0] = rowLayout11;
		rowLayouts[12][0] = rowLayout12;
		rowLayouts[13][0] = rowLayout13;
		rowLayouts[14][0] = rowLayout14;
		rowLayouts[15][0] = rowLayout15;
		rowLayouts[16][0] = rowLayout16;
		rowLayouts[17][0] = rowLayout17;
		rowLayouts[18][0] = rowLayout18;
		rowLayouts[19][0] = rowLayout19;
		rowLayouts[20][0] = rowLayout20;

		// The textviews
		rowText1 = findViewById(ResourceIds.hourLabel1);
		rowText2 = findViewById(ResourceIds.hourLabel2);
		rowText3 = findViewById(ResourceIds.hourLabel3);
		rowText4 = findViewById(ResourceIds.hourLabel4);
		rowText5 = findViewById(ResourceIds.hourLabel5);
		rowText6 = findViewById(ResourceIds.hourLabel6);
		rowText7 = findViewById(ResourceIds.hourLabel7);
		rowText8 = findViewById(ResourceIds.hourLabel8);
		rowText9 = findViewById(ResourceIds.hourLabel9);
		rowText10 = findViewById(ResourceIds.hourLabel10);
		rowText11 = findViewById(ResourceIds.hourLabel11);
		rowText12 = findViewById(ResourceIds.hourLabel12);
		rowText13 = findViewById(ResourceIds.hourLabel13);
		rowText14 = findViewById(ResourceIds.hourLabel14);
		rowText15 = findViewById(ResourceIds.hourLabel15);
		rowText16 = findViewById(ResourceIds.hourLabel16);
		rowText17 = findViewById(ResourceIds.hourLabel17);
		rowText18 = findViewById(ResourceIds.hourLabel18);
		rowText19 = findViewById(ResourceIds.hourLabel19);
		rowText20 = findViewById(ResourceIds.hourLabel20);

		// Organize them in an array
		rowTextViews = new TextView[21][1];
		rowTextViews[1][0] = rowText1;
		rowTextViews[2][0] = rowText2;
		rowTextViews[3][0] = rowText3;
		rowTextViews[4][0] = rowText4;
		rowTextViews[5][0] = rowText5;
		rowTextViews[6][0] = rowText6;
		rowTextViews[7][0] = rowText7;
		rowTextViews[8][0] = rowText8;
		rowTextViews[9][0] = rowText9;
		rowTextViews[10][0] = rowText10;
		rowTextViews[11][0] = rowText11;
		rowTextViews[12][0] = rowText12;
		rowTextViews[13][0] = rowText13;
		rowTextViews[14][0] = rowText14;
		rowTextViews[15][0] = rowText15;
		rowTextViews[16][0] = rowText16;
		rowTextViews[17][0] = rowText17;
		rowTextViews[18][0] = rowText18;
		rowTextViews[19][0] = rowText19;
		rowTextViews[20][0] = rowText20;

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// hourCount is static, so it holds the last value read by any instance; it is refreshed
		// from preferences on every onCreate.
		hourCount = prefs.getInt("HW_PREF_NUMHOURS", 10);

		// Loop to set the names
		int hour2;

		// Hours start at 1 to match the LesUur numbering used by getLesUur. If hourCount is 0 the
		// loop body never runs and all rows are hidden below.
		for (hour2 = 1; hour2 <= hourCount; hour2++) {

			// Ok, get the information from the database
			final HuiswerkDbHelper.LesUurCursor  lesUurCursor = database.getLesUur(hour2);

			// Set the text of the button
			timeButtons[hour2][0].setText(HomeWorkUtils.formatTimeFromInt(lesUurCursor.getStart()));
			// Stored values are turned into text by HomeWorkUtils.formatTimeFromInt, while picked
			// times use formatHourMinute.
			timeButtons[hour2][1].setText(HomeWorkUtils.formatTimeFromInt(lesUurCursor.getStop()));

			// And assign the Listener
			timeButtons[hour2][0].setOnClickListener(timeClickListener);
			timeButtons[hour2][1].setOnClickListener(timeClickListener);

			// Save the hour number as tag, plus 100 for the end time
			timeButtons[hour2][0].setTag(hour2 + 0);
			// Both listeners decode this tag with % 100 and >= 100, so hour numbers must stay
			// below 100 for the start and end tags to remain distinct.
			timeButtons[hour2][1].setTag(hour2 + 100);

			// Make the row visible
			rowLayouts[hour2][0].setVisibility(View.VISIBLE);

			// Each visible row is labelled with the hour number as formatted by
			// HomeWorkUtils.formatLessonNumber.
			rowTextViews[hour2][0].setText(HomeWorkUtils.formatLessonNumber(hour2, false));
			// Closed inside the loop, so one cursor is open at a time.
			lesUurCursor.close();
		}
		// Hide the remaining rows
		for (; hour2 <= 20; hour2++) {
			// hour2 continues from hourCount + 1; with hourCount at 10, rows 11 to 20 are hidden.
			rowLayouts[hour2][0].setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		// The sync request is made before the database is closed; the ad view is destroyed only
		// when one was found.
		SyncHelper.requestSync(appContext);
		database.close();
		if (adView != null) adView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The action bar's up arrow, enabled in onCreate, behaves like the back button and the
		// event counts as handled.
		if (item.getItemId() == android.R.id.home) {
			super.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	public void onResume() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		final boolean useBg = prefs.getBoolean("HW_PREF_USE_BACKGROUND", false);
		// The fallback colour is used only when no background colour has been saved.
		final int clr = prefs.getInt("HW_PREF_BACKGROUND", -3355529);
		if (useBg) {
			// The saved colour is applied only when HW_PREF_USE_BACKGROUND is on.
			scrollView.setBackgroundColor(clr);
		}
		else {
			// A colour value of 0 is fully transparent, so the theme background shows through.
			scrollView.setBackgroundColor(0);  // NOSONAR
		}
		if (adView != null) {
			adView.resume();
		}
		// Reads preferences on every resume, so a background change made in another screen shows
		// up when the user returns.
		super.onResume();
	}

}
