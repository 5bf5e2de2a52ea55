/*
 * Shows the grades of one vak in one set, their weighted average and the grade still needed to
 * reach a goal grade. The set and vak ids arrive as "_setid" and "_vakid" extras and live in
 * static fields together with the database helper, the list cursor and the animation flag, so each
 * instance of this activity shares them. onResume calls computeAverage, which sums grade times
 * factor and passes the totals to updateGoal; that method reads or creates the MarkWanted row and
 * fills the goal widgets. CijferAdapter draws each grade row in the vak's colour; row clicks open
 * EditCijfer, the goal area opens EditCijferGewenst, and the menu adds, shares or deletes grades.
 */
package alsavia.huiswerk.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Date;
import java.util.Locale;

import alsavia.huiswerk.lib.HuiswerkDbHelper.CijferListCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.CijferSetCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.MarkWantedCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.VakDetailCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.VakInfoNewCursor;

public class CijferVakList extends AppCompatActivity {

	private RelativeLayout backgroundLayout;
	private RelativeLayout animatedLayout;

	private static HuiswerkDbHelper db;
	private static CijferListCursor cursor;

	/**
	 * True only while rows may play their entrance animation; onCreate sets it from
	 * HomeWorkUtils.isAnimationsEnabled and a delayed task clears it 1500 ms later.
	 */
	private static boolean showAnimation = true;
	/**
	 * Static, so the ids outlive the activity object and are reused when state is restored in the
	 * same process.
	 */
	private static int setId;
	private static int vakId;
	private String vakName = "";
	private Context context;

	private TextView averageText;
	private TextView goalText;
	private TextView neededText;
	private TextView factorText;

	/**
	 * Works out the grade still needed on one more entry with the wanted factor to bring the
	 * weighted average to the goal; solving (allWeightedGrades + x·f) / (sumFactors + f) = goal
	 * for x gives the formula below. Example: grades 500 (factor 100) and 700 (factor 200) give
	 * 190000 and 300; with goal 600 and factor 100, (400·600 − 190000) / 100 = 500. Integer
	 * division truncates the result.
	 */
	private void updateGoal(int allWeightedGrades, int sumFactors) {

		// Fallback goal values, also written to the database when no MarkWanted row exists yet.
		int icijfergewenst = 600;
		int ifactorgewenst = 100;
		MarkWantedCursor cgC = db.getMarkWanted(setId, vakId);
		if (cgC.getCount() > 0) {
			Log.e("============", "cgC.getCount(): " + cgC.getCount());
			icijfergewenst = cgC.getMark();
			ifactorgewenst = cgC.getFactor();
		} else {
			// Creating the row here gives goalClickListener, which only acts when a row exists, a
			// row to open once onResume has run.
			db.insertMarkWanted(setId, vakId, 600L, 100L);
		}
		cgC.close();
		Log.e("============", "mVakId: " + vakId);
		Log.e("============", "icijfergewenst: " + icijfergewenst);
		Log.e("============", "ifactorgewenst: " + ifactorgewenst);

		int iCijferNodig = 0;
		// A wanted factor of 0 leaves the needed grade at 0 instead of dividing by zero.
		if (ifactorgewenst > 0)
			iCijferNodig = (((sumFactors + ifactorgewenst) * icijfergewenst - allWeightedGrades) / ifactorgewenst);
		// A goal that is already reached gives a negative result, which is shown as 0.
		iCijferNodig = (iCijferNodig >= 0) ? iCijferNodig : 0;
		Log.e("============", "iCijferNodig: " + iCijferNodig);

		goalText.setText(getString(StringResourceIds.goal) + " " + HomeWorkUtils.formatGrade(icijfergewenst));
		neededText.setText(HomeWorkUtils.formatGrade(iCijferNodig));
		factorText.setText("(" + HomeWorkUtils.formatGrade(ifactorgewenst) + "x)");

	}

	private void applyLanguage(Context context) {
		// Change language
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		String language = sharedPreferences.getString(
				"HW_PREF_LANGUAGE", "");
		Configuration config = context.getResources().getConfiguration();
		if (language.length() > 0) {
			Locale locale = new Locale(language);
			Locale.setDefault(locale);
			config.locale = locale;
			context.getResources().updateConfiguration(config,
					context.getResources().getDisplayMetrics());
		}
	}

	/**
	 * Plays the goal panel's entrance animation with a 1000 ms start offset, and only while
	 * showAnimation is still true, that is within 1500 ms of onCreate.
	 */
	private void animateIn() {

		if (showAnimation) {
			Animation anim = AnimationUtils.loadAnimation(context,
					AnimRes.goalIn);
			anim.setStartOffset(1000);
			animatedLayout.startAnimation(anim);

		}
	}

	/**
	 * Computes the integer weighted average, truncated: grades 500 (factor 100) and 700 (factor
	 * 200) give 190000 / 300 = 633. No rows or a total factor of 0 give 0, which blanks the
	 * average text. The same sums are handed to updateGoal, so each call also refreshes the goal
	 * widgets.
	 */
	public int computeAverage() {
		int iAverage = 0;
		int allWeightedGrades = 0;
		int allFactors = 0;
		// A local cursor separate from the static list cursor, so iterating it leaves the list's
		// position untouched.
		CijferListCursor cursor = db.getCijfersForSetVak(setId, vakId);
		while (!cursor.isAfterLast()) {
			allWeightedGrades += cursor.getCijfer() * cursor.getFactor();
			allFactors += cursor.getFactor();
			cursor.moveToNext();
		}

		cursor.close();
		if (allFactors > 0)
			iAverage = allWeightedGrades / allFactors;

		String s;
		// An average of 0 shows no text at all.
		if (iAverage > 0) {
			s = String
					.format("( %s:  %s )", getString(StringResourceIds.average),
							HomeWorkUtils.formatGradeRounded(iAverage));
		} else {
			s = "";
		}
		averageText.setText(s);

		updateGoal(allWeightedGrades, allFactors);

		return iAverage;
	}

	/**
	 * Opens EditCijfer with "_id" 0 together with this set and vak; a row click instead passes an
	 * existing id alone.
	 */
	public void addGrade() {
		Intent editCijfer = new Intent(this, EditCijfer.class);
		Bundle bundle = new Bundle();
		bundle.putInt("_id", 0);
		bundle.putInt("_setid", setId);
		bundle.putInt("_vakid", vakId);

		editCijfer.putExtras(bundle);
		startActivity(editCijfer);
	}

	/**
	 * Asks for confirmation before deleting every grade of this vak in this set; choosing No does
	 * nothing.
	 */
	public void confirmDelete() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Removes every grade of this subject in this set, then requeries so the list
					// empties, and recomputes the average and the needed grade.
					db.deleteCijfersForVak(setId, vakId);
					cursor.requery();
					computeAverage();
					break;

				case DialogInterface.BUTTON_NEGATIVE:

					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(StringResourceIds.confirmDeleteGrades))
				.setPositiveButton(getString(StringResourceIds.yes),
						dialogClickListener)
				.setNegativeButton(getString(StringResourceIds.no),
						dialogClickListener).show();

	}

	/**
	 * Builds a plain-text report and offers it through an ACTION_SEND chooser. Unlike
	 * computeAverage, rows whose grade is 0 are left out of both the listed lines and the average.
	 * Each line holds the grade, the factor when it is not 100, the description and the date.
	 */
	public void shareReport() {
		StringBuilder header = new StringBuilder();
		StringBuilder theList = new StringBuilder();

		CijferSetCursor cursorset = db.getCijferSet(setId);
		String setName = cursorset.getName();
		cursorset.close();

		header.append("\n\n");
		header.append(getString(StringResourceIds.gradeSet));
		header.append(": ");
		header.append(setName);
		header.append("\n");
		header.append(getString(StringResourceIds.subject));
		header.append(": ");
		header.append(vakName);
		header.append("\n");
		header.append(getString(StringResourceIds.averageGrade));
		header.append(": ");

		int iAverage = 0;
		int allWeightedGrades = 0;
		int allFactors = 0;

		CijferListCursor cursor = db.getCijfersForSetVak(setId, vakId);

		while (!cursor.isAfterLast()) {
			if (cursor.getCijfer() != 0) {
				theList.append(". . . ");
				theList.append(HomeWorkUtils.formatGrade(cursor.getCijfer()));
				theList.append(" ");

				if (cursor.getFactor() != 100) {
					theList.append("(");
					theList.append(HomeWorkUtils.formatGrade(cursor.getFactor()));
					theList.append("x) ");
				}
				theList.append(cursor.getDescription());

				// Datum is packed as year·10000 + month·100 + day and unpacked here by division
				// and remainder.
				Integer year = cursor.getDatum() / 10000;
				Integer month = (cursor.getDatum() % 10000) / 100;
				Integer day = cursor.getDatum() % 100;

				// The deprecated Date constructor takes the year as an offset from 1900, hence the
				// subtraction.
				theList.append(HomeWorkUtils.formatDate(
						" (dd MMMM)\n",
						new Date(year.intValue() - 1900, month.intValue(), day
								.intValue())));

				allWeightedGrades += cursor.getCijfer() * cursor.getFactor();
				allFactors += cursor.getFactor();

			}
			cursor.moveToNext();
		}

		cursor.close();
		if (allFactors > 0)
			iAverage = allWeightedGrades / allFactors;

		theList.append("\n");

		// Header, rounded average and the grade lines are joined in that order; the average
		// follows directly after the header's trailing label.
		String s = header.toString();
		s += HomeWorkUtils.formatGradeRounded(iAverage);
		s += "\n\n";
		s += theList.toString();

		Intent theIntent = new Intent(android.content.Intent.ACTION_SEND);
		// A wildcard text type lets any app that accepts text receive the report; the chooser gets
		// an empty title.
		theIntent.setType("text/*");
		theIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "HomeWork "
				+ getString(StringResourceIds.grades) + " " + vakName);
		theIntent.putExtra(android.content.Intent.EXTRA_TEXT, s);
		startActivity(Intent.createChooser(theIntent, ""));

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applyLanguage(context);

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		HomeWorkUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
		HomeWorkUtils.applyActionBarStyle(this);
		setContentView(LayoutRes.cijferVakList);
		// Show the Up button in the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		context = this;
		applyLanguage(this);

		backgroundLayout = (RelativeLayout) findViewById(ResourceIds.backgroundLayout);

		averageText = (TextView) findViewById(ResourceIds.averageText);
		animatedLayout = (RelativeLayout) findViewById(ResourceIds.goalLayout);
		goalText = (TextView) findViewById(ResourceIds.goalText);
		neededText = (TextView) findViewById(ResourceIds.neededText);
		factorText = (TextView) findViewById(ResourceIds.goalFactorText);

		db = new HuiswerkDbHelper(this);

		// On a restore, the ids keep the values left in the static fields, unless the process was
		// restarted and they are back at 0.
		if (savedInstanceState == null || vakId == 0) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				setId = extras.getInt("_setid");
				vakId = extras.getInt("_vakid");
			}
		}
		// A missing vak leaves the name empty, and that empty name becomes the title and part of
		// the share subject.
		VakDetailCursor c = db.getVak(vakId);
		if (c.getCount() > 0) {
			vakName = c.getNaam();
		}
		c.close();
		setTitle(vakName);

		VakInfoNewCursor vi = db.getVakInfoNew(vakId);
		int bgCol = 0;
		// With no info row the colour stays 0, and the contrast text colour is chosen for that
		// value.
		if (vi.getCount() > 0) {
			bgCol = vi.getKleur();
		}
		vi.close();
		goalText.setBackgroundColor(bgCol);
		goalText.setTextColor(HomeWorkUtils.getContrastTextColor(bgCol));
		animatedLayout.setOnClickListener(goalClickListener);

		// Use the custom adapter as the data source.
		cursor = db.getCijfersForSetVak(setId, vakId);
		startManagingCursor(cursor);

		String[] from = new String[] { "description" };
		int[] to = new int[] { android.R.id.text1 };

		CijferAdapter adapter = new CijferAdapter(this,
				android.R.layout.simple_list_item_1, cursor, from, to);

		ListView listView = (ListView) findViewById(ResourceIds.list);
		listView.setEmptyView(findViewById(ResourceIds.empty));
		listView.setAdapter(adapter);
		listView.setDividerHeight(4);

		showAnimation = HomeWorkUtils.isAnimationsEnabled(context);
		// Once the 1500 ms have passed, rows built on scrolling or a requery no longer animate,
		// and a later onResume skips animateIn.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				showAnimation = false;
			}
		}, 1500);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuRes.cijferVakList, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		// Closes the static helper, which other instances of this activity share.
		db.close();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (itemId == ResourceIds.menuAdd) {
			addGrade();
			return true;
		} else if (itemId == ResourceIds.menuShare) {
			shareReport();
			return true;
		} else if (itemId == ResourceIds.menuDelete) {
			confirmDelete();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		boolean useBackground = sharedPreferences.getBoolean(
				"HW_PREF_USE_BACKGROUND", false);
		int backgroundColor = sharedPreferences.getInt(
				"HW_PREF_BACKGROUND",
				-3355529);

		if (useBackground)
			backgroundLayout.setBackgroundColor(backgroundColor);
		else
			backgroundLayout.setBackgroundColor(0);

		// Recomputes on each return, so grades or goals changed in EditCijfer or EditCijferGewenst
		// show up at once.
		computeAverage();
		animateIn();

		super.onResume();
	}

	/**
	 * Renders grade rows from the activity's cursor; the constructor casts its cursor to
	 * CijferListCursor, so only that type may be passed in.
	 */
	public class CijferAdapter extends SimpleCursorAdapter {

		private Context context;
		private CijferListCursor cursor;

		public CijferAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
			this.context = context;
			cursor = (CijferListCursor) c;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Row views are recycled, so every field below is set on each call, including an empty
			// factor text, to clear values left from an earlier row.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(LayoutRes.cijferRow,
						null);
			}

			// The adapter's cursor is shared by all rows; all getters below read whichever row it
			// was last moved to.
			cursor.moveToPosition(position);

			RelativeLayout rl2 = (RelativeLayout) convertView
					.findViewById(ResourceIds.rowLayout);
			TextView tvTitle = (TextView) convertView
					.findViewById(ResourceIds.titleText);
			TextView tvDatum = (TextView) convertView
					.findViewById(ResourceIds.dateText);
			TextView tvCijfer = (TextView) convertView
					.findViewById(ResourceIds.gradeText);
			TextView tvFactor = (TextView) convertView
					.findViewById(ResourceIds.factorText);

			// The colour is looked up for each row by that grade's own vak id; no info row leaves
			// it 0.
			VakInfoNewCursor fullCursor = db
					.getVakInfoNew(cursor.getVakId());
			int iColor = 0;
			if (fullCursor.getCount() > 0) {
				iColor = fullCursor.getKleur();
			}
			fullCursor.close();

			Integer year = cursor.getDatum() / 10000;
			Integer month = (cursor.getDatum() % 10000) / 100;
			Integer day = cursor.getDatum() % 100;

			String labeltxt = HomeWorkUtils.formatDate("EEEE dd MMMM",
					new Date(year - 1900, month, day));

			if (tvTitle != null) {
				tvTitle.setText(cursor.getDescription());

				// Top-to-bottom gradient from the vak colour to a lighter tone of it.
				int[] gradientcols = { iColor, HomeWorkUtils.lightenColor(iColor) };

				GradientDrawable gd = new GradientDrawable(
						GradientDrawable.Orientation.TOP_BOTTOM, gradientcols);
				tvTitle.setBackgroundDrawable(gd);

				tvTitle.setTextColor(HomeWorkUtils.getContrastTextColor(iColor));
			}
			if (tvDatum != null) {
				tvDatum.setText(labeltxt);
			}
			if (tvCijfer != null) {
				tvCijfer.setText(HomeWorkUtils.formatGrade(cursor.getCijfer()));
			}
			if (tvFactor != null) {
				String s = "";
				// Factor 100 is the unmarked default weight; any other factor is shown as a
				// multiplier label.
				if (cursor.getFactor() != 100)
					s = "(" + HomeWorkUtils.formatGrade(cursor.getFactor()) + "x)";
				tvFactor.setText(s);
			}

			if (rl2 != null) {
				// The id is narrowed to int because itemClickListener unboxes the tag as Integer.
				rl2.setTag((int) cursor.getId());
				rl2.setOnClickListener(itemClickListener);
			}

			if (showAnimation) {
				Animation anim = AnimationUtils.loadAnimation(CijferVakList.this.context,
						AnimRes.rowIn);
				// Rows start 60 ms apart by position, so row 3 waits 180 ms.
				anim.setStartOffset(cursor.getPosition() * 60);
				convertView.startAnimation(anim);
			}

			return convertView;
		}

	}

	/**
	 * Opens EditCijfer for the clicked grade, passing its id as an int "_id" extra.
	 */
	private final View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int someid = (Integer) v.getTag();

			Intent viewCijfer = new Intent(CijferVakList.this, EditCijfer.class);
			Bundle bundle = new Bundle();

			bundle.putInt("_id", someid);

			viewCijfer.putExtras(bundle);
			startActivity(viewCijfer);
		}

	};
	/**
	 * Opens EditCijferGewenst for this set and vak's MarkWanted row; if no row exists the click
	 * does nothing.
	 */
	private final View.OnClickListener goalClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.e("============", "mSetId: " + setId);
			Log.e("============", "mVakId: " + vakId);

			MarkWantedCursor cgC = db.getMarkWanted(setId, vakId);
			if (cgC.getCount() > 0) {
				int selectedCijferId = (int) cgC.getId();
				Intent viewCijfer = new Intent(CijferVakList.this,
						EditCijferGewenst.class);
				Bundle bundle = new Bundle();

				bundle.putInt("_id", selectedCijferId);

				viewCijfer.putExtras(bundle);
				startActivity(viewCijfer);
			}
			cgC.close();
		}

	};

}
