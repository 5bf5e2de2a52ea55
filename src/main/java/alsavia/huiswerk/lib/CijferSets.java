/*
 * Shows the stored CijferSet rows by name in a list and lets the user open, rename, add and prune
 * them. onCreate builds a HuiswerkDbHelper, queries all sets into one activity-managed cursor and
 * hands it to CijferSetAdapter, which tags each row with its id. A click on a row opens CijferList
 * for that id, and a long click or the add menu item opens showEditDialog. Each change made here
 * (rename, insert, deleteEmptySets) ends with cursor.requery(), so the list redraws from the
 * database. Language and background colour come from default SharedPreferences and are applied in
 * onCreate, onConfigurationChanged and onResume.
 */
package alsavia.huiswerk.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import alsavia.huiswerk.lib.HuiswerkDbHelper.CijferSetCursor;

public class CijferSets extends AppCompatActivity {

	/**
	 * Set to this activity in onCreate; the listeners and onDestroy read it, so it is null before
	 * onCreate runs.
	 */
	public Context context;
	private RelativeLayout backgroundLayout;

	private HuiswerkDbHelper db;

	ListView listView;
	private CijferSetCursor cursor;

	/**
	 * Captured when the activity object is constructed, before onCreate installs uncaughtHandler,
	 * so it holds whichever default handler was active at that moment.
	 */
	private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

	/**
	 * Installed as the process-wide default in onCreate, so an uncaught exception on any thread is
	 * logged under this tag and then handed to the handler that was there before, which ends the
	 * process.
	 */
	private Thread.UncaughtExceptionHandler uncaughtHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread me, Throwable e) {
			Log.e("HomeWork App", "Uncaught exception is: ", e);
			if (previousHandler != null) {
				previousHandler.uncaughtException(me, e);
			}
		}
	};

	private final View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the row id set in CijferSetAdapter.getView; it is widened and sent to
			// CijferList as a long "_id" extra.
			int someid = (Integer) v.getTag();
			Intent viewCijfer = new Intent(context, CijferList.class);
			Bundle bundle = new Bundle();

			bundle.putLong("_id", someid);

			viewCijfer.putExtras(bundle);
			startActivity(viewCijfer);
		}

	};

	private final View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// Long press opens the rename dialog for the pressed set; returning true marks the
			// event as handled.
			int someid = (Integer) v.getTag();
			showEditDialog(someid);
			return true;
		}

	};

	/**
	 * Renders each row of the activity's set cursor; the constructor casts its cursor to
	 * CijferSetCursor, so only that cursor type may be passed in.
	 */
	public class CijferSetAdapter extends SimpleCursorAdapter {

		private Context context;
		private CijferSetCursor cursor;

		public CijferSetAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
			this.context = context;
			cursor = (CijferSetCursor) c;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A new row view is inflated on every call, so convertView is never reused.
			View view = inflater.inflate(LayoutRes.cijferSetRow, null);

			// The adapter's cursor is shared by all rows, so it must be moved to this position
			// before its getters give this row's values.
			cursor.moveToPosition(position);

			RelativeLayout rl2 = (RelativeLayout) view
					.findViewById(ResourceIds.rowLayout);

			TextView name = (TextView) view
					.findViewById(ResourceIds.setName);

			AbstractCursor fullCursor = db.getCijferSet(cursor.getId());

			if (name != null) {
				name.setText(cursor.getName());
			}

			if (rl2 != null) {
				// The id is narrowed to int here because both listeners unbox the tag as Integer.
				rl2.setTag((int) cursor.getId());
				rl2.setOnClickListener(itemClickListener);
				rl2.setOnLongClickListener(itemLongClickListener);
				registerForContextMenu(rl2);
			}

			fullCursor.close();
			return view;
		}
	}

	/**
	 * An empty HW_PREF_LANGUAGE value leaves the configuration as it is; otherwise both the JVM
	 * default Locale and the resources' locale are set, so later string lookups follow the chosen
	 * language.
	 */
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
	 * A chosenId of 0 means a new set: the field starts empty and OK inserts a row. Any other id
	 * prefills the current name and OK updates that row. Whatever text is entered, even an empty
	 * one, is saved on OK; Cancel only closes the dialog.
	 */
	private void showEditDialog(final int chosenId) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(StringResourceIds.setNameTitle);

		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT);

		if (chosenId != 0) {
			CijferSetCursor fullCursor = db.getCijferSet(chosenId);
			input.setText(fullCursor.getName());
			fullCursor.close();
		}

		alert.setView(input);
		alert.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String value = input.getText().toString();
						if (chosenId != 0) {
							db.updateCijferSet(chosenId, value);
						} else {
							db.insertCijferSet(value);
						}
						// Refreshes the list so the new or renamed set shows without restarting
						// the activity.
						cursor.requery();
					}
				});

		alert.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		alert.show();
	}

	/**
	 * Deletes sets that have no CijferVak entries, one per pass, querying again after each
	 * deletion, and never lets the count drop below one. Example: with sets A and B both empty,
	 * pass one sees two sets and deletes A, pass two sees one set and stops, so B stays.
	 */
	public void deleteEmptySets() {

		CijferSetCursor c;
		while (true) {
			c = db.getCijferSets();
			// One set or none left: stop here so that at least one set always remains.
			if (c.getCount() <= 1) {
				break;
			}
			boolean deleted = false;
			while (!c.isAfterLast()) {
				Cursor vakList = db.getCijferVakList(c.getId());
				boolean empty = vakList.getCount() == 0;
				vakList.close();
				if (empty) {
					db.deleteCijferSet(c.getId());
					deleted = true;
					// After a delete the cursor no longer matches the table, so the outer loop
					// closes it and queries again.
					break;
				}
				c.moveToNext();
			}
			// Stop once no set without grades is left
			if (!deleted) {
				break;
			}
			c.close();
		}
		c.close();
		cursor.requery();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the saved language on top of the new configuration.
		applyLanguage(context);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so the window is built with it.
		HomeWorkUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
		HomeWorkUtils.applyActionBarStyle(this);
		setContentView(LayoutRes.cijferSets);
		// Show the Up button in the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Replaces the default handler for the whole process, not just this activity's thread.
		Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
		context = this;
		applyLanguage(this);

		backgroundLayout = (RelativeLayout) findViewById(ResourceIds.backgroundLayout);

		setTitle(getString(StringResourceIds.grades));

		// Use the custom adapter as the data source.
		db = new HuiswerkDbHelper(this);
		cursor = db.getCijferSets();
		// Hands the cursor's lifecycle to the activity.
		startManagingCursor(cursor);

		String[] from = new String[] { "name" };
		int[] to = new int[] { android.R.id.text1 };

		CijferSetAdapter adapter = new CijferSetAdapter(this,
				android.R.layout.simple_list_item_1, cursor, from, to);

		listView = (ListView) findViewById(ResourceIds.list);
		listView.setEmptyView(findViewById(ResourceIds.empty));
		listView.setAdapter(adapter);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuRes.cijferSets, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		// The sync is requested while the database helper is still open, before it is closed.
		SyncHelper.requestSync(context);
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
			showEditDialog(0);
			return true;
		} else if (itemId == ResourceIds.menuDelete) {
			deleteEmptySets();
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
		// The fallback colour is used when no HW_PREF_BACKGROUND value is stored.
		int backgroundColor = sharedPreferences.getInt(
				"HW_PREF_BACKGROUND",
				-3355529);

		// Colour 0 has zero alpha, so the layout becomes transparent when the preference is off.
		if (useBackground)
			backgroundLayout.setBackgroundColor(backgroundColor);
		else
			backgroundLayout.setBackgroundColor(0);

		super.onResume();
	}

}
