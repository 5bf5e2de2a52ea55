/*
 * Shows a main menu of twelve drag-and-drop cells and opens a screen for each one. Each cell's
 * function code comes from default SharedPreferences under its slot key, and falls back to the
 * slot's own code when nothing is stored. That code picks the cell's icon and label and, on a
 * click, the activity to start. A long press in touch mode starts a drag through DragController,
 * with every cell registered as a drop target. A stored language preference is applied to the
 * resources on create and on every configuration change.
 */
package alsavia.huiswerk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

public class MainMenu extends Activity implements View.OnLongClickListener, View.OnClickListener
	                                                , View.OnTouchListener
{
	/**
	 * Function codes 1 to 12, stored as preference values. They drive both the icon/label switch
	 * in initDragDropMenuOption and the activity switch in onClick, so a new function needs a case
	 * in both.
	 */
	static final int HW_PREF_MENU_EDITHOMEWORK = 1;
	static final int HW_PREF_MENU_TEMPTIMETABLE = 2;
	static final int HW_PREF_MENU_MARKS = 3;
	static final int HW_PREF_MENU_URL = 4;
	static final int HW_PREF_MENU_TIMETABLE = 5;
	static final int HW_PREF_MENU_SUBJECTS = 6;
	static final int HW_PREF_MENU_HOURS = 7;
	static final int HW_PREF_MENU_HOLIDAYS = 8;
	static final int HW_PREF_MENU_BACKUP = 9;
	static final int HW_PREF_MENU_SETTINGS = 10;
	static final int HW_PREF_MENU_WHATSNEW = 11;
	static final int HW_PREF_MENU_HELP = 12;
	/**
	 * One preference key per slot. Each key holds that slot's current function code.
	 */
	static final String HW_PREF_MENU_BTN1 = "HW_PREF_MENU_BTN1";
	static final String HW_PREF_MENU_BTN2 = "HW_PREF_MENU_BTN2";
	static final String HW_PREF_MENU_BTN3 = "HW_PREF_MENU_BTN3";
	static final String HW_PREF_MENU_BTN4 = "HW_PREF_MENU_BTN4";
	static final String HW_PREF_MENU_BTN5 = "HW_PREF_MENU_BTN5";
	static final String HW_PREF_MENU_BTN6 = "HW_PREF_MENU_BTN6";
	static final String HW_PREF_MENU_BTN7 = "HW_PREF_MENU_BTN7";
	static final String HW_PREF_MENU_BTN8 = "HW_PREF_MENU_BTN8";
	static final String HW_PREF_MENU_BTN9 = "HW_PREF_MENU_BTN9";
	static final String HW_PREF_MENU_BTN10 = "HW_PREF_MENU_BTN10";
	static final String HW_PREF_MENU_BTN11 = "HW_PREF_MENU_BTN11";
	static final String HW_PREF_MENU_BTN12 = "HW_PREF_MENU_BTN12";

	/**
	 * Set to this activity in onCreate and used as the Intent and locale context.
	 */
	public Context myContext;
	private LinearLayout mainmenu;
  
	private DragDropMenuOption btn1;
	private DragDropMenuOption btn2;
	private DragDropMenuOption btn3;
	private DragDropMenuOption btn4;
	private DragDropMenuOption btn5;
	private DragDropMenuOption btn6;
	private DragDropMenuOption btn7;
	private DragDropMenuOption btn8;
	private DragDropMenuOption btn9;
	private DragDropMenuOption btn10;
	private DragDropMenuOption btn11;
	private DragDropMenuOption btn12;
  
	/**
	 * Must exist before any cell is built, because initDragDropMenuOption registers every cell
	 * with it as a drop target.
	 */
	private DragController mDragController;
	private DragLayer mDragLayer;
  
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Runs before super.onCreate and setContentView, so whatever it applies is in place before
		// the layout is inflated.
		HwUtl.setPrefTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainmenu);

		myContext = this;
		// Applied before the cells are built, so the getString calls in initDragDropMenuOption
		// return labels in the stored language.
		setLocale(myContext);
		mainmenu = (LinearLayout) findViewById(R.id.MainMenu);

		// Links controller and layer both ways: the layer holds the controller, and the controller
		// reports drag events to the layer as its listener.
		mDragController = new DragController(this);
		mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
		mDragLayer.setDragController(mDragController);
		mDragController.setDragListener(mDragLayer);

		// Slot n gets view ids n, cell id n, key BTNn and default function n. With no saved
		// preferences, for example, slot 3 shows the marks entry.
		btn1 = initDragDropMenuOption(R.id.btn1, R.id.img1, R.id.txt1, 1, HW_PREF_MENU_BTN1, HW_PREF_MENU_EDITHOMEWORK);
		btn2 = initDragDropMenuOption(R.id.btn2, R.id.img2, R.id.txt2, 2, HW_PREF_MENU_BTN2, HW_PREF_MENU_TEMPTIMETABLE);
		btn3 = initDragDropMenuOption(R.id.btn3, R.id.img3, R.id.txt3, 3, HW_PREF_MENU_BTN3, HW_PREF_MENU_MARKS);
		btn4 = initDragDropMenuOption(R.id.btn4, R.id.img4, R.id.txt4, 4, HW_PREF_MENU_BTN4, HW_PREF_MENU_URL);
		btn5 = initDragDropMenuOption(R.id.btn5, R.id.img5, R.id.txt5, 5, HW_PREF_MENU_BTN5, HW_PREF_MENU_TIMETABLE);
		btn6 = initDragDropMenuOption(R.id.btn6, R.id.img6, R.id.txt6, 6, HW_PREF_MENU_BTN6, HW_PREF_MENU_SUBJECTS);
		btn7 = initDragDropMenuOption(R.id.btn7, R.id.img7, R.id.txt7, 7, HW_PREF_MENU_BTN7, HW_PREF_MENU_HOURS);
		btn8 = initDragDropMenuOption(R.id.btn8, R.id.img8, R.id.txt8, 8, HW_PREF_MENU_BTN8, HW_PREF_MENU_HOLIDAYS);
		btn9 = initDragDropMenuOption(R.id.btn9, R.id.img9, R.id.txt9, 9, HW_PREF_MENU_BTN9, HW_PREF_MENU_BACKUP);
		btn10 = initDragDropMenuOption(R.id.btn10, R.id.img10, R.id.txt10, 10, HW_PREF_MENU_BTN10, HW_PREF_MENU_SETTINGS);
		btn11 = initDragDropMenuOption(R.id.btn11, R.id.img11, R.id.txt11, 11, HW_PREF_MENU_BTN11, HW_PREF_MENU_WHATSNEW);
		btn12 = initDragDropMenuOption(R.id.btn12, R.id.img12, R.id.txt12, 12, HW_PREF_MENU_BTN12, HW_PREF_MENU_HELP);
	}

	/**
	 * Finds the cell and its image and text views, then reads the cell's function from
	 * preferences, with pref_default used when the key is absent. It sets the icon and label,
	 * attaches this activity's three listeners and registers the cell as a drop target.
	 */
	private DragDropMenuOption initDragDropMenuOption(int id_cell, int id_img,
			int id_txt, int id_mnu, String str_pref, int pref_default)
	{
		DragDropMenuOption cell = (DragDropMenuOption) findViewById(id_cell);
		ImageView iv = (ImageView) findViewById(id_img);
		TextView tv = (TextView) findViewById(id_txt);
		cell.setViews(iv, tv);
		// The cell's view id becomes the slot number 1 to 12 instead of its layout id.
		cell.setId(id_mnu);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// If HW_PREF_MENU_BTN1 holds 8, slot 1 shows the holidays icon and a click opens
		// VakantieList.
		int iPrefFunc = prefs.getInt(str_pref, pref_default);
		cell.setFunc(iPrefFunc);
		cell.setPrefString(str_pref);

		// A stored value outside 1 to 12 matches no case, so the layout's own image and text stay.
		// onClick then does nothing for that cell either.
		switch (iPrefFunc)
		{
		case HW_PREF_MENU_EDITHOMEWORK:
			iv.setImageResource(R.drawable.huiswerknieuw);
			tv.setText(getString(R.string.huiswerk_menu_toevoegen));
			break;
		case HW_PREF_MENU_TEMPTIMETABLE:
			iv.setImageResource(R.drawable.roostertijdelijk);
			tv.setText(getString(R.string.rooster_menu_tijdelijk));
			break;
		case HW_PREF_MENU_MARKS:
			iv.setImageResource(R.drawable.cijfers);
			tv.setText(getString(R.string.cijferlist));
			break;
		case HW_PREF_MENU_URL:
			iv.setImageResource(R.drawable.internet);
			tv.setText(getString(R.string.schoolurl));
			break;
		case HW_PREF_MENU_TIMETABLE:
			iv.setImageResource(R.drawable.roosterwijzigen);
			tv.setText(getString(R.string.rooster_menu_wijzigen));
			break;
		case HW_PREF_MENU_SUBJECTS:
			// Only the icon and label depend on HuisWerkMain.isAppModeDocent(). onClick opens
			// Vakken for code 6 in both modes.
			if (HuisWerkMain.isAppModeDocent())
			{
				iv.setImageResource(R.drawable.klassen);
				tv.setText(getString(R.string.rooster_menu_klassen));
			} else {
				iv.setImageResource(R.drawable.vakken);
				tv.setText(getString(R.string.rooster_menu_vakken));
			}
			break;
		case HW_PREF_MENU_HOURS:
			iv.setImageResource(R.drawable.uren);
			tv.setText(getString(R.string.rooster_menu_uren));
			break;
		case HW_PREF_MENU_HOLIDAYS:
			iv.setImageResource(R.drawable.vakantie);
			tv.setText(getString(R.string.vakantie));
			break;
		case HW_PREF_MENU_BACKUP:
			iv.setImageResource(R.drawable.backup);
			tv.setText(getString(R.string.menubackup));
			break;
		case HW_PREF_MENU_SETTINGS:
			iv.setImageResource(R.drawable.settings);
			tv.setText(getString(R.string.instellingen));
			break;
		case HW_PREF_MENU_WHATSNEW:
			iv.setImageResource(R.drawable.whatsnew);
			tv.setText(getString(R.string.relnotes));
			break;
		case HW_PREF_MENU_HELP:
			iv.setImageResource(R.drawable.help);
			tv.setText(getString(R.string.help));
			break;
		}

		// onTouch returns false, so the same cell still gets its click and long-click callbacks.
		cell.setOnTouchListener(this);
		cell.setOnClickListener(this);
		cell.setOnLongClickListener(this);
		// Every cell is also a drop target, so a drag can end on any slot.
		mDragController.addDropTarget(cell);
		return cell;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Re-applies the stored language whenever the activity receives a new configuration.
		setLocale(myContext);
	}

	/**
	 * An empty or missing HW_PREF_LANGUAGE leaves the locale untouched. Otherwise the value
	 * becomes a language-only Locale, for example "nl", which is set as the JVM default and
	 * written into the resources' configuration.
	 */
	private void setLocale(Context ctxt)
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String strLocale = prefs.getString("HW_PREF_LANGUAGE", "");
		Configuration config = ctxt.getResources().getConfiguration();
		if (strLocale.length() > 0)
		{
			Locale locale = new Locale(strLocale);
			Locale.setDefault(locale);
			config.locale = locale;
			ctxt.getResources().updateConfiguration(config, ctxt.getResources().getDisplayMetrics());
		}
	}

	/**
	 * Cells are not re-read here, so preference changes show only when onCreate runs again.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Outside touch mode, such as keyboard navigation, it returns false and no drag starts.
	 */
	public boolean onLongClick(View v)
	{
		if (!v.isInTouchMode())
		{
			return false;
		}

		return startDrag(v);
	}

	public boolean startDrag(View v)
	{
		// The cast requires every long-clickable cell to implement DragSource. The cell is passed
		// as both the drag source and the drag info.
		DragSource dragSource = (DragSource) v;

		// We are starting a drag. Let the DragController handle it.
		mDragController.startDrag(v, dragSource, dragSource, DragController.DRAG_ACTION_COPY);

		// Returning true consumes the long click, so no click follows it.
		return true;
	}

	/**
	 * Dispatches on the cell's current function, not its slot. A slot whose stored code has
	 * changed therefore opens a different screen.
	 */
	public void onClick(View v)
	{
		DragDropMenuOption cell = (DragDropMenuOption) v;
		switch (cell.getFunc())
		{
		case HW_PREF_MENU_EDITHOMEWORK:
			startActivity(new Intent(myContext, EditHuiswerk.class));
			break;
		case HW_PREF_MENU_TEMPTIMETABLE:
			startActivity(new Intent(myContext, RoosterWijzigingen.class));
			break;
		case HW_PREF_MENU_MARKS:
			startActivity(new Intent(myContext, CijferList.class));
			break;
		case HW_PREF_MENU_URL:
			startActivity(new Intent(myContext, SchoolUrl.class));
			break;
		case HW_PREF_MENU_TIMETABLE:
			startActivity(new Intent(myContext, EditRoosterWeek.class));
			break;
		case HW_PREF_MENU_SUBJECTS:
			startActivity(new Intent(myContext, Vakken.class));
			break;
		case HW_PREF_MENU_HOURS:
			startActivity(new Intent(myContext, EditUren.class));
			break;
		case HW_PREF_MENU_HOLIDAYS:
			startActivity(new Intent(myContext, VakantieList.class));
			break;
		case HW_PREF_MENU_BACKUP:
			startActivity(new Intent(myContext, BackupRestore.class));
			break;
		case HW_PREF_MENU_SETTINGS:
			startActivity(new Intent(myContext, Instellingen.class));
			break;
		case HW_PREF_MENU_WHATSNEW:
			startActivity(new Intent(myContext, WhatsNew.class));
			break;
		case HW_PREF_MENU_HELP:
			startActivity(new Intent(myContext, Handleiding.class));
			break;
		}
	}

	/**
	 * ACTION_DOWN highlights the cell and UP or CANCEL restore it, while moves are ignored.
	 * Returning false lets the view's own click and long-press detection still run.
	 */
	public boolean onTouch(View v, MotionEvent event)
	{
		DragDropMenuOption cell = (DragDropMenuOption) v;
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			cell.setSelectedBackground();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			cell.setUnselectedBackground();
			break;
		}

		return false;
	}
}
