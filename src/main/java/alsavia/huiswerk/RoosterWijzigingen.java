/*
 * Lists the stored RoosterWijziging rows and lets the user open one, add one, or delete those
 * dated today or earlier. onCreate loads all rows through HuiswerkDatabase into a managed cursor.
 * RoosterDataAdapter draws each row by comparing it with the entry db.getRooster returns for the
 * same day and lesson hour. Tapping a row, or the new button or menu item, starts
 * EditRoosterWijzigingen with an _id extra. The cleanup button deletes past rows and then
 * refreshes widgets and silent alarms. The database, cursors and views sit in static fields shared
 * by the activity, its adapter and its listeners.
 */
package alsavia.huiswerk;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RoosterWijzigingen extends ListActivity {

	/**
	 * True while the bottom button bar is shown; showHideLayout flips it before starting the
	 * matching animation.
	 */
	public boolean						mShowButtons		= false;

	/**
	 * Static, so the dialog listener and animation callbacks reach the most recently created
	 * instance; it is set in onCreate before setLocale uses it.
	 */
	private static Context				myContext;

	private static LinearLayout			llBottom;
	private static LinearLayout			llShowHide;
	private static ImageButton			lblNieuw;
	private static ImageButton			lblOpruimen;

	private static ImageButton			ibShowHide;

	/**
	 * Opened in onCreate and closed in onDestroy; the adapter also queries it on every row for
	 * subject colours and the matching getRooster entry.
	 */
	private static HuiswerkDatabase		db;
	/**
	 * Cursor over all rows, shared by the list adapter, onListItemClick and the cleanup loop,
	 * which requeries it after each delete.
	 */
	private static HuiswerkDatabase.RoosterWijzigingCursorAll	rwCursor;
	private static HuiswerkDatabase.RoosterWijzigingCursorAll	rwCursorDelete;
	private static RelativeLayout		rlMain;

	@Override
	public void onCreate(Bundle icicle) {
		// The theme is applied before super.onCreate so the layout inflated by setContentView
		// picks it up.
		HwUtl.setPrefTheme(this);
		super.onCreate(icicle);
		setContentView(R.layout.roosterwijzigingen);

		myContext = this;

		setLocale(myContext);

		setTitle(getString(R.string.roosterwijzigingen));

		rlMain = (RelativeLayout) findViewById(R.id.rlMain);
		ibShowHide = (ImageButton) findViewById(R.id.ibShowHide);
		llBottom = (LinearLayout) findViewById(R.id.llBottom);
		llShowHide = (LinearLayout) findViewById(R.id.llShowHide);

		lblNieuw = (ImageButton) findViewById(R.id.lblNieuw);
		lblOpruimen = (ImageButton) findViewById(R.id.lblOpruimen);

		db = new HuiswerkDatabase(this);
		rwCursor = db.getRoosterWijzigingAll();
		// Handing the cursor to the activity ties its deactivation and requery to the activity
		// lifecycle, so it is not closed here.
		startManagingCursor(rwCursor);

		// SimpleCursorAdapter needs a from/to mapping, but getView below inflates its own row
		// layout and fills it without calling the superclass.
		RoosterDataAdapter rdAdapter = new RoosterDataAdapter(this, android.R.layout.simple_list_item_1, rwCursor,
		    new String[] { "lokaal" }, new int[] { android.R.id.text1 });
		setListAdapter(rdAdapter);
		
		ListView lv = getListView();
		lv.setDividerHeight(2);

		lblNieuw.setOnClickListener(lblNieuwOnClick);
		lblOpruimen.setOnClickListener(lblOpruimenOnClick);
		ibShowHide.setOnClickListener(ibShowHideOnClick);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the language chosen in preferences after any configuration change.
		setLocale(myContext);
	}

	/**
	 * Reads HW_PREF_LANGUAGE. An empty value leaves the current locale alone; otherwise the value
	 * becomes the default Locale and is pushed into the context's resources so later getString
	 * calls use it.
	 */
	private void setLocale(Context ctxt) {
		// set the Locale
		String strLocale = "";

		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		strLocale = SP.getString("HW_PREF_LANGUAGE", "");

		Configuration config = ctxt.getResources().getConfiguration();
		if (strLocale.length() > 0) {
			Locale locale = new Locale(strLocale);
			Locale.setDefault(locale);
			config.locale = locale;
			ctxt.getResources().updateConfiguration(config, ctxt.getResources().getDisplayMetrics());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Closes the database opened in onCreate before the activity is torn down.
		db.close();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
	}

	/**
	 * Moves the shared cursor to the tapped position so its id can be read, then opens
	 * EditRoosterWijzigingen with that id under _id, narrowed to int.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Then you start a new Activity via Intent
		rwCursor.moveToPosition(position);
		Intent i = new Intent(this, alsavia.huiswerk.EditRoosterWijzigingen.class);
		Bundle b = new Bundle();
		b.putInt("_id", (int) rwCursor.getColRoosterId());
		i.putExtras(b);
		startActivity(i);
		// Call super when finished.
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean supRetVal = super.onCreateOptionsMenu(menu);
		// Item id 0 is the value onOptionsItemSelected matches to start a new entry.
		menu.add(Menu.NONE, 0, Menu.NONE, getString(R.string.roosterwijzigingen_menu_nieuw)).setIcon(R.drawable.nieuw);
		return supRetVal;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rv = false;
		switch (item.getItemId()) {
		    case 0:
				NieuweRoosterWijziging();
				rv = true;
				break;
		}
		return rv;
	}

	public void NieuweRoosterWijziging() {
		// menu nieuw
		Intent i = new Intent(this, alsavia.huiswerk.EditRoosterWijzigingen.class);
		Bundle b = new Bundle();
		// An _id of 0 is passed here, where onListItemClick passes the row's own id.
		b.putInt("_id", 0);
		i.putExtras(b);
		startActivity(i);
	}

	public void OpruimenTempRooster() {
		// menu opruimen
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// Yes button clicked
						Calendar cal = Calendar.getInstance();
						// Builds today's key as year*10000 + month*100 + day, using Calendar's
						// zero-based month, the same layout getView decodes; for example, month
						// index 11 and day 31 add 1131 to year*10000.
						int day = cal.get(Calendar.DAY_OF_MONTH);
						int month = cal.get(Calendar.MONTH);
						int year = cal.get(Calendar.YEAR);
						int curDatum = (int) (year * 10000 + month * 100 + day);

						// The while loop stops at the last row, so it checks every row except that
						// one, and the final row is checked after the loop.
						if (rwCursor.getCount() > 0) {
							rwCursor.moveToFirst();
							while (rwCursor.isLast() == false) {
								// Rows dated today or earlier are deleted. After each delete the
								// cursor is requeried and scanning restarts at the first row,
								// because the old positions no longer match the data.
								if (rwCursor.getColDatum() <= curDatum) {
									long rwId = rwCursor.getColRoosterId();									
									db.deleteRoosterWijziging(rwId);
									rwCursor.requery();
									rwCursor.moveToFirst();
								} else {
									rwCursor.moveToNext();
								}
							}

							// Handles the last row, which the while condition never examines; the
							// count check skips it when no rows remain.
							if (rwCursor.getCount() > 0 && rwCursor.getColDatum() <= curDatum) {
								long rwId = rwCursor.getColRoosterId();									
								db.deleteRoosterWijziging(rwId);
								rwCursor.requery();
							}
						}

						// Widgets and silent alarms are refreshed only on the yes branch, after
						// the deletions.
						HuisWerkMain.UpdateWidgets(myContext);
						HuisWerkMain.UpdateSilentAlarms(myContext);
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						// No button clicked
						break;
				}
			}
		};

		// Both buttons share one listener, and only BUTTON_POSITIVE does any work.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.opruimenroosterwijzigingen))
		    .setPositiveButton(getString(R.string.ja), dialogClickListener)
		    .setNegativeButton(getString(R.string.nee), dialogClickListener).show();
	}

	/**
	 * The animation runs on llShowHide, while visibility is changed on llBottom.
	 */
	public void showHideLayout() {
		if (mShowButtons) {
			mShowButtons = false;

			Animation animation2 = AnimationUtils.loadAnimation(myContext, R.anim.buttons_down);
			animation2.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					// The bar is removed only once the down animation ends, so it stays visible
					// while it slides out; the arrow then points up to offer showing it again.
					llBottom.setVisibility(View.GONE);
					ibShowHide.setImageResource(R.drawable.up);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}

			});
			llShowHide.startAnimation(animation2);

		} else {
			// Buttons zichtbaar maken; dan kan je deze gebruiken
			mShowButtons = true;

			Animation animation2 = AnimationUtils.loadAnimation(myContext, R.anim.buttons_up);
			animation2.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					ibShowHide.setImageResource(R.drawable.down);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
					// The bar is made visible as the up animation starts so it can be seen sliding
					// in.
					llBottom.setVisibility(View.VISIBLE);
				}

			});
			llShowHide.startAnimation(animation2);
		}
	}

	/**
	 * Draws each list row from the shared cursor, colouring it by subject and showing what changed
	 * relative to the entry db.getRooster returns.
	 */
	public class RoosterDataAdapter extends SimpleCursorAdapter {

		private Context context;
		private HuiswerkDatabase.RoosterWijzigingCursorAll localCursor;

		public RoosterDataAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
			super(context, layout, c, from, to);
			this.context = context;
			// The cursor is cast so the typed getCol accessors can be used, so this adapter only
			// works with a RoosterWijzigingCursorAll.
			this.localCursor = (HuiswerkDatabase.RoosterWijzigingCursorAll) c;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Only a null convertView is inflated and recycled rows are reused, so every field
			// below must be set again for each position.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.roosterwijzigingenrow, null);
			}

			localCursor.moveToPosition(position);

			LinearLayout row = (LinearLayout) v.findViewById(R.id.row);
			TextView txtDatum = (TextView) v.findViewById(R.id.lblDatum);
			
			TextView lblUur = (TextView) v.findViewById(R.id.lblUur);
			TextView lblLokaal = (TextView) v.findViewById(R.id.lblLokaal);
			
			TextView txtUur = (TextView) v.findViewById(R.id.txtUur);
			TextView txtVak = (TextView) v.findViewById(R.id.txtVak);
			TextView txtLokaal = (TextView) v.findViewById(R.id.txtLokaal);
			String strVak = "";
			String strUur = "";
			String strLokaal = "";
			Date dtDatum;
			
			int iTxtColor = Color.BLACK;

			if (row != null) {
				// A day value of -99 marks a row shown with R.string.lesuitval; it gets a plain
				// white background instead of a subject colour.
				if (localCursor.getColDag() == -99) {
					// lesuitval
					GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.WHITE,
					    Color.WHITE });
					row.setBackgroundDrawable(shape);

				} else {
					// bepaal achtergrondkleur van de rij
					HuiswerkDatabase.VakInfoCursor viC = db.getVakInfo(localCursor.getColVakId());
					if (viC.getCount() > 0) {
						iTxtColor = HwUtl.getTextColor(viC.getColKleur());						
						
						int[] iColors = { viC.getColKleur(), HwUtl.getGradientEndColor(viC.getColKleur()) };
						GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, iColors);
						row.setBackgroundDrawable(shape);
					} else {
						GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.WHITE,
						    Color.WHITE });
						row.setBackgroundDrawable(shape);
					}
					viC.close();
				}
			}

			//GetRoosterDagLong
			Integer iDatum = localCursor.getColDatum();
			// Decodes the year*10000 + month*100 + day key. A key ending in 1131 gives month index
			// 11 and day 31, and the month stays zero-based for Calendar and Date.
			Integer iYear = iDatum / 10000;
			Integer iMonth = (iDatum % 10000) / 100;
			Integer iDay = iDatum % 100;
			
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, iYear);
			cal.set(Calendar.MONTH, iMonth);
			cal.set(Calendar.DAY_OF_MONTH, iDay);
			// The date is turned into the day value getRooster expects, so the change is compared
			// with the entry for that day and lesson hour.
			long lDag = db.GetRoosterDagLong(getApplicationContext(), cal);

			HuiswerkDatabase.RoosterCursor rc = db.getRooster(lDag, localCursor.getColUur());
			if (rc.getCount() > 0) {
				// Each field that differs is prefixed with the old value plus " -> ". For a -99
				// row, subject and room are always prefixed, so the text reads old value ->
				// R.string.lesuitval.
				if (rc.getColVakId() != localCursor.getColVakId() || localCursor.getColDag() == -99) {
					strVak = rc.getColVakNaam() + " -> ";
				}

				// The hour prefix appears only when the looked-up entry's hour differs from this
				// row's hour.
				if (rc.getColUur() != localCursor.getColUur()) {				
					String strTmp = HwUtl.formatLesuurString(rc.getColUur(), false);
					strUur = String.format("%s -> ", strTmp);
				}

				if (rc.getColLokaal().compareTo(localCursor.getColLokaal()) != 0 || localCursor.getColDag() == -99) {
					strLokaal = rc.getColLokaal() + " -> ";
				}
			}
			rc.close();

			if (localCursor.getColDag() == -99) {
				strVak += getString(R.string.lesuitval);
				strLokaal += getString(R.string.lesuitval);
			} else {
				strVak += localCursor.getColVakNaam();
				strLokaal += localCursor.getColLokaal();
			}
			
			String strBegin = HwUtl.Time2String(localCursor.getColBegin());
			String strEinde = HwUtl.Time2String(localCursor.getColEinde());
			
			String strLesuur = HwUtl.formatLesuurString(localCursor.getColUur(), false);							
			
			// The hour line ends with the lesson label and the begin and end times, after any
			// old-hour prefix.
			strUur += (String.format("%s  (%s - %s)", strLesuur, strBegin, strEinde));

			if (txtDatum != null) {
				// The deprecated Date constructor takes year minus 1900 and a zero-based month,
				// which matches the decoded key.
				dtDatum = new Date(iYear - 1900, iMonth, iDay);
				String strDatum = HwUtl.formatDate("EEEE dd MMMM yyyy", dtDatum);
				txtDatum.setText(strDatum);
			}
			
			if (lblUur != null) {
				lblUur.setText(getString(R.string.lesuur));
			}
			
			if (lblLokaal != null) {
				lblLokaal.setText(getString(R.string.lokaal));
			}

			if (txtUur != null) {
				txtUur.setText(strUur);
			}
			
			if (txtVak != null) {
				txtVak.setText(strVak);
			}
			
			if (txtLokaal != null) {
				txtLokaal.setText(strLokaal);
			}
			
			// These calls assume the row layout contains all six views, unlike the null-checked
			// setText calls above.
			txtDatum.setTextColor(iTxtColor);
			lblUur.setTextColor(iTxtColor);
			lblLokaal.setTextColor(iTxtColor);
			txtUur.setTextColor(iTxtColor);
			txtVak.setTextColor(iTxtColor);
			txtLokaal.setTextColor(iTxtColor);
			
			return v;
		}
	}

	/**
	 * The listeners are field initialisers, so they exist before onCreate attaches them to the
	 * buttons.
	 */
	private final android.view.View.OnClickListener ibShowHideOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showHideLayout();
		}
	};

	private final android.view.View.OnClickListener lblOpruimenOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			OpruimenTempRooster();
		}
	};

	private final android.view.View.OnClickListener lblNieuwOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NieuweRoosterWijziging();
		}
	};

}
