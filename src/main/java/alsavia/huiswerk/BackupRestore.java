/*
 * Backs up, restores and shares the app's homework database as files with the extension .backup,
 * kept in a folder named after the package on external storage. Each of the three buttons opens
 * FileDialog at that folder with its own request code. onActivityResult then branches on that
 * code. Restore swaps the database file and refreshes preferences, VakantieDagen, widgets and
 * alarms. Backup writes the timetable preferences into the database before copying it out. Share
 * mails the chosen file with a text body built from the homework cursor and a two-week timetable
 * assembled in roosterData. The helper in db is closed and replaced around each file operation, so
 * code must always read the field rather than keep a reference.
 */
package alsavia.huiswerk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BackupRestore extends Activity {
	private static Button btnBackup, btnRestore;
	private static ImageButton btnSend;
	private static Context myContext;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to tell the three
	 * FileDialog results apart.
	 */
	static private int CODE_BACKUP = 0, CODE_RESTORE = 1, CODE_SHARE = 2;
	private static ScrollView svMain;
	private HuiswerkDatabase db;
	/**
	 * Grid of 14 days by 20 lesson hours, indexed [day offset from today][hour - 1], refilled by
	 * MakeTimeTableString on every share.
	 */
	VakLokaal[][] roosterData;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		HwUtl.setPrefTheme(this);

		super.onCreate(icicle);
		setContentView(R.layout.backuprestore);
		// Stored statically so the anonymous listeners and onConfigurationChanged can build
		// intents, dialogs and the locale update from it.
		myContext = this;
		setLocale(myContext);

		db = new HuiswerkDatabase(this);

		svMain = (ScrollView) findViewById(R.id.svMain);

		btnBackup = (Button) findViewById(R.id.btnBackup);
		btnRestore = (Button) findViewById(R.id.btnRestore);
		btnSend = (ImageButton) findViewById(R.id.btnSend);

		// create listeners
		btnBackup.setOnClickListener(btnBackupOnClick);
		btnRestore.setOnClickListener(btnRestoreOnClick);
		btnSend.setOnClickListener(btnSendOnClick);

		// Sizes must match the 14-day and 20-hour loops in MakeTimeTableString; an hour value
		// above 20 from the database would index past the second dimension.
		roosterData = new VakLokaal[14][20]; // [Days][Uren];

		// create the backup dir if necessary
		File path = new File(Environment.getExternalStorageDirectory(),
				getPackageName());
		// The same folder is the START_PATH of all three file pickers. If mkdir fails, only a
		// toast is shown and the screen stays usable.
		if (!path.exists()) {
			if (!path.mkdir()) {
				String message = String.format(
						"Error creating backup directory: %s", path.getPath());
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Reapplied because a configuration change can reset the resources to the system locale,
		// dropping the language chosen in preferences.
		setLocale(myContext);
	}

	private void setLocale(Context ctxt) {
		String strLocale = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getString("HW_PREF_LANGUAGE", "");

		Configuration config = ctxt.getResources().getConfiguration();

		// An empty HW_PREF_LANGUAGE keeps the system locale. A value such as "nl" becomes the JVM
		// default locale and is pushed into the resource configuration.
		if (strLocale.length() > 0) {
			Locale locale = new Locale(strLocale);
			Locale.setDefault(locale);

			config.locale = locale;
			ctxt.getResources().updateConfiguration(config,
					ctxt.getResources().getDisplayMetrics());
		}
	}

	/**
	 * Backup does not pass SELECTION_MODE, which restore and send set to 1. The returned path may
	 * therefore lack the extension, and onActivityResult appends it.
	 */
	private final View.OnClickListener btnBackupOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(myContext, FileDialog.class);
			intent.putExtra("START_PATH", new File(
					Environment.getExternalStorageDirectory(), getPackageName())
					.getPath());

			// set file filter
			intent.putExtra("FORMAT_FILTER", new String[] { "backup" });

			startActivityForResult(intent, CODE_BACKUP);
		}
	};

	private final View.OnClickListener btnSendOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(myContext, FileDialog.class);
			intent.putExtra("START_PATH", new File(
					Environment.getExternalStorageDirectory(), getPackageName())
					.getPath());

			intent.putExtra("FORMAT_FILTER", new String[] { "backup" });
			intent.putExtra("SELECTION_MODE", 1);

			startActivityForResult(intent, CODE_SHARE);
		}
	};

	private final View.OnClickListener btnRestoreOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(myContext, FileDialog.class);
			intent.putExtra("START_PATH", new File(
					Environment.getExternalStorageDirectory(), getPackageName())
					.getPath());

			intent.putExtra("FORMAT_FILTER", new String[] { "backup" });
			intent.putExtra("SELECTION_MODE", 1);

			startActivityForResult(intent, CODE_RESTORE);
		}
	};

	@Override
	public synchronized void onActivityResult(final int requestCode,
			int resultCode, final Intent data) {
		// The three result branches are independent ifs, and any result with another code or
		// without RESULT_OK falls through all of them.
		if (requestCode == CODE_RESTORE && resultCode == Activity.RESULT_OK) {
			String filePath = data.getStringExtra("RESULT_PATH");

			try {
				// The helper is closed before restoreDataBase replaces the file. On IOException
				// the error dialog is shown and the method returns before any reopen or refresh.
				db.close();
				db.restoreDataBase(filePath);
			} catch (IOException e) {
				e.printStackTrace();
				new AlertDialog.Builder(myContext)
						.setTitle(getString(R.string.failed))
						.setMessage(e.getMessage())
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int id) {
									}
								}).show();
				return;
			}

			// reopen, upgrade and restore preferences
			db = new HuiswerkDatabase(myContext);
			((HuiswerkDatabase) db).UpgradeDatabase(getApplicationContext());
			// Order matters: the new helper is upgraded first so its schema fits the restored
			// file, and only then are the timetable preferences read back from it.
			db.restoreTimeTablePreferences(getApplicationContext());

			// update the vakantie days
			VakantieDagen.LaadVakantieDagen(db);

			// update widgets
			HuisWerkMain.UpdateWidgets(myContext);
			HuisWerkMain.UpdateSilentAlarms(myContext);

			new AlertDialog.Builder(myContext)
					.setTitle(getString(R.string.succes))
					.setMessage(filePath)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
								}
							}).show();
		}
		if (requestCode == CODE_BACKUP && resultCode == Activity.RESULT_OK) {
			String filePath = data.getStringExtra("RESULT_PATH");
			// For example, a chosen path ending in "week1" becomes "week1.backup", while
			// "week1.backup" is kept as is.
			if (!filePath.endsWith(".backup"))
				filePath += ".backup";

			// save preferences
			db.saveTimeTablePreferences(getApplicationContext());

			// backup database
			try {
				db.close();
				((HuiswerkDatabase) db).backupDataBase(filePath);
				// re-open
				db = new HuiswerkDatabase(myContext);
			} catch (IOException e) {
				e.printStackTrace();
				new AlertDialog.Builder(myContext)
						.setTitle(getString(R.string.failed))
						.setMessage(e.getMessage())
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int id) {
									}
								}).show();
				return;
			}

			new AlertDialog.Builder(myContext)
					.setTitle(getString(R.string.succes))
					.setMessage(filePath)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
								}
							}).show();
		}
		if (requestCode == CODE_SHARE && resultCode == Activity.RESULT_OK) {
			String filePath = data.getStringExtra("RESULT_PATH");

			String strBody = "";
			// The homework section comes first, then the timetable. Both read from the current db,
			// which must be open at this point.
			strBody += MakeHomeWorkString();
			strBody += MakeTimeTableString();
			String strMessageBody = strBody;

			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/xml");
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					getString(R.string.app_name) + "Backup");
			emailIntent
					.putExtra(android.content.Intent.EXTRA_TEXT, strMessageBody);
			emailIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.parse("file://" + filePath));

			startActivity(Intent.createChooser(emailIntent, ""));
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
		// Closes whichever helper db holds now, which may be the one created after a backup or
		// restore.
		db.close();

		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
	}

	private String MakeTimeTableString() {
		// Two passes. The first fills roosterData for 14 days starting today, and the second
		// prints every cell whose les flag is set.
		String strTemp = "\n==================================\n";
		strTemp += getString(R.string.rooster_name);
		strTemp += ("\n==================================\n\n");

		Calendar calRoosterDag = Calendar.getInstance(); // Get Calendar Instance
		for (int iDag = 0; iDag < 14; iDag++) {
			int idayofweek = calRoosterDag.get(Calendar.DAY_OF_WEEK);
			int idayofmonth = calRoosterDag.get(Calendar.DAY_OF_MONTH);

			// Calendar.MONTH is zero-based and stays so. For year Y, MONTH 2 and day 14, iDatum =
			// Y*10000 + 200 + 14. Decoding yields Y, 2 and 14, and new Date(Y - 1900, 2, 14) gets
			// the same day because java.util.Date also counts years from 1900 and months from 0.
			Integer iDatum = (calRoosterDag.get(Calendar.YEAR) * 10000)
					+ (calRoosterDag.get(Calendar.MONTH) * 100)
					+ (calRoosterDag.get(Calendar.DAY_OF_MONTH));

			// extract date
			Integer iYear = iDatum / 10000;
			Integer iMonth = (iDatum % 10000) / 100;
			Integer iDay = iDatum % 100;
			Date dtDatum = new Date(iYear - 1900, iMonth, iDay);
			String strDatum = HwUtl.formatDate("EEEE dd MMMM", dtDatum);

			// check if date is in vakantie
			boolean bVakantie = VakantieDagen.IsVakantieDag(calRoosterDag);

			for (int iuur = 0; iuur < 20; iuur++) {
				// Every hour starts as an empty dark-gray slot carrying the day's datum and hour
				// number iuur + 1. The vakantie flag comes from VakantieDagen, so its days must be
				// loaded first.
				roosterData[iDag][iuur] = new VakLokaal(false, false, bVakantie,
						idayofmonth, idayofweek, iuur + 1, 0, 0, "", "", "", 0,
						iDatum, 0, true, false, 0, Color.DKGRAY, "", "", "",
						false);
			}

			// only user timetable entries when not in vakantie
			if (!bVakantie) {
				int iUur;

				// get the user's tables
				HuiswerkDatabase.RoosterCursorNu nuCursor = ((HuiswerkDatabase) db)
						.getRoosterNu(((HuiswerkDatabase) db)
								.GetRoosterDagLong(getApplicationContext(),
										calRoosterDag));
				while (nuCursor.isAfterLast() == false) {
					iUur = nuCursor.getColUur();
					// Cursor hours are 1-based; hour 1 fills index 0. Regular lessons are marked
					// white with tmp false.
					roosterData[iDag][iUur - 1].les = true;
					roosterData[iDag][iUur - 1].kleur = Color.WHITE;
					roosterData[iDag][iUur - 1].uur = iUur;
					roosterData[iDag][iUur - 1].tmp = false;
					roosterData[iDag][iUur - 1].begin = nuCursor.getColBegin();
					roosterData[iDag][iUur - 1].einde = nuCursor.getColEinde();
					roosterData[iDag][iUur - 1].vakkort = nuCursor
							.getColVakKort();
					roosterData[iDag][iUur - 1].vaklang = nuCursor
							.getColVakNaam();
					roosterData[iDag][iUur - 1].vakid = (int) nuCursor
							.getColVakId();
					roosterData[iDag][iUur - 1].lok = nuCursor.getColLokaal();
					roosterData[iDag][iUur - 1].leraar = nuCursor
							.getColLeraar();
					roosterData[iDag][iUur - 1].telefoon = nuCursor
							.getColPhone();
					roosterData[iDag][iUur - 1].email = nuCursor.getColEmail();

					nuCursor.moveToNext();
				}
				nuCursor.close();

				// get the user's extra timetable informations
				HuiswerkDatabase.RoosterWijzigingCursorDatum rwCursor = ((HuiswerkDatabase) db)
						.getRoosterWijzigingDatum(iDatum);
				// Read after the regular timetable, so a change for the same hour overwrites that
				// lesson, marked light gray with tmp true.
				while (rwCursor.isAfterLast() == false) {
					iUur = rwCursor.getColUur();
					roosterData[iDag][iUur - 1].les = true;
					roosterData[iDag][iUur - 1].kleur = Color.LTGRAY;
					roosterData[iDag][iUur - 1].uur = iUur;
					roosterData[iDag][iUur - 1].tmp = true;
					roosterData[iDag][iUur - 1].begin = rwCursor.getColBegin();
					roosterData[iDag][iUur - 1].einde = rwCursor.getColEinde();
					roosterData[iDag][iUur - 1].temproosterid = (int) rwCursor
							.getColRoosterId();
					roosterData[iDag][iUur - 1].vakkort = rwCursor
							.getColVakKort();
					roosterData[iDag][iUur - 1].vaklang = rwCursor
							.getColVakNaam();
					roosterData[iDag][iUur - 1].vakid = (int) rwCursor
							.getColVakId();
					roosterData[iDag][iUur - 1].lok = rwCursor.getColLokaal();

					roosterData[iDag][iUur - 1].klaar = true;
					roosterData[iDag][iUur - 1].toets = false;
					roosterData[iDag][iUur - 1].hwid = 0;
					roosterData[iDag][iUur - 1].leraar = rwCursor
							.getColLeraar();
					roosterData[iDag][iUur - 1].telefoon = rwCursor
							.getColPhone();
					roosterData[iDag][iUur - 1].email = rwCursor.getColEmail();

					// A change row with day -99 sets uitval, and the table pass then prints the
					// uitval text instead of subject, room and teacher.
					if (rwCursor.getColDag() == -99) {
						roosterData[iDag][iUur - 1].uitval = true;
					}

					rwCursor.moveToNext();
				}
				rwCursor.close();

				// add a color, loop only trough the real entries
				for (int i = 0; i < 20; i++) {
					// Only cells with a positive vakid get the subject's color, which replaces the
					// white or light gray. Teacher, phone and email from the subject info fill in
					// only where the cell's own value is empty.
					if (roosterData[iDag][i].vakid > 0) {
						// get the vakinfo for color
						HuiswerkDatabase.VakInfoCursor viC = ((HuiswerkDatabase) db)
								.getVakInfo(roosterData[iDag][i].vakid);
						// if exist
						if (viC.getCount() > 0) {
							roosterData[iDag][i].kleur = viC.getColKleur();
							if (roosterData[iDag][i].leraar.length() == 0)
								roosterData[iDag][i].leraar = viC.getColLeraar();
							if (roosterData[iDag][i].telefoon.length() == 0)
								roosterData[iDag][i].telefoon = viC
										.getColTelefoon();
							if (roosterData[iDag][i].email.length() == 0)
								roosterData[iDag][i].email = viC.getColEmail();
						}
						viC.close();
					}
				}
			}

			// add a day
			calRoosterDag.add(Calendar.DAY_OF_MONTH, 1);
		} // for

		// now build the table
		for (int iDag = 0; iDag < 14; iDag++) {

			// create day title string
			Integer iDatum = roosterData[iDag][0].datum;
			// extract date
			Integer iYear = iDatum / 10000;
			Integer iMonth = (iDatum % 10000) / 100;
			Integer iDay = iDatum % 100;
			Date dtDatum = new Date(iYear - 1900, iMonth, iDay);
			String strDatum = HwUtl.formatDate("EEEE dd MMMM", dtDatum);

			// add the day
			strTemp += strDatum;
			strTemp += ("\n--------------------------------------------\n");

			// process all lines
			for (int iUur = 0; iUur < 20; iUur++) {
				if (roosterData[iDag][iUur].les == true) {
					String strLine;
					String strUur = HwUtl.formatLesuurString(
							roosterData[iDag][iUur].uur, false);
					if (roosterData[iDag][iUur].uitval == true) {
						// Each printed line has the form "hour: begin ~ end   subject room
						// (teacher)". A cancelled hour shows the uitval text, ":-)" and empty
						// parentheses instead.
						strLine = String.format("%s: %s ~ %s   %s %s (%s)\n",
								strUur, HwUtl
										.Time2String(roosterData[iDag][iUur].begin),
								HwUtl.Time2String(roosterData[iDag][iUur].einde),
								getString(R.string.uitval), ":-)", "");
					} else {
						strLine = String.format("%s: %s ~ %s   %s %s (%s)\n",
								strUur, HwUtl
										.Time2String(roosterData[iDag][iUur].begin),
								HwUtl.Time2String(roosterData[iDag][iUur].einde),
								roosterData[iDag][iUur].vaklang,
								roosterData[iDag][iUur].lok,
								roosterData[iDag][iUur].leraar);
					}

					strTemp += strLine;
				}
			}

			// add a newline
			strTemp += "\n";
		}
		return strTemp;
	}

	/**
	 * Walks all homework rows sorted by datum, by position. Each row becomes a block of date,
	 * subject or class, chapter, page, description and test flag, followed by a blank line.
	 */
	private String MakeHomeWorkString() {
		String strTemp = "\n==================================\n";
		strTemp += getString(R.string.rooster_menu_huiswerk);
		strTemp += ("\n==================================\n\n");

		HuiswerkDatabase.HuiswerkCursor c = ((HuiswerkDatabase) db)
				.getHuiswerk(HuiswerkDatabase.HuiswerkCursor.SortBy.datum);

		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			// Decoded the same way as the timetable dates, so the stored value must use the
			// zero-based month encoding.
			Integer iDatum = c.getColDatum();
			// extract date
			Integer iYear = iDatum / 10000;
			Integer iMonth = (iDatum % 10000) / 100;
			Integer iDay = iDatum % 100;
			Date dtDatum = new Date(iYear - 1900, iMonth, iDay);
			String strDatum = HwUtl.formatDate("EEEE dd MMMM", dtDatum);

			String strVak;
			// The label reads klas in teacher mode and vak otherwise.
			if (HuisWerkMain.isAppModeDocent() == true)
				strVak = getString(R.string.klas);
			else
				strVak = getString(R.string.vak);

			String strToets;
			// Any nonzero test value prints as ja, and zero as nee.
			if (c.getColToets() != 0)
				strToets = getString(R.string.ja);
			else
				strToets = getString(R.string.nee);

			String strLine = String.format(
					"%s: %s \n%s: %s \n%s: %s \n%s: %s \n%s \n%s: %s\n\n", //
					getString(R.string.datum), strDatum, //
					strVak, c.getColVakNaam(), //
					getString(R.string.hoofdstuk), c.getColHoofdstuk(), //
					getString(R.string.pagina), c.getColPagina(), //
					c.getColOmschrijving(), //
					getString(R.string.toets), strToets);

			strTemp += strLine;
		}
		c.close();
		return strTemp;
	}

	/**
	 * List entry holding a title, a selection flag that starts false, and an id. toString returns
	 * the title.
	 */
	class StateListItem {
		public String itemTitle;
		public Boolean isItemSelected;
		public long id;

		public StateListItem(String name, long id) {
			this.itemTitle = name;
			this.isItemSelected = false;
			this.id = id;
		}

		// Just returns the title for this item.
		public String toString() {
			return this.itemTitle;
		}
	}

	/**
	 * Pairs an id with a file name, and toString returns the name.
	 */
	private class BackupFile {
		public long id;
		public String fileNaam;

		BackupFile(long id, String fileNaam) {
			this.id = id;
			this.fileNaam = fileNaam;
		}

		// Just returns the file name for this item.
		public String toString() {
			return this.fileNaam;
		}
	}

	/**
	 * One lesson-hour cell of roosterData, holding schedule, subject, contact and status data. The
	 * fields are public and are written directly by MakeTimeTableString after construction.
	 */
	private class VakLokaal {
		public boolean les;
		public boolean tmp;
		public boolean vakantie;
		public int dag;
		public int dow;
		/**
		 * 1-based lesson hour, one more than the cell's index in its day row.
		 */
		public int uur;
		public int begin;
		public int einde;
		public String vakkort;
		public String vaklang;
		public String lok;
		public int vakid;
		/**
		 * Date encoded as year*10000 + zero-based month*100 + day.
		 */
		public int datum;
		public int hwid;
		public boolean klaar;
		public boolean toets;
		public int temproosterid;
		/**
		 * Color int: DKGRAY when empty, WHITE for a regular lesson, LTGRAY for a change, or the
		 * subject's own color when vakid is positive.
		 */
		public int kleur;
		public String leraar;
		public String telefoon;
		public String email;
		public boolean uitval;

		VakLokaal(boolean les, boolean tmp, boolean vakantie, int dag, int dow,
				int uur, int begin, int einde, String vakkort, String vaklang,
				String lok, int vakid, int datum, int hwid, boolean klaar,
				boolean toets, int temproosterid, int kleur, String leraar,
				String telefoon, String email, boolean uitval) {
			this.les = les;
			this.tmp = tmp;
			this.vakantie = vakantie;
			this.dag = dag;
			this.dow = dow;
			this.uur = uur;
			this.begin = begin;
			this.einde = einde;
			this.vakkort = vakkort;
			this.vaklang = vaklang;
			this.lok = lok;
			this.vakid = vakid;
			this.datum = datum;
			this.hwid = hwid;
			this.klaar = klaar;
			this.toets = toets;
			this.temproosterid = temproosterid;
			this.kleur = kleur;
			this.leraar = leraar;
			this.telefoon = telefoon;
			this.email = email;
			this.uitval = uitval;
		}
	}
}
