/*
 * Shows homework grouped by date in an expandable list built on HuiswerkDatabase cursors. onCreate
 * reads the show-done preference, opens the database and builds a date group cursor; the adapter
 * then loads each date's items as children. ReloadList swaps in a fresh cursor and adapter after
 * mShowDone changes, and SavePrefShowDone stores the flag. Before each row is drawn, the view
 * methods fill shared fields from the row and from extra lookups.
 */
package alsavia.huiswerk;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

public class HuisWerkList1 extends HuisWerkListBase {
	public HuiswerkList1Adapter mAdapter;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be applied before setContentView inflates the layout, or the views keep
		// the default theme.
		HwUtl.setPrefTheme(this);
		setContentView(R.layout.huiswerklist);

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		mShowDone = settings.getBoolean("HW_PREF_SHOWDONEHUISWERK", true);

		db = new HuiswerkDatabase(this);

		// Get all homework dates from the database and create the list
		groupCursor = db.getHuiswerkDates(0L, mShowDone);
		startManagingCursor(groupCursor);

		mAdapter = new HuiswerkList1Adapter(groupCursor, this,
				android.R.layout.simple_expandable_list_item_1,
				android.R.layout.simple_expandable_list_item_1,
				new String[] { "datum" },
				new int[] { android.R.id.text1 }, new String[] {
						"datum" },
				new int[] { android.R.id.text1 });
		setListAdapter(mAdapter);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void ReloadList() {
		// The old cursor leaves activity management first, so the activity no longer handles it
		// once it is closed below.
		stopManagingCursor(groupCursor);
		Cursor oldCursor = groupCursor;
		groupCursor = db.getHuiswerkDates(0L, mShowDone);
		startManagingCursor(groupCursor);

		mAdapter = new HuiswerkList1Adapter(groupCursor, this,
				android.R.layout.simple_expandable_list_item_1,
				android.R.layout.simple_expandable_list_item_1,
				new String[] { "datum" },
				new int[] { android.R.id.text1 }, new String[] {
						"datum" },
				new int[] { android.R.id.text1 });
		setListAdapter(mAdapter);
		// The old cursor is closed only after setListAdapter, so the list never holds an adapter
		// whose cursor is already closed.
		oldCursor.close();
	}

	@Override
	public void SavePrefShowDone() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("HW_PREF_SHOWDONEHUISWERK", mShowDone);
		editor.commit();
	}

	@Override
	public void onResume() {
		bToetsTab = false;
		super.onResume();
	}

	public class HuiswerkList1Adapter extends ExpandableListBaseAdapter {
		public HuiswerkList1Adapter(HuiswerkDatabase.HuiswerkDateCursor grpCursor, Context ctx,
				int groupLayout, int childLayout, String[] groupFrom,
				int[] groupTo, String[] childrenFrom, int[] childrenTo) {
			super(grpCursor, ctx, groupLayout, childLayout, groupFrom,
					groupTo, childrenFrom, childrenTo);
		}

		@Override
		protected Cursor getChildrenCursor(Cursor grpCursor) {
			// Despite the name myId, this is the group row's date, and it is the key that selects
			// the children.
			int myId = ((HuiswerkDatabase.HuiswerkDateCursor) grpCursor).getColDatum();

			Cursor childrenCursor = db.getHuiswerkDay(myId, mShowDone);

			return childrenCursor;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			HuiswerkDatabase.HuiswerkDayCursor childCursor = (HuiswerkDatabase.HuiswerkDayCursor) this.getChild(
					groupPosition, childPosition);
			strHoofdstuk = childCursor.getColHoofdstuk();
			strPagina = childCursor.getColPagina();
			strOmschrijving = childCursor.getColOmschrijving();
			strVak = childCursor.getColVakNaam();
			bKlaar = (childCursor.getColKlaar() > 0);
			bToets = (childCursor.getColToets() > 0);
			hwId = childCursor.getColHuiswerkId();

			HuiswerkDatabase.VakInfoCursor viC = db.getVakInfo(childCursor.getColVakId());
			// -1 stays as the colour when getVakInfo finds no row for this vak id.
			iVakKleur = -1;
			if (viC.getCount() > 0) {
				iVakKleur = viC.getColKleur();
			}
			// Each lookup cursor is closed at once, because this runs for every child row that is
			// drawn.
			viC.close();

			HuiswerkDatabase.HuiswerkFotoCursor chwf = db.getHuiswerkFoto(hwId);
			bFoto = chwf.getCount() > 0;
			chwf.close();

			// The time falls back in two steps: a getRoosterWijzigingDatumVak row for this date
			// and vak comes first, then the getRoosterDagVak row for the day GetRoosterDagLong
			// derives; with neither, the time stays empty.
			strTijd = "";
			int iDatum = childCursor.getColDatum();
			HuiswerkDatabase.RoosterWijzigingCursorDatumVak rwdvC = db
					.getRoosterWijzigingDatumVak(iDatum,
							childCursor.getColVakId());
			if (rwdvC.getCount() > 0) {
				strTijd = HwUtl.Time2String(rwdvC.getColBegin());
			} else {

				// The date is packed as year*10000 + month*100 + day: dividing by 10000 gives the
				// year, the middle two digits give the month and the last two give the day.
				Integer iYear = iDatum / 10000;
				Integer iMonth = (iDatum % 10000) / 100;
				Integer iDay = iDatum % 100;

				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, iYear);
				cal.set(Calendar.MONTH, iMonth);
				cal.set(Calendar.DAY_OF_MONTH, iDay);
				HuiswerkDatabase.RoosterCursorDagVak rdvC = db.getRoosterDagVak(
						db.GetRoosterDagLong(getApplicationContext(), cal),
						childCursor.getColVakId());
				if (rdvC.getCount() > 0) {
					strTijd = HwUtl.Time2String(rdvC.getColBegin());
				}
				rdvC.close();
			}
			rwdvC.close();

			return (super.getChildView(groupPosition, childPosition,
					isLastChild, convertView, parent));
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// localCursor is moved to this group's row, so its date and the count of unfinished
			// items for that date are in place before the base builds the header.
			localCursor.moveToPosition(groupPosition);
			groupDatum = localCursor.getColDatum();
			iGroupCount = db.getHuiswerkCountDateNietAf(groupDatum);
			return (super.getGroupView(groupPosition, isExpanded, convertView,
					parent));
		}
	}

}
