/*
 * Shows one timetable week as an editable grid, with a header row of day labels and one row per
 * lesson hour below it. FillRooster is called from onResume and from every week change or edit. It
 * rebuilds the shared roosterData array from the database one column at a time, then sets a fresh
 * RoosterAdapter, which maps each grid position back into that array. Tapping a cell opens
 * EditRoosterUur for that week, day and hour. Long-press copy, paste and delete go through
 * copyRoosterid, and swipes or arrow buttons move iWeek within the bounds of the timetable type.
 * Each database change is followed by a refresh of the widgets and silent alarms.
 */
package alsavia.huiswerk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.Locale;

import alsavia.huiswerk.HuiswerkDatabase.LesUurCursor;
import alsavia.huiswerk.HuiswerkDatabase.RoosterCursor;
import alsavia.huiswerk.HuiswerkDatabase.RoosterCursorId;
import alsavia.huiswerk.HuiswerkDatabase.VakInfoCursor;

/**
 * Also the GridView's touch listener, so that horizontal swipes on the grid change the week.
 */
public class EditRoosterWeek extends Activity implements OnTouchListener
{
	/**
	 * Cursor for the day being loaded in FillRooster; it is reopened and closed once per column.
	 */
	private HuiswerkDatabase.RoosterCursorNu nuCursor = null;
	private HuiswerkDatabase db;
	private int mCurDate = 0;
	GridView mGrid;
	/**
	 * Indexed as [column][hour - 1], with 20 hour slots per column, although getCount only exposes
	 * the first iPrefNumHours rows.
	 */
	VakLokaal[][] roosterData;

	/**
	 * These defaults match the fallback values passed to prefs.getInt in onCreate.
	 */
	private int iPrefNumHours = 10;
	private int iPrefTimetableType = 0;
	private int iPrefNumDaysRotating = 8;
	private int iPrefNumDaysInWeek = 5;
	/**
	 * Holds a Calendar day constant, where SUNDAY is 1 and SATURDAY is 7. FillRooster adds it
	 * directly to the week offset to form a day key.
	 */
	private int iFirstSchoolDayOfWeek = Calendar.MONDAY;

	/**
	 * 1-based week within a multi-week timetable. Day keys are (iWeek - 1) * 7 + day, so week 2
	 * shifts every key by 7.
	 */
	private int iWeek = 1;
	/**
	 * Grid column count: the rotating day count for type 2, otherwise the number of school days
	 * per week.
	 */
	private int iNumColumns = 0;
	/**
	 * Row id of the copied lesson; 0 means nothing is copied and hides the Paste menu entry.
	 */
	private long copyRoosterid = 0; 
	private RelativeLayout rlHeader;
	private TextView roosterDatum;
	private ImageButton lblVooruit;
	private ImageButton lblAchteruit;
	/**
	 * X position of the last ACTION_DOWN, compared with the ACTION_UP position to detect a swipe.
	 */
	private float downXValue;
	public boolean mShowButtons = false;

	/**
	 * Static so the listeners and adapter can reach the activity; it is reassigned on each
	 * onCreate.
	 */
	private static Context myContext;
    
	private static LinearLayout llShowHide;
    private static LinearLayout llBottom;
    private static ImageButton ibShowHide;
    private static ImageButton lblOpruimen;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	// The theme is applied before super.onCreate and setContentView, so the inflated views
    	// pick it up.
    	HwUtl.setPrefTheme(this);
    	super.onCreate(savedInstanceState);

        setContentView(R.layout.editroosterweek);
        myContext = this;
        setLocale(myContext);

        this.setTitle(getString(R.string.roosterwijzigen));

        ibShowHide = (ImageButton) findViewById(R.id.ibShowHide);
        llBottom = (LinearLayout) findViewById(R.id.llBottom);
        llShowHide = (LinearLayout) findViewById(R.id.llShowHide);
        lblOpruimen = (ImageButton) findViewById(R.id.lblOpruimen);
        lblOpruimen.setOnClickListener(lblOpruimenOnClick);
        ibShowHide.setOnClickListener(ibShowHideOnClick);
   
		// Get the app's shared preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Get the custom preference
		iPrefNumHours = prefs.getInt("HW_PREF_NUMHOURS", 10);
		iPrefTimetableType = prefs.getInt("HW_PREF_TIMETABLETYPE", 0);
		iPrefNumDaysRotating = prefs.getInt("HW_PREF_NUMDAYSROTATING", 8);
		iPrefNumDaysInWeek = prefs.getInt("HW_PREF_NUMDAYS", 5);
		// timetable type 2 is a rotating schedule of numbered days
		if (iPrefTimetableType == 2) {	iFirstSchoolDayOfWeek = Calendar.SUNDAY; }
		else {
			iFirstSchoolDayOfWeek = prefs.getInt("HW_PREF_FSDOW", Calendar.MONDAY);
		}
		
		if (iPrefTimetableType == 2) { iNumColumns = iPrefNumDaysRotating; } 
		else { iNumColumns = iPrefNumDaysInWeek; }

        rlHeader = (RelativeLayout) findViewById(R.id.rlHeader);
    	roosterDatum = (TextView) findViewById(R.id.roosterdatum);
		lblVooruit = (ImageButton) findViewById(R.id.lblVooruit);
		lblAchteruit = (ImageButton) findViewById(R.id.lblAchteruit);
		lblVooruit.setOnClickListener(lblVooruitOnClick);
		lblAchteruit.setOnClickListener(lblAchteruitOnClick);

        // database
        db = new HuiswerkDatabase(this);
        
        // initialiseer dag, uur
        int[] dimensions = { iNumColumns, 20};
        // Allocates a rectangular [iNumColumns][20] array; for example, 5 columns give 5 rows of
        // 20 VakLokaal slots, all null until FillRooster fills them.
        roosterData = (VakLokaal[][]) Array.newInstance(VakLokaal.class, dimensions);
        
        // Get the GridView resource
        mGrid = (GridView) findViewById(R.id.rGrid);
        mGrid.setNumColumns(iNumColumns);
        // Swipes are detected through onTouch below, while item clicks still go through the
        // listener that follows.
        mGrid.setOnTouchListener(this);
        
    	mGrid.setOnItemClickListener(new OnItemClickListener() 
    	{
    	    @Override
    	    public void onItemClick(AdapterView parent, View v, int position, long id) 
    	    {
    	    	// Positions below iNumColumns are the header row and are ignored. For example,
    	    	// with 5 columns, position 12 gives idag 12 % 5 = 2 and iuur 12 / 5 - 1 = 1, which
    	    	// is the third column's second hour.
    	    	if (position >= iNumColumns)
    	    	{
        			int idag = position % iNumColumns;
        			int iuur = position / iNumColumns - 1;
        			VakLokaal item = roosterData[idag][iuur];
        			
    	            Intent i = new Intent(EditRoosterWeek.this, EditRoosterUur.class);  
                    Bundle b = new Bundle();
                    b.putInt("_week", iWeek);
                    // dow is the Calendar weekday or the rotating day number, and uur is 1-based,
                    // as FillRooster stored them.
                    b.putInt("_dag", item.dow);
                    b.putInt("_uur", item.uur);
                    if (iPrefTimetableType == 2) { b.putInt("_rotating", 1); }
                    else { b.putInt("_rotating", 0); }                    
                    i.putExtras(b);  
                    startActivity(i);      	
                }
    	    }
    	});
        // Enables the long-press menu built in onCreateContextMenu for grid cells.
        registerForContextMenu(mGrid);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	// reapply the preferred language
    	super.onConfigurationChanged(newConfig);
        // The configuration change may have restored the system locale, so the language preference
        // is applied again.
        setLocale(myContext);
    }

    private void setLocale(Context ctxt) {
        // Get the app's shared preferences
      	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
      	// Get the custom preference
      	String strLocale = prefs.getString("HW_PREF_LANGUAGE", "");
      	Configuration config = ctxt.getResources().getConfiguration(); 

		// Set new locale
	    if (strLocale.length() > 0) {
			Locale locale = new Locale(strLocale);
			// Locale.setDefault changes the default for the whole process, not only for this
			// activity.
			Locale.setDefault(locale);
			config.locale = locale;
			ctxt.getResources().updateConfiguration(config, ctxt.getResources().getDisplayMetrics());
		}
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) 
    {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	RoosterAdapter adapter = (RoosterAdapter) mGrid.getAdapter();
    	// getItem returns null for header positions, so long-pressing a day label adds no entries.
    	VakLokaal item = (VakLokaal) adapter.getItem(info.position);
    	if (item != null)
    	{
    		if (item.les)
    		{menu.add(0, info.position, 0, getString(R.string.kopieren)); }
    		if (copyRoosterid > 0) 
        	{menu.add(0, info.position, 1, getString(R.string.plakken)); }
    		if (item.les) 
    		{menu.add(0, info.position, 2, getString(R.string.verwijderen)); }
    	}
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
    	boolean result = true;
    	
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	// Dispatch is by menu order, not item id, because the id holds the cell position.
    	if (item.getOrder() == 0)
    	{
    		function1(info.position);
    	}
    	else if (item.getOrder() == 1)
    	{
    		function2(info.position);
    	}
    	else if (item.getOrder() == 2)
    	{
    		function3(info.position);
    	}
    	else
    	{
    	    result = false;
    	}
        return result;
    }
 
    // copy
    public void function1(int id)
    {
	    RoosterAdapter adapter = (RoosterAdapter) mGrid.getAdapter();
	    VakLokaal item = (VakLokaal) adapter.getItem(id);
	    if (item != null)
	    {
	    	if (item.les == true)
	    	{
	        	copyRoosterid = item.roosterid;
	    	}
	    }
    }
    
    // paste
    public void function2(int id)
    {
	    RoosterAdapter adapter = (RoosterAdapter) mGrid.getAdapter();
	    VakLokaal item = (VakLokaal) adapter.getItem(id);
	    if (item != null)
	    {
	    	if (copyRoosterid > 0)
	    	{
    			// The source row is fetched again because it may have been deleted since it was
    			// copied.
    			RoosterCursorId rcCopy = db.getRoosterId(copyRoosterid); // get roosterinfo from copyid
    			if (rcCopy.getCount() > 0)  // only if roosterid exists
    			{
    	            // Builds the same day key FillRooster uses; for example, week 2 Monday
    	            // (Calendar 2) becomes 2 + 7 = 9.
    	            long lPasteDag = item.dow + (iWeek - 1) * 7;
    	            long lPasteUur = item.uur;
    				RoosterCursor rcPaste = db.getRooster(lPasteDag, lPasteUur);	// gebruik bestaande uur item?
    				// If the target slot already has a row, that row keeps its id, begin and end
    				// times. Only subject, room, teacher, email and phone are taken from the copy.
    				if (rcPaste.getCount() > 0)
    				{
    					db.editRooster(rcPaste.getColRoosterId(), lPasteDag, lPasteUur, rcPaste.getColBegin(), 
    	    	    			rcPaste.getColEinde(), rcCopy.getColVakId(), rcCopy.getColLokaal(), 0, 
    	    	    			rcCopy.getColLeraar(), rcCopy.getColEmail(), rcCopy.getColPhone());
    				}
    				else
    				{
    					// A new row gets its default begin and end from the lesson-hour table for
    					// this hour.
    					LesUurCursor uC = db.getLesUur(lPasteUur); // roosteruur bestaat niet, create 
    					long lBegin = uC.getColStart();
    					long lEinde = uC.getColStop();
    					uC.close();
    					// When the copy comes from the same hour number, its own begin and end
    					// times override the defaults, so custom times carry over.
    					if (rcCopy.getColUur() == item.uur)
    					{
    						if (rcCopy.getColBegin() != lBegin){ lBegin = rcCopy.getColBegin(); }
    						if (rcCopy.getColEinde() != lEinde){ lEinde = rcCopy.getColEinde(); }
    					}
    					db.addRooster(lPasteDag, lPasteUur, lBegin, lEinde, rcCopy.getColVakId(), rcCopy.getColLokaal(), 
    		    			    	0, rcCopy.getColLeraar(), rcCopy.getColEmail(), rcCopy.getColPhone());
    				}
    				rcPaste.close();
    				// Reloads the grid, then pushes the change to the widgets and silent alarms,
    				// which read the same timetable.
    				FillRooster();
    				HuisWerkMain.UpdateWidgets(HuisWerkMain.AppContext);
    				HuisWerkMain.UpdateSilentAlarms(myContext);
    			}
    			rcCopy.close();
	    	} 
	    }
    }

    // delete
    public void function3(int id)
    {
		RoosterAdapter adapter = (RoosterAdapter) mGrid.getAdapter();
	    VakLokaal item = (VakLokaal) adapter.getItem(id);
	    if (item != null)
	    {
	        // Same day key as paste: day plus (week - 1) * 7.
	        long lDag = item.dow + (iWeek - 1) * 7;
		    RoosterCursor rC = db.getRooster(lDag, item.uur);
		    if (rC.getCount() > 0)
	        {
		    	// Clears the clipboard if the copied row is the one being deleted, so Paste stops
		    	// being offered for it.
		    	if (rC.getColRoosterId() == copyRoosterid) { copyRoosterid = 0; }
		    	db.deleteRooster(rC.getColRoosterId());
		    	FillRooster();
	        }
		    rC.close();	
			// Widgets and alarms are refreshed even when the slot had no row.
			HuisWerkMain.UpdateWidgets(HuisWerkMain.AppContext);
			HuisWerkMain.UpdateSilentAlarms(myContext);
	    }
    }
    
    /**
     * Rebuilds the header and roosterData for the current iWeek and then replaces the adapter. The
     * header is hidden first and shown again only for the multi-week types.
     */
    private void FillRooster()
    {
    	rlHeader.setVisibility(View.GONE);
        // timetable types 1, 3, 4 and 5 span 2, 3, 4 and 10 weeks
        if ((iPrefTimetableType == 1) ||
        		(iPrefTimetableType == 3)  ||
        		(iPrefTimetableType == 4)  ||
        		(iPrefTimetableType == 5))
        { 
        	String strTitle = getString(R.string.week);	
         	strTitle += String.format(" %d", iWeek);	
         	roosterDatum.setText(strTitle);
         	roosterDatum.setVisibility(View.VISIBLE); 
        }
        else
        {
        	roosterDatum.setVisibility(View.GONE); 
        }
        
        // Per multi-week type, the forward arrow is hidden on the last week and the back arrow on
        // the first; middle weeks show both.
        if (iPrefTimetableType == 1)
        {
            rlHeader.setVisibility(View.VISIBLE);
            if (iWeek == 1) { lblVooruit.setVisibility(View.VISIBLE); lblAchteruit.setVisibility(View.INVISIBLE);}
            if (iWeek == 2) { lblVooruit.setVisibility(View.INVISIBLE); lblAchteruit.setVisibility(View.VISIBLE);}
        }
        if (iPrefTimetableType == 3)
        {
            rlHeader.setVisibility(View.VISIBLE);
            if (iWeek == 1) { lblVooruit.setVisibility(View.VISIBLE); lblAchteruit.setVisibility(View.INVISIBLE);}
            if (iWeek == 2) { lblVooruit.setVisibility(View.VISIBLE); lblAchteruit.setVisibility(View.VISIBLE);}
            if (iWeek == 3) { lblVooruit.setVisibility(View.INVISIBLE); lblAchteruit.setVisibility(View.VISIBLE);}
        }
        if (iPrefTimetableType == 4)
        {
            rlHeader.setVisibility(View.VISIBLE);
            if (iWeek == 1) { lblVooruit.setVisibility(View.VISIBLE); lblAchteruit.setVisibility(View.INVISIBLE);}
            if (iWeek >  1 && iWeek < 4) { lblVooruit.setVisibility(View.VISIBLE); lblAchteruit.setVisibility(View.VISIBLE);}
            if (iWeek == 4) { lblVooruit.setVisibility(View.INVISIBLE); lblAchteruit.setVisibility(View.VISIBLE);}
        }
        if (iPrefTimetableType == 5)
        {
            rlHeader.setVisibility(View.VISIBLE);
            if (iWeek == 1) { lblVooruit.setVisibility(View.VISIBLE); lblAchteruit.setVisibility(View.INVISIBLE);}
            if (iWeek >  1 && iWeek < 10) { lblVooruit.setVisibility(View.VISIBLE); lblAchteruit.setVisibility(View.VISIBLE);}
            if (iWeek == 10) { lblVooruit.setVisibility(View.INVISIBLE); lblAchteruit.setVisibility(View.VISIBLE);}
        }
    			    	
    	int idaynr;
    	if (iPrefTimetableType == 2) { idaynr = Calendar.SUNDAY; }
    	else { idaynr = iFirstSchoolDayOfWeek; }

    	for (int iColumn = 0; iColumn < iNumColumns; iColumn++)  
    	{
    		for (int iuur = 0; iuur < 20; iuur++)
        	{
        		// Each slot starts as an empty black cell carrying its day and 1-based hour, so
        		// cells without a lesson can still show their hour and be pasted into.
        		roosterData[iColumn][iuur] = new VakLokaal(false, idaynr, iuur+1, 0, 0, "", "", 0, Color.BLACK, 0);
        	}  
    		// Loads the lessons for this column's day key. Rows from the cursor mark their slot as
    		// a lesson, initially white.
    		nuCursor = db.getRoosterNu((iWeek - 1) * 7 + idaynr);
        	while(!nuCursor.isAfterLast()) 
            { 
            	int iUur = nuCursor.getColUur();
            	// getColUur is 1-based, while the array index is 0-based.
            	roosterData[iColumn][iUur-1].les = true;
                roosterData[iColumn][iUur-1].kleur = Color.WHITE;
            	roosterData[iColumn][iUur-1].uur = iUur;
            	roosterData[iColumn][iUur-1].begin = nuCursor.getColBegin();
            	roosterData[iColumn][iUur-1].einde = nuCursor.getColEinde();
            	roosterData[iColumn][iUur-1].vak = nuCursor.getColVakKort();
               	roosterData[iColumn][iUur-1].vakid = (int) nuCursor.getColVakId();
            	roosterData[iColumn][iUur-1].lok = nuCursor.getColLokaal();
            	roosterData[iColumn][iUur-1].roosterid = nuCursor.getColRoosterId();
		    	nuCursor.moveToNext();
            }
        	nuCursor.close();
    
        	// Second pass: any slot with a subject id takes the subject's colour when that subject
        	// is found; otherwise it stays white.
        	for (int iuur = 0; iuur < 20; iuur++)
        	{
        		if (roosterData[iColumn][iuur].vakid > 0)
        		{
		    		VakInfoCursor viC = db.getVakInfo(roosterData[iColumn][iuur].vakid);
		    		if (viC.getCount() > 0) 
		    		{
		    			roosterData[iColumn][iuur].kleur = viC.getColKleur();
		    		}
		    		viC.close();
        		}
        	}
    		if (iPrefTimetableType == 2) { idaynr++; }
	    	else
	    	{
	    		// Weekday columns wrap from Saturday to Sunday; for example, a Thursday start with
	    		// 5 columns gives Thu, Fri, Sat, Sun, Mon.
	    		if (idaynr == Calendar.SATURDAY) {idaynr = Calendar.SUNDAY;} else {idaynr++;}
	    	}
        }
    	
        // A new adapter makes the GridView redraw every cell from the refreshed roosterData.
        mGrid.setAdapter(new RoosterAdapter(this, mCurDate));
    }
    
    /**
     * One grid cell: the les flag, day, 1-based hour, times, subject short name, room, subject id,
     * background colour and timetable row id.
     */
    private class VakLokaal
    {
    	public boolean les;
    	public int dow;
    	public int uur;
    	public int begin;
    	public int einde;
    	public String vak;
    	public String lok;
    	public int vakid;
    	public int kleur;
    	public long roosterid;
    	
    	VakLokaal(boolean les, int dow, int uur, int begin, int einde, String vak, String lok, int vakid, int kleur, long roosterid)
    	{
    		this.les = les;
    		this.dow = dow;
    		this.uur = uur;
    		this.begin = begin;
    		this.einde = einde;
    		this.vak = vak;
    		this.lok = lok;
    		this.vakid = vakid;
    		this.kleur = kleur;
    		this.roosterid = roosterid;
    	}
    }
    
    /**
     * Lays out positions row by row: the first iNumColumns are day headers and each later row is
     * one lesson hour across all columns.
     */
    public class RoosterAdapter extends BaseAdapter 
    {
    	private static final int TYPE_KOP = 0;
        private static final int TYPE_CEL = 1;
        private static final int TYPE_CEL_LEEG = 2;
        
        /**
         * Three view types (header, lesson cell, empty cell), so the count is the highest type
         * plus one.
         */
        private static final int TYPE_MAX_COUNT = TYPE_CEL_LEEG + 1;
        private LayoutInflater mInflater;
        
        public RoosterAdapter(Context context, int today)
        {
            mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getViewTypeCount() 
        {
            return TYPE_MAX_COUNT;
        }

        @Override
        public int getItemViewType(int position) 
        {
        	int type;
        	
            if (position < iNumColumns)
            {
            	type = TYPE_KOP;
            }
            else
            {
            	VakLokaal item = (VakLokaal) getItem(position);
            	// Empty slots use a separate layout that shows only the hour label.
            	type = item.les == true ? TYPE_CEL : TYPE_CEL_LEEG;
            }
           return type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            // Each case inflates a fresh layout rather than reusing convertView.
            View v = convertView;
            int type = getItemViewType(position);
            switch (type) 
            {
                case TYPE_KOP:
	                v = mInflater.inflate(R.layout.editroosterweekkop, null);
	    
	    			TextView tvDag = (TextView) v.findViewById(R.id.dag);

	    			if (iPrefTimetableType == 2)
	    	    	{
	    				// Rotating timetables label columns with the day number; other types use
	    				// the short weekday name of the column's Calendar day.
	    				if (tvDag != null) { tvDag.setText(String.format("%d", roosterData[position][0].dow)); }
	    	    	}
	    			else
	    			{
	    				if (tvDag != null) { tvDag.setText(HwUtl.GetShortWeekDay(myContext, roosterData[position][0].dow)); }
	    			}
	                break;
                case TYPE_CEL:
                	v = mInflater.inflate(R.layout.editroosterweekcel, null);
                	final VakLokaal item = (VakLokaal) getItem(position);

                	LinearLayout cel = (LinearLayout) v.findViewById(R.id.rlcel);
                	TextView tvBegin = (TextView) v.findViewById(R.id.begin);
                	TextView tvEinde = (TextView) v.findViewById(R.id.einde);
                    TextView tvVak = (TextView) v.findViewById(R.id.vak);
                    TextView tvLokaal = (TextView) v.findViewById(R.id.lokaal);
                    
                    if (cel != null) 
            		{
    	            	// The cell background fades from the subject colour to a derived end
    	            	// colour, and the text colour is picked from the same base colour.
    	            	int [] iColors = {item.kleur, HwUtl.getGradientEndColor(item.kleur)};
    	            	GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, iColors);
    	            	cel.setBackgroundDrawable(shape); 
            		}
                    
                    if (tvVak != null) 
            		{ 
            			tvVak.setText(item.vak); 
            			tvVak.setTextColor(HwUtl.getTextColor(item.kleur)); 
            		}
                    
                    if (tvLokaal != null) 
            		{ 
            			tvLokaal.setText(item.lok); 
            			tvLokaal.setTextColor(HwUtl.getTextColor(item.kleur)); 
            		}

                    if (item.les)
                    {
    	                if (tvBegin != null) 
    	        		{ 
    	        			tvBegin.setText(HwUtl.Time2String(item.begin)); 
    	        			tvBegin.setTextColor(HwUtl.getTextColor(item.kleur)); 
    	        		}
    	                if (tvEinde != null) 
    	        		{ 
    	        			tvEinde.setText(HwUtl.Time2String(item.einde)); 
    	        			tvEinde.setTextColor(HwUtl.getTextColor(item.kleur)); 
    	        		}
                    }
                    else
                    {
    	                if (tvBegin != null) { tvBegin.setText(""); }
    	                if (tvEinde != null) { tvEinde.setText(""); }
                    }
                    break;
                case TYPE_CEL_LEEG:
                	v = mInflater.inflate(R.layout.editroosterweekcelleeg, null);
                	final VakLokaal vakItemLeeg = (VakLokaal) getItem(position);

                   	TextView tvLesuur = (TextView) v.findViewById(R.id.lesuur);
                   	// Empty cells show only their lesson hour number.
                   	tvLesuur.setText(HwUtl.formatLesuurString(vakItemLeeg.uur, false));
                   	break;
            }

            return v;
        }
        
        @Override
        public int getCount() 
        {
        	// One header row plus iPrefNumHours lesson rows; for example, 5 columns and 10 hours
        	// give 5 * 11 = 55 positions.
        	return iNumColumns * (iPrefNumHours + 1); 
        }

        @Override
        public Object getItem(int position) 
        {
        	if (position < iNumColumns)
        	{
            	return null;
        	}
        	else
        	{
	        	// Same position-to-slot mapping as the click listener; position 7 with 5 columns
	        	// is column 2, hour index 0.
	        	int idag = position % iNumColumns;
	        	int iuur = position / iNumColumns - 1;
	        	
	        	return roosterData[idag][iuur];
        	}
        }

        @Override
        public long getItemId(int position) 
        {
            return position;
        }
    }
 
    @Override
    public void onResume() 
    {
    	// Reloading on resume makes edits saved in EditRoosterUur visible after returning.
    	FillRooster();
        super.onResume();
    }

    @Override
    public void onPause() 
    {
        super.onPause();
    }

    @Override
    public void onDestroy() 
    {
    	// The database helper opened in onCreate is closed here.
    	db.close();
        super.onDestroy();
    }
    
    @Override
	public void onSaveInstanceState(Bundle icicle) 
    {
        super.onSaveInstanceState(icicle);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) 
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN :
            	downXValue = event.getX();
            	break;
            case MotionEvent.ACTION_UP :
                final float currentX = event.getX();
                final float currentY = event.getY();
                final long actionTime = event.getEventTime();
                // A horizontal move of more than 100 pixels counts as a swipe: moving right goes
                // to the previous week, moving left to the next. Vertical movement is not checked.
                if (downXValue < currentX && currentX - downXValue > 100)
                {
                	PreviousWeek();
                }
                else if (downXValue > currentX && downXValue - currentX > 100)
                {
                	NextWeek();
                }
                break;
            default: 
            	break;
        }
    	// Returning false leaves the event to the GridView, so clicks, scrolling and long presses
    	// keep working.
    	return false;
    }

    public void NextWeek()
    {
    	// Single-week (0) and rotating (2) timetables never move. The others stop at their last
    	// week: 2, 3, 4 or 10.
    	switch (iPrefTimetableType)
    	{
    	case 0: // one week
    		return;
    	case 2: // rotating
    		return;
    	case 1: // 2 weeks
    		if (iWeek == 2) { return; }
    		break;
    	case 3: // 3 weeks
    		if (iWeek == 3) { return; }
    		break;
    	case 4: // 4 weeks
    		if (iWeek == 4) { return; }
    		break;
    	case 5: // 10 weeks
    		if (iWeek == 10) { return; }
    		break;
    	}
    	iWeek++;
    	FillRooster();
  		Animation animation = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
        mGrid.startAnimation(animation);
    }
    public void PreviousWeek()
    {
		// Week 1 is the lower bound for every timetable type.
		if (iWeek > 1)
		{
			iWeek--;
	    	FillRooster();
	  		Animation animation = AnimationUtils.loadAnimation(this, R.anim.left_to_right);
	        mGrid.startAnimation(animation);
    	}
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
    {
		boolean supRetVal = super.onCreateOptionsMenu(menu);
		// Item id 0 is matched in onOptionsItemSelected to start the clear-timetable dialog.
		menu.add(0, 0, 0, getString(R.string.wisrooster)).setIcon(R.drawable.opruimen);
		return supRetVal;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean bID = false;
		switch (item.getItemId()) 
		{
		case 0:
			WisRooster();
			bID = true;
			break;
		}
		return bID;
	}

	private void WisRooster()
	{
	    // A single listener serves both dialog buttons; only the positive button changes data.
	    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
	    {
	        @Override
	        public void onClick(DialogInterface dialog, int which) 
	        {
	            switch (which)
	            {
	                case DialogInterface.BUTTON_POSITIVE:
	                   // Yes button clicked
	            		db.deleteRooster(); 
	            		FillRooster();
	            		HuisWerkMain.UpdateWidgets(myContext);
	            		HuisWerkMain.UpdateSilentAlarms(myContext);
	                    break;

	                case DialogInterface.BUTTON_NEGATIVE:
	                    //No button clicked
	                    break;
	            }
	        }
	    };

	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(getString(R.string.wisrooster)).setPositiveButton(getString(R.string.ja), dialogClickListener)
	        .setNegativeButton(getString(R.string.nee), dialogClickListener).show();
	}
	
    private final OnClickListener ibShowHideOnClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	// mShowButtons tracks whether the bottom button bar is open, and each tap toggles it.
        	if (mShowButtons) {
        		mShowButtons = false;
        		// Create the animation
    	        Animation animation2 = AnimationUtils.loadAnimation(myContext, R.anim.buttons_down);
    	        animation2.setAnimationListener(new AnimationListener() {
    	            @Override
    	            public void onAnimationEnd(Animation animation) {
    	            	// On hiding, the bar is removed only after the slide-down animation ends,
    	            	// so the bar stays visible during it.
    	            	llBottom.setVisibility(View.GONE);
    	            	ibShowHide.setImageResource(R.drawable.up);
    	            }
    	            @Override
    	            public void onAnimationRepeat(Animation animation) {}
    	            @Override
    	            public void onAnimationStart(Animation animation) {}
    	        });
    	        llShowHide.startAnimation(animation2);
        	}
        	else {
        		mShowButtons = true;
        		// Create the animation
    	        Animation animation2 = AnimationUtils.loadAnimation(myContext, R.anim.buttons_up);
    	        animation2.setAnimationListener(new AnimationListener() {
    	            @Override
    	            public void onAnimationEnd(Animation animation) {
    	            	ibShowHide.setImageResource(R.drawable.down);
    	            }
    	            @Override
    	            public void onAnimationRepeat(Animation animation) {}
    	            @Override
    	            public void onAnimationStart(Animation animation) {
    	            	// On showing, the bar is made visible as the slide-up starts, so it is
    	            	// visible while it animates in.
    	            	llBottom.setVisibility(View.VISIBLE);
    	            }
    	        });
    	        llShowHide.startAnimation(animation2);
           }
        	}
         };

    /**
     * The clear button in the bottom bar opens the same confirmation dialog as the options menu.
     */
    private final OnClickListener lblOpruimenOnClick = new OnClickListener() 
    { @Override
    	public void onClick(View v) 
    	{ WisRooster(); }
    };

    /**
     * The arrow buttons share NextWeek and PreviousWeek with the swipe gestures, so the same week
     * bounds apply.
     */
    private final OnClickListener lblVooruitOnClick = new OnClickListener() 
    { @Override
    	public void onClick(View v) 
    	{ NextWeek(); }
    };

    private final OnClickListener lblAchteruitOnClick = new OnClickListener() 
	{ @Override
		public void onClick(View v) 
		{ PreviousWeek(); }
    };
}
