/*
 * Shows tests grouped by date in an expandable list. The flow matches the homework list, with
 * three differences: dates and children come from the test queries, the show-done flag has its own
 * preference key, and every group header is flagged as a test. onResume marks this list as the
 * test tab before the base resume runs.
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

public class HuisWerkList2 extends HuisWerkListBase {
	public HuiswerkList2Adapter mAdapter;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		HwUtl.setPrefTheme(this);
		setContentView(R.layout.toetslist);

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Defaults to true, so finished tests are shown until the user turns that off.
		mShowDone = settings.getBoolean("HW_PREF_SHOWDONETOETS", true);

		db = new HuiswerkDatabase(this);

		// Get all test dates from the database and create the list
		groupCursor = db.getHuiswerkDates(1L, mShowDone);
		startManagingCursor(groupCursor);

		mAdapter = new HuiswerkList2Adapter(groupCursor, this,
				android.R.layout.simple_expandable_list_item_1,
				android.R.layout.simple_expandable_list_item_1,
				new String[] { "datum" },
				new int[] { android.R.id.text1 }, new String[] {
						"datum" },
				new int[] { android.R.id.text1 });
		setListAdapter(mAdapter);

		// The base onCreate runs last, once the layout, database, mShowDone and adapter all exist.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void SavePrefShowDone() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("HW_PREF_SHOWDONETOETS", mShowDone);
		// commit writes synchronously, so the value is stored before onCreate reads the same key
		// again.
		editor.commit();
	}

	@Override
	public void ReloadList() {
		// Releasing the cursor from activity management before closing it keeps the activity from
		// using a closed cursor.
		stopManagingCursor(groupCursor);
		Cursor oldGroupCursor = groupCursor;
		groupCursor = db.getHuiswerkDates(1L, mShowDone);
		startManagingCursor(groupCursor);

		mAdapter = new HuiswerkList2Adapter(groupCursor, this,
				android.R.layout.simple_expandable_list_item_1,
				android.R.layout.simple_expandable_list_item_1,
				new String[] { "datum" },
				new int[] { android.R.id.text1 }, new String[] {
						"datum" },
				new int[] { android.R.id.text1 });
		setListAdapter(mAdapter);
		// The old cursor is closed only after the new adapter is installed, so the list is never
		// bound to a closed cursor.
		oldGroupCursor.close();
	}

	@Override
	public void onResume() {
		bToetsTab = true;
		super.onResume();
	}

	public class HuiswerkList2Adapter extends ExpandableListBaseAdapter {
		public HuiswerkList2Adapter(HuiswerkDatabase.HuiswerkDateCursor grpCursor, Context ctx,
				int groupLayout, int childLayout, String[] groupFrom,
				int[] groupTo, String[] childrenFrom, int[] childrenTo) {
			super(grpCursor, ctx, groupLayout, childLayout, groupFrom,
					groupTo, childrenFrom, childrenTo);
		}

		@Override
		protected Cursor getChildrenCursor(Cursor grpCursor) {

			int myId = ((HuiswerkDatabase.HuiswerkDateCursor) grpCursor).getColDatum();

			// The children use the same mShowDone filter as the group dates, so both levels hide
			// or show finished tests together.
			Cursor childrenCursor = db.getHuiswerkToetsDay(myId, mShowDone);
			
			return childrenCursor;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			HuiswerkDatabase.HuiswerkToetsDayCursor childCursor = (HuiswerkDatabase.HuiswerkToetsDayCursor) this
					.getChild(groupPosition, childPosition);
			strHoofdstuk = childCursor.getColHoofdstuk();
			strPagina = childCursor.getColPagina();
			strOmschrijving = childCursor.getColOmschrijving();
			strVak = childCursor.getColVakNaam();
			bKlaar = (childCursor.getColKlaar() > 0);
			bToets = (childCursor.getColToets() > 0);
			// These fields are set for this child before the base implementation builds the row.
			hwId = childCursor.getColHuiswerkId();

			HuiswerkDatabase.VakInfoCursor viC = db.getVakInfo(childCursor.getColVakId());
			iVakKleur = -1;
			if(viC.getCount()>0){
				iVakKleur=viC.getColKleur();
			}
			viC.close();

			HuiswerkDatabase.HuiswerkFotoCursor chwf = db.getHuiswerkFoto(hwId);
			// Only presence matters: any photo row for hwId sets bFoto.
			bFoto = (chwf.getCount() > 0);
			chwf.close();

			// The time is cleared first, so a row with no timetable match shows no time instead of
			// the previous row's value.
			strTijd = "";
			int iDatum = childCursor.getColDatum();

			HuiswerkDatabase.RoosterWijzigingCursorDatumVak rwdvC = db
					.getRoosterWijzigingDatumVak(iDatum,
							childCursor.getColVakId());
			if (rwdvC.getCount() > 0) {
				strTijd = HwUtl.Time2String(rwdvC.getColBegin());
			} else {

				// The date integer splits as value/10000 for the year, (value%10000)/100 for the
				// month and value%100 for the day.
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
			// Every lookup cursor is closed within this call, because it runs for each visible
			// child.
			rwdvC.close();

			return (super.getChildView(groupPosition, childPosition,
					isLastChild, convertView, parent));
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			localCursor.moveToPosition(groupPosition);
			groupDatum = localCursor.getColDatum();
			iGroupCount = db.getToetsCountDateNietAf(groupDatum);
			// Every group header in this list is flagged as a test, whatever its children are.
			bToets=true;
			return (super.getGroupView(groupPosition, isExpanded, convertView,
					parent));
		}
	}
}
