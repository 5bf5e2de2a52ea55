/*
 * Activity that lists the school subjects from HuiswerkDbHelper, sorted by name, with each row
 * coloured from the subject's info record and showing teacher, phone and email. Tapping a row
 * opens EditVak for that subject. A long press opens a context menu whose items carry the subject
 * id as item id and an action code as order, and onContextItemSelected dispatches these to copy a
 * colour, paste it, dial the teacher or email them. A colour copied by loadColor is held in color
 * and hasColor until saveColor applies it and requeries the shared list cursor.
 */
package alsavia.huiswerk.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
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

import java.util.Locale;

import alsavia.huiswerk.lib.HuiswerkDbHelper.VakCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.VakCursor.VakSortOrder;
import alsavia.huiswerk.lib.HuiswerkDbHelper.VakDetailCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.VakInfoNewCursor;

public class Vakken extends AppCompatActivity {
	private HuiswerkDbHelper database;
	private VakCursor cursor;
	/**
	 * Colour copied by loadColor; it only counts once hasColor is true, and it stays set so the
	 * same colour can be pasted onto several subjects.
	 */
	private int color = 0;
	private boolean hasColor = false;

	public Context context;
	/**
	 * Static, so every Vakken instance shares it; onCreate turns it on when animations are
	 * enabled, and a delayed task turns it off 1500 ms later, so only rows built in that window
	 * animate.
	 */
	private static boolean animateItems;
	private RelativeLayout backgroundLayout;

	/**
	 * Past de ingestelde taal toe, als er een taal is ingesteld.
	 * 
	 * @param context
	 *            De context
	 */
	private void applyLanguage(final Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		String language = prefs.getString("HW_PREF_LANGUAGE", "");
		Configuration config = context.getResources().getConfiguration();
		// An empty stored language leaves the configuration untouched; otherwise both the JVM
		// default locale and the resources' locale are replaced, e.g. "nl" makes later getString
		// calls resolve Dutch resources.
		if (language.length() > 0) {
			Locale locale = new Locale(language);
			Locale.setDefault(locale);
			config.locale = locale;
			context.getResources().updateConfiguration(config,
					context.getResources().getDisplayMetrics());
		}
	}

	/**
	 * Adapter that builds each row itself from the VakCursor in getView, so the from/to column
	 * mapping passed to the superclass does not fill these rows.
	 */
	public class SubjectAdapter extends SimpleCursorAdapter {
		private VakCursor cursor;
		private Context context;

		public SubjectAdapter(final Context context, final int layout,
				final Cursor cursor, final String[] from, final int[] to) {
			super(context, layout, cursor, from, to);
			this.context = context;
			this.cursor = (VakCursor) cursor;
		}

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(LayoutRes.vak_row, null);

			this.cursor.moveToPosition(position);

			RelativeLayout l = (RelativeLayout) row
					.findViewById(ResourceIds.vakRowLayout);
			TextView naam2 = (TextView) row
					.findViewById(ResourceIds.vakNaam);
			TextView docent2 = (TextView) row
					.findViewById(ResourceIds.vakDocent);
			TextView telefoon2 = (TextView) row
					.findViewById(ResourceIds.vakTelefoon);
			TextView email2 = (TextView) row
					.findViewById(ResourceIds.vakEmail);
			VakInfoNewCursor vi = database.getVakInfoNew(this.cursor.getId());
			int col = 0;
			int textColor = 0;
			// A subject without an info record gets col -1, which as an ARGB int is opaque white,
			// with black text; otherwise HomeWorkUtils.getContrastTextColor picks the text colour
			// against the stored colour.
			if (vi.getCount() > 0) {
				col = vi.getKleur();
				textColor = HomeWorkUtils.getContrastTextColor(col);
			} else {
				col = -1;
				textColor = Color.BLACK;
			}

			if (naam2 != null) {
				naam2.setText(this.cursor.getNaam() + " ("
						+ this.cursor.getKort() + ")");
				naam2.setTextColor(textColor);

				// The background is a top-to-bottom gradient from the subject colour to
				// HomeWorkUtils.lightenColor of that colour.
				int[] colors = new int[] { col,
						HomeWorkUtils.lightenColor(col) };

				GradientDrawable grad = new GradientDrawable(
						GradientDrawable.Orientation.TOP_BOTTOM, colors);

				l.setBackgroundDrawable(grad);
			}
			if (vi.getCount() > 0) {
				docent2.setText(vi.getLeraar());
				email2.setText(vi.getEmail());
				telefoon2.setText(vi.getPhone());
				docent2.setTextColor(textColor);
				email2.setTextColor(textColor);
				telefoon2.setTextColor(textColor);
			} else {
				docent2.setText("-");
				telefoon2.setText("-");
				email2.setText("-");
			}
			if (l != null) {
				// The subject id is stored as an Integer tag; itemClickListener and
				// onCreateContextMenu read it back to know which subject the row shows.
				l.setTag((int) this.cursor.getId());
				l.setOnClickListener(itemClickListener);
				registerForContextMenu(l);
			}

			vi.close();

			// Animate the inflated view.
			if (animateItems) {
				final Animation an = AnimationUtils.loadAnimation(Vakken.this.context,
						AnimRes.list_item_in);
				// Rows enter one after another, offset by 60 ms per position, e.g. the row at
				// position 5 starts after 300 ms.
				an.setStartOffset(this.cursor.getPosition() * 60);
				row.startAnimation(an);
			}
			return (row);
		}
	}

	/**
	 * Onthoudt de kleur van het vak, zodat die op een ander vak gezet kan
	 * worden.
	 * 
	 * @param id
	 *            van het vak
	 */
	public void loadColor(final int id) {
		// Reads the colour of the subject into color and marks it as available, which makes
		// onCreateContextMenu offer the paste item.
		VakInfoNewCursor vi = database.getVakInfoNew(id);

		this.color = vi.getKleur();
		hasColor = true;

		vi.close();
	}

	/**
	 * Opent een e-mail aan de docent van het vak.
	 * 
	 * @param id
	 *            van het vak
	 */
	public void sendEmail(final int id) {
		VakDetailCursor c = database.getVak(id);
		VakInfoNewCursor vi = database.getVakInfoNew(id);

		// The chooser lets the user pick a mail app; the subject name becomes the mail subject and
		// the teacher's address is the only recipient.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		String emailSubject = c.getNaam();
		emailIntent.setType("text/*");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
		String[] recipients = new String[1];
		recipients[0] = vi.getEmail();
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
		startActivity(Intent.createChooser(emailIntent, "Send Email"));

		c.close();
		vi.close();
	}

	/**
	 * Zet de onthouden kleur op het vak.
	 * 
	 * @param id
	 *            van het vak
	 */
	public void saveColor(final int id) {
		VakInfoNewCursor vi = database.getVakInfoNew(id);

		if (hasColor) {
			// Only the colour changes; teacher, phone and email are written back with their
			// current values, and the requery makes the list redraw with the new colour.
			database.updateVakInfo(id, color, vi.getLeraar(), vi.getPhone(),
					vi.getEmail());
			cursor.requery();
		}

		vi.close();
	}

	/**
	 * Opent de telefoonkiezer met het telefoonnummer van de docent van het vak
	 * 
	 * @param id
	 *            van het vak
	 */
	public void dialTeacher(final int id) {
		VakInfoNewCursor vi = database.getVakInfoNew(id);

		// ACTION_DIAL only opens the dialer with the number filled in; the user still has to start
		// the call.
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		callIntent.setData(Uri.parse("tel:" + vi.getPhone()));
		startActivity(callIntent);

		vi.close();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applyLanguage(context);
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// Dispatches on the order value that onCreateContextMenu gave each item, while the item id
		// carries the subject id: 2 copies the colour, 3 pastes it, 4 dials and 5 emails.
		switch (item.getOrder()) {
		case 2:
			loadColor(item.getItemId());
			return true;
		case 3:
			saveColor(item.getItemId());
			return true;
		case 4:// phone
			dialTeacher(item.getItemId());
			return true;
		case 5:// email
			sendEmail(item.getItemId());
			return true;
		default:
			return false;
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		HomeWorkUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
		HomeWorkUtils.applyActionBarStyle(this);
		setContentView(LayoutRes.vakken_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Installs exceptionHandler process-wide; it logs the throwable and then passes it to the
		// handler that was the default when this instance was built.
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

		context = this;

		applyLanguage(this);

		backgroundLayout = (RelativeLayout) findViewById(ResourceIds.vakkenLayout);

		if (HuisWerkMain.isAppModeTwo()) {
			setTitle(getString(StringResourceIds.title_subjects));
		} else {
			setTitle(getString(StringResourceIds.title_subjects_other));
		}

		database = new HuiswerkDbHelper(this);

		// startManagingCursor ties this cursor to the activity lifecycle; saveColor later
		// requeries the same cursor.
		cursor = database.getVakkenSorted(VakSortOrder.naam);

		startManagingCursor(cursor);
		SubjectAdapter listAdapter = new SubjectAdapter(this,
				android.R.layout.simple_list_item_1, cursor,
				new String[] { "naam" },
				new int[] { android.R.id.text1 });
		ListView vakkenList = (ListView) findViewById(ResourceIds.vakkenList);
		vakkenList.setEmptyView(findViewById(ResourceIds.vakkenEmpty));

		vakkenList.setAdapter(listAdapter);

		if (HuisWerkMain.isAppModeTwo()) {
			((TextView) vakkenList.getEmptyView()).setText(context
					.getString(StringResourceIds.empty_subjects_mode_two));
		} else {
			((TextView) vakkenList.getEmptyView()).setText(context
					.getString(StringResourceIds.empty_subjects));
		}
		if (HomeWorkUtils.isAnimationsEnabled(context)) {
			animateItems = true;
		}
		// Turns row animations off 1500 ms after creation, so rows created later by scrolling or a
		// requery appear without the entry animation.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				animateItems = false;
			}
		}, 1500);
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// getView set the tag to the subject id, and it becomes the item id of every menu entry.
		int i = (Integer) v.getTag();

		VakDetailCursor c = database.getVak(i);
		VakInfoNewCursor vi = database.getVakInfoNew(i);

		// Nothing is added unless both the subject and its info record exist, so a subject without
		// info gets an empty menu.
		if (c.getCount() != 0 && vi.getCount() != 0) {
			menu.setHeaderTitle(c.getNaam() + " (" + vi.getLeraar() + ")");

			menu.add(0, i, 2, getString(StringResourceIds.edit_label) + " "
					+ getString(StringResourceIds.subject_label));

			// The paste item appears only after a colour has been copied; the phone and email
			// items appear only when those fields are non-empty.
			if (hasColor) {
				menu.add(0, i, 3,
						getString(StringResourceIds.color_label) + " "
								+ getString(StringResourceIds.subject_label));
			}
			if (vi.getPhone().length() > 0) {
				menu.add(0, i, 4,
						getString(StringResourceIds.phone_label) + vi.getPhone());
			}

			if (vi.getEmail().length() > 0) {
				menu.add(0, i, 5,
						getString(StringResourceIds.email_label) + vi.getEmail());
			}
		}

		c.close();
		vi.close();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);

		if (HuisWerkMain.isAppModeTwo()) {
			getMenuInflater().inflate(MenuRes.menu_vakken, menu);
		} else {
			getMenuInflater().inflate(MenuRes.menu_vakken_old, menu);
		}
		return (true);
	}

	@Override
	public void onDestroy() {
		SyncHelper.requestSync(this.context);
		database.close();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		}
		if (itemId == ResourceIds.addVak) {
			startActivity(new Intent(this, EditVak.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		boolean useImage = prefs.getBoolean("HW_PREF_USE_BACKGROUND", false);
		// Without a stored colour the background falls back to 0xFFCCCC77; when the background
		// option is off, 0 makes it fully transparent.
		int imgColor = prefs.getInt("HW_PREF_BACKGROUND", 0xFFCCCC77);

		if (useImage) {
			backgroundLayout.setBackgroundColor(imgColor);
		} else {
			backgroundLayout.setBackgroundColor(0);
		}
		super.onResume();
	}

	/**
	 * Captured when the instance is constructed, before onCreate replaces the default handler, so
	 * it holds the previous default.
	 */
	private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

	private Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			Log.e("HomeWork App", "Uncaught exception is: ", ex);
			if (previousHandler != null) {
				previousHandler.uncaughtException(thread, ex);
			}
		}
	};

	private final View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			int id = (Integer) view.getTag();

			Intent view_vak = new Intent(Vakken.this, EditVak.class);
			Bundle b = new Bundle();
			b.putLong("_id", id);
			view_vak.putExtras(b);
			startActivity(view_vak);
		}
	};
}
