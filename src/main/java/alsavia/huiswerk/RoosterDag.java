/*
 * Shows one school day's timetable as a vertical list of coloured lesson rows, each row's height
 * scaled to its duration, and lets the user move between days and act on a lesson. Each navigation
 * path (arrow buttons, horizontal swipe, date button) changes calRoosterDag, stores it in the
 * parent HuisWerkMain, then calls FillRooster followed by ToonRooster. FillRooster rebuilds the
 * 20-slot roosterData array from the regular schedule, one-off schedule changes, homework and
 * subject info. ToonRooster turns that array into row views plus spacer rows for gaps. Tapping a
 * row opens a context menu whose item id is the slot index and whose order selects one of
 * function0 to function4. Dates are integers year*10000 + zero-based month*100 + day, and times
 * are HHMM integers.
 */
package alsavia.huiswerk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Hosted inside a parent activity that must be a HuisWerkMain, since onResume, FirstDay, NextDay
 * and PreviousDay cast MainContext to it. The class also acts as the touch listener for the day
 * list, the scroll view and every lesson row.
 */
public class RoosterDag extends Activity implements View.OnTouchListener {

	/**
	 * One timetable slot for the shown day. FillRooster creates 20 of these with defaults and then
	 * overwrites the slots that have a lesson.
	 */
	private class LesUur {
		/**
		 * True only when the regular schedule or a schedule change supplies a lesson for this
		 * slot; ToonRooster draws a row only for such slots.
		 */
		public boolean	les;
		/**
		 * True when the slot's data comes from a one-off schedule change, which makes function2
		 * edit that change by temproosterid instead of creating a new one.
		 */
		public boolean	tmp;
		public boolean	vakantie;
		/**
		 * One-based lesson hour, so slot index i holds hour i + 1.
		 */
		public int		uur;
		/**
		 * begin and einde are HHMM times, for example 845 for 8:45; 0 means unknown.
		 */
		public int		begin;
		public int		einde;
		public String	vakkort;
		public String	vaklang;
		public String	lok;
		public int 		vakid;
		/**
		 * Date integer of the shown day in the year*10000 + zero-based month*100 + day form; it is
		 * used to look up homework and schedule changes.
		 */
		public int		datum;
		/**
		 * Id of the first unfinished homework found for this subject on this date, or 0; function0
		 * edits it when non-zero and otherwise starts new homework for vakid and datum.
		 */
		public int		hwid;
		/**
		 * Starts true and turns false as soon as any homework for the slot is unfinished, which
		 * shows the homework icon.
		 */
		public boolean	klaar;
		public boolean	toets;
		public int		temproosterid;
		/**
		 * Background colour; starts dark grey, becomes white or light grey when a lesson is found,
		 * and is replaced by the subject's own colour when subject info exists.
		 */
		public int		kleur;
		public String	leraar;
		public String	telefoon;
		public String	email;
		public boolean	foto;
		public int		dag;
		/**
		 * Calendar.DAY_OF_WEEK value, while month is one-based and only used for display.
		 */
		public int 		dow;
		public int		month;
		/**
		 * Set when the schedule change for this slot has day value -99, which marks a cancelled
		 * lesson.
		 */
		public boolean 	uitval;
		
		LesUur(boolean _les, boolean _tmp, boolean _vakantie, int _uur, int _begin, int _einde,
				String _vakkort, String _vaklang, String _lok, 
				int _vakid, int _datum, int _hwid, 
				boolean _klaar, boolean _toets,
				int _temproosterid,
				int _kleur, String _leraar, String _telefoon, String _email,
				boolean _hasfoto,
				int _dag, int _dow, int _month, boolean _uitval
				){
			les = _les;
			tmp = _tmp;
			vakantie = _vakantie;
			uur = _uur;
			begin = _begin;
			einde = _einde;
			vakkort = _vakkort;
			vaklang = _vaklang;
			lok = _lok;
			vakid = _vakid;
			datum = _datum;
			hwid = _hwid;
			klaar = _klaar;
			toets = _toets;	
			temproosterid = _temproosterid;
			kleur = _kleur;
			leraar = _leraar;
			telefoon = _telefoon;
			email = _email;
			foto = _hasfoto;
			dag = _dag;
			dow = _dow;
			month = _month;
			uitval = _uitval;
		}
	}
	
	/**
	 * Duration in minutes of the shortest lesson among the shown hours, recomputed by
	 * ZoekKortsteLes; 9999 means none was found. Row heights are expressed as multiples of it.
	 */
	private static int iKortsteLes = 0;
	private static float fMinimumCelHeight = 50; // cell height (dp) of the shortest lesson
	/**
	 * The parent activity that hosts this one. It is static and shared, so any code reading it
	 * sees the value set by the latest onCreate.
	 */
	public static Context MainContext = null;
	private static LinearLayout mDagData = null;
    private static LinearLayout mMain = null;
    private static ScrollView mScrollData = null;
    /**
     * Today's date integer and HHMM time as of the last onResume, used to highlight the date
     * button and the lesson running now.
     */
    private static int mCurDate = 0;
    private static int mCurTime = 0;
    
	/**
	 * Number of lesson hours to show, read in onResume. It stays 0 until then, so a build started
	 * from onCreate shows no rows until onResume rebuilds the day.
	 */
	private int iPrefNumHours = 0;
	/**
	 * X coordinate of the last ACTION_DOWN, compared on ACTION_UP to detect a swipe.
	 */
	private float downXValue = 0; // Register where a screen touch takes place
	
	private Button 			roosterDatum;
	private ImageButton 	lblVooruit;
	private ImageButton 	lblAchteruit;
	
	private HuiswerkDatabase db;
	
	private HuiswerkDatabase.HuiswerkVakCursor hwvCursor;
	
	public Context myContext;

	
	/**
	 * Original text colours of the date button, restored when the shown day is not today.
	 */
	private ColorStateList oldColors;
	
	private Calendar calRoosterDag;
	
	/**
	 * Always 20 entries, indexed by lesson hour minus one; FillRooster refills it on every day
	 * change.
	 */
	LesUur[] roosterData;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme has to be applied before super.onCreate and setContentView so the inflated
		// layout uses it.
		HwUtl.setPrefTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roosterdag);
		
		myContext = this;
		setLocale(myContext);
		
		// The parent is the hosting HuisWerkMain; getParent returns null if the activity is not
		// embedded.
		RoosterDag.MainContext = this.getParent();
		
		roosterData = new LesUur[20];
		
		lblVooruit = (ImageButton) findViewById(R.id.lblVooruit);
		lblAchteruit = (ImageButton) findViewById(R.id.lblAchteruit);
		roosterDatum = (Button) findViewById(R.id.roosterdatum);
		
		lblVooruit.setOnClickListener(lblVooruitOnClick);
		lblAchteruit.setOnClickListener(lblAchteruitOnClick);
		roosterDatum.setOnClickListener(roosterDatumOnClick);
		
		RoosterDag.mMain = (LinearLayout)findViewById(R.id.roostermain);
		
		RoosterDag.mDagData = (LinearLayout)findViewById(R.id.lldag);
		RoosterDag.mDagData.setOnTouchListener(this);
		RoosterDag.mScrollData = (ScrollView) findViewById(R.id.scrolldag);
		RoosterDag.mScrollData.setOnTouchListener(this);
				
		// One database helper for the activity's lifetime, closed in onDestroy.
		db = new HuiswerkDatabase(this);
		
		calRoosterDag = Calendar.getInstance();
		
		oldColors = roosterDatum.getTextColors();

		// Picks the first day worth showing and draws it; see FirstDay.
		FirstDay();

	}
	
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Configuration changes can reset the resource locale, so the preferred language is
		// reapplied.
		setLocale(myContext);
	}
	
	/**
	 * An empty HW_PREF_LANGUAGE leaves the system locale untouched; otherwise both the JVM default
	 * locale and the resource configuration are switched to it, which affects later getString and
	 * date formatting.
	 */
	private void		setLocale(Context ctxt){
		// Set locale if needed 
		String strLocale = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("HW_PREF_LANGUAGE", "");
    	Configuration config = ctxt.getResources().getConfiguration();
    	if ( strLocale.length() > 0) {
    		Locale locale = new Locale(strLocale); 
    		Locale.setDefault(locale); 
    		config.locale = locale; 
    		ctxt.getResources().updateConfiguration(config, ctxt.getResources().getDisplayMetrics());
    	}
	}
	
	/**
	 * A tap on a lesson row opens the same context menu as a long press.
	 */
	private final View.OnClickListener lessonOnClick = new View.OnClickListener(){  
        public void onClick(View v) {
        	v.showContextMenu();
        }
	 };
	 
	
    /**
     * The date button jumps back to the first relevant day from today.
     */
    private final View.OnClickListener roosterDatumOnClick = new View.OnClickListener(){  
        public void onClick(View v) {
			FirstDay();
        }
	 };
	 
	    
	    private final View.OnClickListener lblVooruitOnClick = new View.OnClickListener(){  
	        public void onClick(View v) {
				NextDay();
	        }
		 };
		 
		    
	    private final View.OnClickListener lblAchteruitOnClick = new View.OnClickListener(){  
	        public void onClick(View v) {
				PreviousDay();
	        }
		 };

		 
    /**
     * The row's view id was set to its slot index in MaakUurView, so it indexes roosterData here.
     * Each item keeps that index as item id and uses its order to select the action. A cancelled
     * lesson gets only the order 1 item, which undoes the cancellation.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		int iuur = v.getId();

		LesUur item = roosterData[iuur];
		if (!item.uitval)
		{
			String strDialogTitle = HwUtl.GetShortWeekDay(this,item.dow);
			String strUur = HwUtl.formatLesuurString(item.uur,false);
			// Header line shows weekday, day/month, formatted lesson hour and begin~end times,
			// followed by a line break.
			strDialogTitle += String.format(" %d/%d  [%s] %s~%s\n",item.dag,item.month, strUur,HwUtl.Time2String(item.begin) ,HwUtl.Time2String(item.einde));
			strDialogTitle += item.vaklang + " (" + item.leraar + ")";

			menu.setHeaderTitle(strDialogTitle);
			
			menu.add(0, iuur, 0, getString(R.string.huiswerkwijzigen));
			menu.add(0, iuur, 1, getString(R.string.lesuitval));
			menu.add(0, iuur, 2, getString(R.string.roostereenmaligwijzigen));
			// Dial and mail items appear only when a phone number or e-mail address is known for
			// the lesson.
			if(item.telefoon.length() > 0)
				menu.add(0, iuur, 3, getString(R.string.contextdial) + item.telefoon);

			if(item.email.length() > 0)
				menu.add(0, iuur, 4, getString(R.string.contextmail) + item.email);
		}
		else
		{
			String strDialogTitle = HwUtl.GetShortWeekDay(this,item.dow);
			String strUur = HwUtl.formatLesuurString(item.uur,false);
			strDialogTitle += String.format(" %d/%d  [%s] %s~%s\n",item.dag,item.month, strUur,HwUtl.Time2String(item.begin) ,HwUtl.Time2String(item.einde));
			strDialogTitle += getString(R.string.uitval);
			menu.setHeaderTitle(strDialogTitle);
			menu.add(0, iuur, 1, getString(R.string.geenlesuitval));
		}
	}
    
    /**
     * Dispatches on the item's order: 0 edit homework, 1 toggle cancellation, 2 one-off schedule
     * change, 3 dial, 4 e-mail; the item id carries the slot index.
     */
    @Override
   	public boolean onContextItemSelected(MenuItem item) {
   		int iOrder = item.getOrder();
   		switch (iOrder)
   	    {
   	    case 0:
   	    	function0(item.getItemId());
   	        break;
   	    case 1:
   	    	function1(item.getItemId());
   	        break;
   	    case 2:
   	    	function2(item.getItemId());
   	        break;
   	    case 3:
   	    	function3(item.getItemId());
   	        break;
   	    case 4:
   	    	function4(item.getItemId());
   	        break;
   	    default:
   	        return false;
   	    }
   		return true;
   	}
    
    /**
     * Toggles cancellation of a lesson on the shown date. For a lesson that is not cancelled, it
     * stores -99 as the first value of a schedule change, either by rewriting the change that
     * already exists for this hour and date or by adding one, and FillRooster reads that value
     * back as cancelled. For a cancelled lesson, it deletes the change so the regular lesson
     * reappears. It then rebuilds the day and refreshes widgets and silent alarms.
     */
    public void function1(int iUur) {

		LesUur item = roosterData[iUur];
		
		if (!item.uitval)
		{
			HuiswerkDatabase.RoosterCursor roosterWijzCursor = db.getRoosterWijziging(item.uur,item.datum);
			if (roosterWijzCursor.getCount() >0 )
			{
				db.editRooster(roosterWijzCursor.getColRoosterId(), 
				        (long)-99, 
				        item.uur, 
				        item.begin, 
				        item.einde, 
				        item.vakid,
				        item.lok,
				        item.datum,
				        item.leraar,
				        item.email,
				        item.telefoon
				        );
			}
			else
			{
				db.addRooster(
				        (long)-99, 
				        item.uur, 
				        item.begin, 
				        item.einde, 
				        item.vakid,
				        item.lok,
				        item.datum,
				        item.leraar,
				        item.email,
				        item.telefoon
				        );
			}
	
			// The cursor is closed on both branches once the id has been read.
			roosterWijzCursor.close();
		}
		else
		{
			HuiswerkDatabase.RoosterCursor roosterWijzCursor = db.getRoosterWijziging(item.uur,item.datum);
			if (roosterWijzCursor.getCount() > 0)
			{
				db.deleteRoosterWijziging(roosterWijzCursor.getColRoosterId());
			}
			roosterWijzCursor.close();
		}
		
		FillRooster();
	
		ToonRooster();
		
		HuisWerkMain.UpdateWidgets(myContext);
		HuisWerkMain.UpdateSilentAlarms(myContext);
	}
    
    /**
     * Only slots with a lesson open the homework editor; tapping an empty slot does nothing.
     */
    public void function0(int iUur) {
	
		LesUur item = roosterData[iUur];
		
		if (item.les)
		{
			Intent i = new Intent(this, alsavia.huiswerk.EditHuiswerk.class);
	        Bundle b = new Bundle();
	        // Known homework is opened by id; otherwise the editor gets the subject id and date so
	        // it can create new homework.
	        if (item.hwid != 0)
	        {
		        b.putInt("_id", item.hwid);
		        i.putExtras(b);
	        }
	        else
	        {
	        	b.putInt("_vakid", item.vakid);
	        	b.putInt("_datum", item.datum);
		        i.putExtras(b);
	        }

	        startActivity(i);
		}
	}

    public void function2(int iUur) {
	
		LesUur item = roosterData[iUur];
		// An existing one-off change is edited by its id; a regular lesson starts a new change
		// keyed by date and hour.
		if (item.tmp)
		{
			Intent i = new Intent(this, alsavia.huiswerk.EditRoosterWijzigingen.class);
			Bundle b = new Bundle();
			b.putInt("_id", item.temproosterid);
			i.putExtras(b);
			startActivity(i);
		}
		else
		{
	        Intent i = new Intent(this, alsavia.huiswerk.EditRoosterWijzigingen.class);
	        Bundle b = new Bundle();
	        b.putInt("_datum", item.datum);
	        b.putInt("_uur", item.uur);
	        i.putExtras(b);
	        startActivity(i);
		}
	}
    
    public void function3(int iUur) {
    	
		LesUur item = roosterData[iUur];
		
		// ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
		// the call.
		Intent CallIntent = new Intent(Intent.ACTION_DIAL);
		CallIntent.setData(Uri.parse("tel:"+item.telefoon));
		startActivity(CallIntent);
    }

    public void function4(int iUur) {
		LesUur item = roosterData[iUur];
		
    	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // Splits the date integer back up, for example year*10000 + 205 gives month 2 and day 5.
        // The month is zero-based, which matches the month argument of the Date constructor.
        Integer iYear = item.datum/10000;
        Integer iMonth = (item.datum%10000)/100;
        Integer iDay = item.datum%100;
        Date dtDatum = new Date(iYear-1900,iMonth,iDay);
        String strDatum = HwUtl.formatDate("EEEE dd MMMM", dtDatum);
        // Subject reads like "weekday dd month  <lesuur>: <hour>  <subject>  <lokaal>: <room>".
        String strSubject = strDatum + "  " + getString(R.string.lesuur) + ": " + item.uur + "  " + item.vaklang + "  " + getString(R.string.lokaal) + ": " + item.lok;
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, strSubject);                
        String[] recipients = {item.email};
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
        startActivity(Intent.createChooser(emailIntent, "Send Email"));

    }

	
	
	/**
	 * Rebuilds roosterData for calRoosterDag in fixed order: reset all 20 slots; on non-holiday
	 * days lay in the regular lessons, then let schedule changes overwrite their slots; apply
	 * subject info; finally recompute the shortest lesson. A later step wins for the fields it
	 * writes.
	 */
	private void FillRooster() {

		Date dtDatum = new Date(calRoosterDag.get(Calendar.YEAR)-1900,calRoosterDag.get(Calendar.MONTH),calRoosterDag.get(Calendar.DATE));
		String strDatum = "" + HwUtl.formatDate(" EEEE dd MMMM", dtDatum);
		roosterDatum.setText(strDatum);
		
		// Same date integer form as mCurDate, so the comparison below only matches on today.
		int iDatum = calRoosterDag.get(Calendar.YEAR)*10000
						+ (calRoosterDag.get(Calendar.MONTH))*100
						+ calRoosterDag.get(Calendar.DATE);
		
		if (iDatum == RoosterDag.mCurDate)
		{
			roosterDatum.setTextColor(Color.RED);
		}
		else
		{
			roosterDatum.setTextColor(oldColors);
		}
	
		int idayofweek = calRoosterDag.get(Calendar.DAY_OF_WEEK);
		int idayofmonth = calRoosterDag.get(Calendar.DATE);
		int imonth = calRoosterDag.get(Calendar.MONTH) + 1;
		
		boolean		bVakantie = VakantieDagen.IsVakantieDag(calRoosterDag);

		// Reset known lessons for today to default.
		int iuur;
		for (iuur = 0;iuur<20;iuur++)
		{
			// The default slot has no lesson, a dark grey colour, klaar true and the holiday flag
			// of the day, so every slot is safe to read after this loop.
			roosterData[iuur] = new LesUur(false, false, bVakantie, iuur + 1, 0,0,"","","",0,iDatum,0,true,false,0,Color.DKGRAY,"","","",false,idayofmonth,idayofweek,imonth,false
					);
		}
		
		if (!bVakantie)	// Fill roosterData with actual data when not a holiday
		{
		
			// Regular schedule for this weekday; rows are read from the cursor's current position
			// until past the end.
			HuiswerkDatabase.RoosterCursorNu nuCursor = db.getRoosterNu(db.GetRoosterDagLong(getApplicationContext(),calRoosterDag));
	
			// Get the blocks for this day from rooster and fill them into LesUur lesuren
			while (!nuCursor.isAfterLast()) {
				
				int iUur = nuCursor.getColUur();
				// Slots are indexed by hour minus one, so hour 1 fills roosterData[0].
				roosterData[iUur - 1].les = true;
				roosterData[iUur - 1].kleur = Color.WHITE;
				roosterData[iUur - 1].uur = iUur;
				roosterData[iUur - 1].tmp = false;
		        roosterData[iUur - 1].vakkort = nuCursor.getColVakKort();
		        roosterData[iUur - 1].vaklang = nuCursor.getColVakNaam();
		        roosterData[iUur - 1].vakid = (int)nuCursor.getColVakId();
		        roosterData[iUur - 1].lok = nuCursor.getColLokaal();
		        roosterData[iUur - 1].begin = nuCursor.getColBegin();
		        roosterData[iUur - 1].einde = nuCursor.getColEinde();
		        roosterData[iUur - 1].leraar = nuCursor.getColLeraar();
		        roosterData[iUur - 1].telefoon = nuCursor.getColPhone();
		        roosterData[iUur - 1].email = nuCursor.getColEmail();
		        
		        // hwvCursor is a field but it is reopened and closed for each lesson.
		        hwvCursor = db.getHuiswerkVak(iDatum, nuCursor.getColVakId());
	
				// Check for unfinished homework
				if (hwvCursor.getCount() > 0) {
					while (!hwvCursor.isAfterLast()) {
						if (hwvCursor.getColKlaar() != 1) {
							// Keeps the first unfinished homework id; later unfinished items only
							// clear klaar.
							if (roosterData[iUur - 1].hwid == 0)
								roosterData[iUur - 1].hwid = (int) hwvCursor.getColHuiswerkId();
							roosterData[iUur - 1].klaar = false;
						}
						if (hwvCursor.getColToets() == 1)
							roosterData[iUur - 1].toets = true;
						
						// Any homework of this subject on this date that has a photo sets the
						// camera flag for the slot.
						HuiswerkDatabase.HuiswerkFotoCursor chwf = db.getHuiswerkFoto((int) hwvCursor.getColHuiswerkId());
						if (chwf.getCount() > 0)
							roosterData[iUur - 1].foto = true;
						chwf.close();
						
						hwvCursor.moveToNext();
					}
				}
				// Done with current Homework
				hwvCursor.close();
				
				nuCursor.moveToNext();
		    }
		
			nuCursor.close();
	
	        // Get roosterwijzigingen for this date and replace blocks in LesUur lesuren
	        HuiswerkDatabase.RoosterWijzigingCursorDatum rwCursor = db.getRoosterWijzigingDatum(iDatum);
	        
			while (!rwCursor.isAfterLast()) {
				int iUur = rwCursor.getColUur();
				roosterData[iUur - 1].les = true;
				roosterData[iUur - 1].kleur = Color.LTGRAY;
				roosterData[iUur - 1].uur = iUur;
				roosterData[iUur - 1].tmp = true;
				roosterData[iUur - 1].temproosterid = (int) rwCursor.getColRoosterId();
				roosterData[iUur - 1].vakkort = rwCursor.getColVakKort();
				roosterData[iUur - 1].vaklang = rwCursor.getColVakNaam();
				roosterData[iUur - 1].vakid = (int) rwCursor.getColVakId();
				// An empty room in the change keeps the regular room of that hour.
				if(rwCursor.getColLokaal().length() > 0 )
					roosterData[iUur - 1].lok = rwCursor.getColLokaal();

				roosterData[iUur - 1].begin = rwCursor.getColBegin();
				roosterData[iUur - 1].einde = rwCursor.getColEinde();
				// Homework flags are reset because the change can have a different subject; the
				// loop below recomputes them for the new subject id.
				roosterData[iUur - 1].klaar = true;
				roosterData[iUur - 1].toets = false;
				roosterData[iUur - 1].hwid = 0;
				roosterData[iUur - 1].foto = false;
		        roosterData[iUur - 1].leraar = rwCursor.getColLeraar();
		        roosterData[iUur - 1].telefoon = rwCursor.getColPhone();
		        roosterData[iUur - 1].email = rwCursor.getColEmail();

		        // day -99 marks a cancelled lesson
		        if(rwCursor.getColDag() == -99)
		        	roosterData[iUur - 1].uitval = true;
		        
		        hwvCursor = db.getHuiswerkVak(iDatum, rwCursor.getColVakId());

				// Check for unfinished homework
				if (hwvCursor.getCount() > 0) {
					while (!hwvCursor.isAfterLast()) {
						if (hwvCursor.getColKlaar() != 1) {
							if (roosterData[iUur - 1].hwid == 0)
								roosterData[iUur - 1].hwid = (int) hwvCursor.getColHuiswerkId();
							roosterData[iUur - 1].klaar = false;
						}
						if (hwvCursor.getColToets() == 1)
							roosterData[iUur - 1].toets = true;

						HuiswerkDatabase.HuiswerkFotoCursor chwf = db.getHuiswerkFoto((int) hwvCursor.getColHuiswerkId());
						if (chwf.getCount() > 0)
							roosterData[iUur - 1].foto = true;
						chwf.close();
						
						hwvCursor.moveToNext();
					}
				}
				// Done with current Homework
				hwvCursor.close();

				rwCursor.moveToNext();
		    }
			rwCursor.close();
	
			// Every slot with a subject takes the subject's colour, which overrides the white or
			// light grey set above. Teacher, phone and e-mail are filled from the subject only
			// when the lesson did not supply them.
			for (iuur = 0; iuur < 20; iuur++) {
				if (roosterData[iuur].vakid > 0) {
					HuiswerkDatabase.VakInfoCursor viC = db.getVakInfo(roosterData[iuur].vakid);
					if (viC.getCount() > 0) {
						roosterData[iuur].kleur = viC.getColKleur();
						if (roosterData[iuur].leraar.length() == 0) {
							roosterData[iuur].leraar = viC.getColLeraar();
						}
						if (roosterData[iuur].telefoon.length() == 0) {
							roosterData[iuur].telefoon = viC.getColTelefoon();
						}
						if (roosterData[iuur].email.length() == 0) {
							roosterData[iuur].email = viC.getColEmail();
						}
					}
					viC.close();
				}
			}
	
		}
		// Recomputed after every fill, because row heights in ToonRooster depend on it.
		ZoekKortsteLes();
}

	/**
	 * Converts HHMM to minutes and keeps the smallest positive duration among the first
	 * iPrefNumHours slots. For example 845 to 930 gives 525 and 570 minutes, so 45. Slots with a
	 * missing time or with begin not before end are skipped. If none qualify, the value stays
	 * 9999.
	 */
	private void ZoekKortsteLes() {
		iKortsteLes = 9999;
		for (int iUur = 0; iUur < iPrefNumHours; iUur++) {
				// check if there is a lesson during this timespan
				if (roosterData[iUur].les && roosterData[iUur].begin != 0 && roosterData[iUur].einde != 0 && roosterData[iUur].begin < roosterData[iUur].einde) {
					int iBegin = (roosterData[iUur].begin/100) * 60 + roosterData[iUur].begin%100;
					int iEinde = (roosterData[iUur].einde/100) * 60 + roosterData[iUur].einde%100; 
					int iDuur = iEinde - iBegin;
					if (iDuur < iKortsteLes)
						iKortsteLes = iDuur;
				}
			}
	}

	/**
	 * Clears the day list and adds, in hour order, one row per lesson among the first
	 * iPrefNumHours slots, inserting a spacer row when a lesson begins after the latest end seen
	 * so far. Overlapping or back-to-back lessons get no spacer.
	 */
	private void ToonRooster() {

		// Clear old rooster
		LinearLayout llRow = (LinearLayout) findViewById(R.id.lldag);
		llRow.removeAllViews();

		int iLastLessonEndTime;
		iLastLessonEndTime = 0;
		
		// Fill rooster with new stuff
		for (int iUur = 0; iUur < iPrefNumHours; iUur++) {
			if (roosterData[iUur].les) {
				// there is a lesson during this timespan
				if (iLastLessonEndTime > 0 && roosterData[iUur].begin > iLastLessonEndTime)
				{
					llRow.addView(MaakLegeView(iLastLessonEndTime, roosterData[iUur].begin));
				}
				llRow.addView(MaakUurView(iUur));
				// iLastLessonEndTime only moves forward, so an earlier-ending lesson after a
				// longer one does not create a false gap.
				if (roosterData[iUur].einde > iLastLessonEndTime)
					iLastLessonEndTime = roosterData[iUur].einde;
				else if (roosterData[iUur].einde == 0 && iKortsteLes < 9999) {
					int iBasis = Math.max(roosterData[iUur].begin, iLastLessonEndTime);
					if (iBasis > 0) {
						int iMinuten = (iBasis / 100) * 60 + iBasis % 100 + iKortsteLes;
						iLastLessonEndTime = (iMinuten / 60) * 100 + iMinuten % 60;
					}
				}
			}
		}		

	}
	/**
	 * Spacer height uses the same scale as lesson rows, (gap minutes / shortest lesson) * 50 dp *
	 * density, rounded by adding 0.5 before truncation.
	 */
	private View MaakLegeView(int iBeginTime, int iEndTime) {

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		View v = mInflater.inflate(R.layout.roosterdagrowleeg, null);

		RelativeLayout rlcel = (RelativeLayout) v.findViewById(R.id.rlrow);
		if (rlcel != null){
			int iBegin = (iBeginTime/100) * 60 + iBeginTime%100;
			int iEinde = (iEndTime/100) * 60 + iEndTime%100; 
			float fDuur = (float) (iEinde - iBegin);
			
			final float scale = getResources().getDisplayMetrics().density;
			rlcel.setMinimumHeight((int) (((fDuur / (float) RoosterDag.iKortsteLes) * RoosterDag.fMinimumCelHeight * scale) + 0.5f));
		}
		
		return v;
	}
	
	/**
	 * Builds one lesson row. The background is a top-to-bottom gradient from the slot colour, and
	 * the height is proportional to the duration with the shortest lesson as one 50 dp unit. The
	 * row id is set to the slot index for the context menu, and the row registers click,
	 * long-press and swipe handling.
	 */
	private View MaakUurView(int iUur) {

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		View v = mInflater.inflate(R.layout.roosterdagrow, null);

		LesUur item = roosterData[iUur];

		RelativeLayout row = (RelativeLayout) v.findViewById(R.id.rlrow);
		TextView lesuur = (TextView) v.findViewById(R.id.lesuur);
		TextView lesuurstart = (TextView) v.findViewById(R.id.lesuurstart);
		TextView lesuurstop = (TextView) v.findViewById(R.id.lesuurstop);

		TextView txtVak = (TextView) v.findViewById(R.id.toprighttext);
		TextView txtLokaalLeraar = (TextView) v.findViewById(R.id.bottomrighttext);

		ImageView fit = (ImageView) v.findViewById(R.id.fotoindicator);
		ImageView hit = (ImageView) v.findViewById(R.id.huiswerkindicator);
		ImageView tit = (ImageView) v.findViewById(R.id.toetsindicator);

		if (row != null) {
			getResources();

			int[] iColors = {item.kleur, HwUtl.getGradientEndColor(item.kleur)};
			
			GradientDrawable shape =  new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, iColors);
			if(item.uitval)
			{
				// A cancelled lesson is drawn on plain white instead of its subject gradient.
				shape.setColor(Color.WHITE);
			}

			// The lesson running now, today between begin inclusive and end exclusive, gets a red
			// 5 pixel border.
			if ((mCurDate == item.datum) && (mCurTime >= item.begin) && (mCurTime < item.einde))
			{				
				shape.setStroke(5, Color.RED);
			}
			row.setBackgroundDrawable(shape);
			
			int iBegin = (item.begin/100) * 60 + item.begin%100;
			float fDuur = (item.einde/100) * 60 + item.einde%100 - iBegin; 
			// Durations are raised to at least one shortest lesson. For example, with a 45 minute
			// shortest lesson, a 90 minute lesson becomes 2 * 50 dp, which is 200 pixels at
			// density 2. When iKortsteLes is 9999 every row gets one unit.
			if(fDuur < RoosterDag.iKortsteLes )
				fDuur = RoosterDag.iKortsteLes;
			final float scale = getResources().getDisplayMetrics().density;
			int iHeight = (int) (((fDuur / (float)RoosterDag.iKortsteLes) * fMinimumCelHeight * scale) + 0.5f);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,iHeight );
			
			row.setLayoutParams(lp);
			row.setOnClickListener(lessonOnClick);
			row.setId(iUur);
			registerForContextMenu(row);
			row.setOnTouchListener(this);
		}
		if (lesuur != null) {
			lesuur.setText(HwUtl.formatLesuurString(item.uur, item.tmp));
		}
		if (lesuurstart != null) {
			lesuurstart.setText(HwUtl.Time2String(item.begin));
		}
		if (lesuurstop != null) {
			lesuurstop.setText(HwUtl.Time2String(item.einde));
		}

		if (txtVak != null) {
			if (item.uitval)
			{
				txtVak.setText(getString(R.string.uitval));
			}
			else
			{
				txtVak.setText(item.vaklang);
			}
		}

		String strLok;
		strLok = "";
		if (txtLokaalLeraar != null) {
			if (item.uitval)
			{
				txtLokaalLeraar.setText(":-)");
			}
			else
			{
				// Builds "room / teacher"; with no room it becomes " / teacher", and with no
				// teacher just the room.
				if (item.lok.length() > 0)
					strLok = item.lok;
				if (item.leraar.length() > 0) {
					strLok += " / ";
					strLok += item.leraar;
				}
				txtLokaalLeraar.setText(strLok);
			}
		}

		if (hit != null) {
			if (item.uitval)
			{
			 hit.setImageResource(0);
			}
			else
			{
				if (!item.klaar)
					hit.setImageResource(R.drawable.roosterhuiswerk);
				else
					hit.setImageResource(0);
			}
		}
		if (tit != null) {
			if (item.uitval)
			{
				tit.setImageResource(0);
			}
			else
			{
				if (item.toets)
					tit.setImageResource(R.drawable.roostertoets);
				else
					tit.setImageResource(0);
			}
		}
		if (fit != null) {
			if (item.uitval)
			{
				fit.setImageResource(0);
			}
			else
			{
				if (item.foto)
					fit.setImageResource(R.drawable.roostercamera);
				else
					fit.setImageResource(0);
			}
		}

		// Cancelled rows use black text on their white background; other rows get a text colour
		// derived from the subject colour.
		int iTxtColor = Color.BLACK;
		if (!item.uitval)
			iTxtColor = HwUtl.getTextColor(item.kleur);
		// Rows with a test fade in and out: 100 ms per pass, repeated 8 times with reversal.
		if (item.toets) {
			AlphaAnimation blinkanimation = new AlphaAnimation(0.0f, 1.0f); // Change alpha from invisible to fully visible
			blinkanimation.setDuration(100); // duration - 100 ms
			blinkanimation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
			blinkanimation.setRepeatCount(8); // Repeat animation 8 times
			blinkanimation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the row fades back
			row.setAnimation(blinkanimation);
		}

		lesuur.setTextColor(iTxtColor);
		lesuurstart.setTextColor(iTxtColor);
		lesuurstop.setTextColor(iTxtColor);
		txtVak.setTextColor(iTxtColor);
		txtLokaalLeraar.setTextColor(iTxtColor);

		return v;
	}

	/**
	 * A horizontal move of more than 200 pixels between down and up switches day and consumes the
	 * event. Left to right goes back, right to left goes forward. Anything else returns false so
	 * taps and long presses on rows still work.
	 */
	public boolean onTouch(View arg0, MotionEvent arg1) {
		switch(arg1.getAction()){
        case MotionEvent.ACTION_DOWN: {
        	downXValue = arg1.getX();
            break;
        }
        case MotionEvent.ACTION_UP: {
            float currentX = arg1.getX();
            // Handling left to right screen swipe.
            if (downXValue < currentX) {
            	if(currentX - downXValue > 200)
            	{
            		PreviousDay();
                    return true;
            	}
            }

            // Handling right to left screen swipe.
            if (downXValue > currentX) {
            	if(downXValue - currentX > 200)
            	{
	                NextDay();
	                return true;
            	}
            }
            break;
        }
    }
    return false;
	}
	
	
	/**
	 * Refreshes today's date and time, the hour-count preference and the parent's homework and
	 * test counters, then redraws. The day shown comes from the parent, cloned so that later
	 * navigation here does not move the parent's calendar object directly.
	 */
	@Override
	public void onResume() {
		Calendar cal = Calendar.getInstance();
    	mCurDate = cal.get(Calendar.YEAR) * 10000 + cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DATE);
    	mCurTime = cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE);
    	
		iPrefNumHours = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("HW_PREF_NUMHOURS", 10);
		
		((HuisWerkMain) RoosterDag.MainContext).setHuisWerkCount(db.getHuiswerkCountNietAf());
		((HuisWerkMain) RoosterDag.MainContext).setToetsCount(db.getToetsCountNietAf());

		calRoosterDag = (Calendar)((HuisWerkMain) RoosterDag.MainContext).getCurViewDate().clone();

		FillRooster();
		ToonRooster();
		super.onResume();
	}
    
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    ((HuisWerkMain)this.getParent()).ShowMainMenu();
	    return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
		
	@Override
    public void onDestroy() {
		// Make sure to close the database
        db.close();
        // The static layout references are cleared so they no longer point at this activity's
        // views after it is gone.
        RoosterDag.mDagData = null;
        RoosterDag.mMain = null;
        RoosterDag.mScrollData = null;
        super.onDestroy();
    }
    
    @Override
    public void onSaveInstanceState(Bundle icicle) {
    	super.onSaveInstanceState(icicle);
    }
    
	/**
	 * Starting from today, searches up to 14 days for the first non-holiday day with regular
	 * lessons. Today counts only while the current time is before the end time of its last lesson,
	 * so after school the next school day is shown. If nothing is found within 14 days, today is
	 * shown. Schedule changes are not considered in this search.
	 */
	public void FirstDay() {
		
		calRoosterDag = Calendar.getInstance();
		
		int iCurTime = calRoosterDag.get(Calendar.HOUR_OF_DAY)*100 + calRoosterDag.get(Calendar.MINUTE);
		boolean bFound = false;
		boolean bVakantie;
		
		for(int day = 0; day < 14; day++)
		{
			bVakantie = VakantieDagen.IsVakantieDag(calRoosterDag);
			if(!bVakantie)
			{
				HuiswerkDatabase.RoosterCursorNu nuCursor = db.getRoosterNu(db.GetRoosterDagLong(getApplicationContext(),calRoosterDag));
				if(nuCursor.getCount() > 0)
				{
					if(day != 0)
					{
						nuCursor.close();
						bFound = true;
						break;
					}
					else
					{
						// Check if last lesson has already ended.
						while(!nuCursor.isLast())
						{
							nuCursor.moveToNext();
						}
						
						int iEinde = nuCursor.getColEinde();
						if(iCurTime < iEinde)
						{
							nuCursor.close();
							bFound = true;
							break;
						}
					}
				}
				nuCursor.close();
			}
			
			// Next day
			calRoosterDag.add(Calendar.DATE,1);
		}
		// Falls back to today, since the loop has advanced the calendar by 14 days.
		if(!bFound)
			calRoosterDag = Calendar.getInstance();
		
		((HuisWerkMain) RoosterDag.MainContext).setCurViewDate(calRoosterDag);
		FillRooster();
		ToonRooster();
	
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.top_to_bottom);
	    mDagData.startAnimation(animation);
		
	}

	/**
	 * Moves to the next day that is not a holiday and has either regular lessons or schedule
	 * changes, checking up to 14 days starting with tomorrow. If none is found, it stays on the
	 * day right after the one that was shown.
	 */
	public void NextDay() {
		
		calRoosterDag.add(Calendar.DATE,1);
		
		// Remembers the first candidate day for the fallback, because the loop keeps moving
		// calRoosterDag forward.
		Calendar calRoosterDagTemp = (Calendar)calRoosterDag.clone();
		
		
		boolean bFound = false;
		boolean bVakantie;

		for (int day = 0; day < 14; day++) {
			bVakantie = VakantieDagen.IsVakantieDag(calRoosterDag);
			if (!bVakantie) {
				HuiswerkDatabase.RoosterCursorNu nuCursor = db.getRoosterNu(db.GetRoosterDagLong(getApplicationContext(), calRoosterDag));
				if (nuCursor.getCount() > 0) {
					nuCursor.close();
					bFound = true;
					break;
				}
				nuCursor.close();
				
				Integer iDatum = calRoosterDag.get(Calendar.YEAR)*10000
				+ (calRoosterDag.get(Calendar.MONTH))*100
				+ calRoosterDag.get(Calendar.DATE);
				
		        HuiswerkDatabase.RoosterWijzigingCursorDatum rwCursor = db.getRoosterWijzigingDatum(iDatum);
		        if (rwCursor.getCount() > 0) {
		        	rwCursor.close();
		        	bFound = true;
		        	break;
		        }
		        rwCursor.close();
			}

			// Next day
			calRoosterDag.add(Calendar.DATE, 1);
		}
		if (!bFound)
			calRoosterDag = (Calendar)calRoosterDagTemp.clone();

		((HuisWerkMain) RoosterDag.MainContext).setCurViewDate(calRoosterDag);
		FillRooster();
		ToonRooster();

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
	    mDagData.startAnimation(animation);
	}
	
	 /**
	  * Mirror of NextDay going backwards: starting with the previous day, checks up to 14 days for
	  * a non-holiday day with lessons or schedule changes. If none is found, it shows the day
	  * directly before the one that was shown.
	  */
	 public void PreviousDay() {
		 calRoosterDag.add(Calendar.DATE, -1);
			Calendar calRoosterDagTemp = (Calendar)calRoosterDag.clone();
			
			boolean bFound = false;
			boolean bVakantie;

			for (int day = 0; day < 14; day++) {
				bVakantie = VakantieDagen.IsVakantieDag(calRoosterDag);
				if (!bVakantie) {
					HuiswerkDatabase.RoosterCursorNu nuCursor = db.getRoosterNu(db.GetRoosterDagLong(getApplicationContext(), calRoosterDag));
					if (nuCursor.getCount() > 0) {
						nuCursor.close();
						bFound = true;
						break;
					}
					nuCursor.close();
					
					Integer iDatum = calRoosterDag.get(Calendar.YEAR)*10000
					+ (calRoosterDag.get(Calendar.MONTH))*100
					+ calRoosterDag.get(Calendar.DATE);
					
			        HuiswerkDatabase.RoosterWijzigingCursorDatum rwCursor = db.getRoosterWijzigingDatum(iDatum);
			        if (rwCursor.getCount() > 0) {
			        	rwCursor.close();
			        	bFound = true;
			        	break;
			        }
			        rwCursor.close();
				}

				// Previous day
				calRoosterDag.add(Calendar.DATE, -1);
			}
			if (!bFound)
				calRoosterDag = (Calendar)calRoosterDagTemp.clone();

			((HuisWerkMain) RoosterDag.MainContext).setCurViewDate(calRoosterDag);
			FillRooster();
			ToonRooster();

	        // Slide animation direction matches a move to an earlier day.
	        Animation animation = AnimationUtils.loadAnimation(this, R.anim.left_to_right);
		    mDagData.startAnimation(animation);
	 }
	
	
}
