package alsavia.huiswerk.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.AbstractCursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class HuisWerkDayFragment extends Fragment {

	private int numHours = 0;
	/**
	 * Shortest lesson span in minutes among shown lessons. It is the divisor for every
	 * proportional height.
	 */
	private int minSlotMinutes = 0;
	/**
	 * Height in dp, replaced in onCreateView by the hour_height resource.
	 */
	private float hourHeight = 65; // height in dp of a regular hour block.
	private float offset = 0;
	static private int todayDate; // today's date as number to be able to
									// highlight it correctly
	static private int nowTime; // now as time to be able to highlight
									// correctly


	private ColorStateList defaultTextColors;

	private HuiswerkDbHelper database; // database connections.
	private HuiswerkDbHelper.HuiswerkToetsCursor cursor;

	public Context appContext = null;
	private LinearLayout itemsLayout = null;
	private LinearLayout rootLayout = null;
	private ScrollView scrollView = null;
	private Calendar calendar;
	private TextView dateLabel;
	private ImageButton nextButton;
	private ImageButton previousButton;
	private boolean proportional = false; // scale item heights to the actual
							// timeslot and show breaks
	private boolean fixDatePicker = false; // custom theme for datepicker to fix issues
	private int rotationType = 0;  // rotation type of the current rooster.

	int sectionNumber = 0;
	public String chapterLabel = "";
	public String pageLabel = "";

	private View rootView = null;

	public Context activity;
	public Fragment self;

	private Handler handler; // runs the delayed reload.
	private Runnable syncRunnable;

  	private HuisWerkMain mainActivity;

	private AdView adView = null;

	private boolean contactMobile = false; // contact dialog uses the mobile number.

	// Data for one lesson slot of the day.
	private class DayItem {
		public boolean isHomework;
		public boolean isRoosterChange;
		public boolean hasCustomText;
		public String customText;

		public int hourNumber;
		public int startTime;
		public int endTime;
		public String dateText;
		public String title;
		public String description;
		public int subjectId;
		public int date; 
		public int homeworkId;
		public boolean isFinished;
		public boolean isDone;
		public boolean hasNote;
		public int roosterId;
		public int color;
		public String subjectName;
		public String phoneNumber;
		public String mobileNumber;
		public boolean hasAttachment;
		public int weekNumber;    // day of month
		public int subjectIndex;  // day of week
		public int dayNumber;     // month (1 based)
		public boolean isCancelled;

		public String room;
		public String teacher;
		public String group;

		// full constructor.
		DayItem(boolean isHomework_, boolean isRoosterChange_, boolean hasCustomText_, String customText_,
				int hour_, int startTime_, int endTime_, String dateText_, String title_,
				String description_, int subjectId_, int date_, int huiswerkId_, boolean isFinished_, boolean isDone_, boolean hasNote_, int
				roosterId_, int color_, String subjectName_, String phoneNumber_, String mobileNumber_,
				boolean hasAttachment_, int weekNumber_, int subjectIndex_, int dayNumber_, boolean
				isCancelled_) {
			isHomework = isHomework_;
			isRoosterChange = isRoosterChange_;
			hasCustomText = hasCustomText_;
			customText = customText_;
			
			hourNumber = hour_;
			startTime = startTime_;
			endTime = endTime_;
			dateText = dateText_;
			title = title_;
			description = description_;
			subjectId = subjectId_;
			date = date_;
			homeworkId = huiswerkId_;
			isFinished = isFinished_;
			isDone = isDone_;
			hasNote = hasNote_;
			roosterId = roosterId_;
			color = color_;
			subjectName = subjectName_;
			phoneNumber = phoneNumber_;
			mobileNumber = mobileNumber_;
			hasAttachment = hasAttachment_;
			weekNumber = weekNumber_;
			subjectIndex = subjectIndex_;  
			dayNumber = dayNumber_;
			isCancelled = isCancelled_;
			
			room = "";
			teacher = "";
			group = "";
		}
	}

	

	// all lesson slots of the day.

	private DayItem[] items;

	// Long click on a lesson: show and speak its homework.
	private final OnLongClickListener longClickListener = new OnLongClickListener() 
	{
		@Override
		public boolean onLongClick(View classView)
		{
			int itemId = (Integer) classView.getTag();

			int index = (Integer) classView.getTag();
			final DayItem item = items[index];

			// try and find information around title etc.
			HuiswerkDbHelper.HuiswerkToetsCursor homeworkCursor = database.getHuiswerkByDatumVak(item.date,item.subjectId);
			
			// Reading starts at the cursor's current row without moving it first, so it is assumed
			// to be on the first row when non-empty.
			if(homeworkCursor.getCount()>0)
			{
				// build up heading string.
				String weekDay = HomeWorkUtils.getWeekdayString(appContext, item.subjectIndex); // need to show correct weekday.
				String text = weekDay + String.format(" %d/%d  [%s] %s~%s\n\n",
						item.weekNumber,item.dayNumber,HomeWorkUtils.formatLessonNumber(item.hourNumber, false)  ,
						HomeWorkUtils.formatTimeFromInt(item.startTime),HomeWorkUtils.formatTimeFromInt(item.endTime));
				
				text = text + item.title + " (" + item.subjectName + ")" + "\n\n"; 
				
				// speak summary.
				if(!HomeWorkUtils.isTtsDisabled(activity))
					mainActivity.getTextToSpeech().speak(item.title, TextToSpeech.QUEUE_ADD, null);
			
				// Every queued phrase uses QUEUE_ADD, so the summary and each row are spoken in
				// order after anything already playing.
				while(homeworkCursor.isAfterLast()==false) {
					String addText = "";
					if(homeworkCursor.getHoofdstuk().length()>0) addText = HomeWorkUtils.getChapterLabelWithColon(activity) + homeworkCursor.getHoofdstuk() + "\n";
					if(homeworkCursor.getPagina().length()>0) addText+= HomeWorkUtils.getPageLabelWithColon(activity) + homeworkCursor.getPagina() + "\n";
					addText+=homeworkCursor.getOmschrijving();
					text+= addText + "\n\n";

					// speak all contents.

					if(!HomeWorkUtils.isTtsDisabled(activity))
					{
						// isDone is set for homework rows of type 1, which are spoken with the
						// test label.
						if(item.isDone) mainActivity.getTextToSpeech().speak(getString(R.string.test_label), TextToSpeech.QUEUE_ADD, null);
						if(homeworkCursor.getHoofdstuk().length()>0) mainActivity.getTextToSpeech().speak(chapterLabel, TextToSpeech.QUEUE_ADD, null);
						if(homeworkCursor.getHoofdstuk().length()>0) mainActivity.getTextToSpeech().speak(homeworkCursor.getHoofdstuk(), TextToSpeech.QUEUE_ADD, null);
						if(homeworkCursor.getPagina().length()>0) mainActivity.getTextToSpeech().speak(pageLabel, TextToSpeech.QUEUE_ADD, null);
						if(homeworkCursor.getPagina().length()>0) mainActivity.getTextToSpeech().speak(homeworkCursor.getPagina(), TextToSpeech.QUEUE_ADD, null);
						if(homeworkCursor.getOmschrijving().length()>0) mainActivity.getTextToSpeech().speak(homeworkCursor.getOmschrijving(), TextToSpeech.QUEUE_ADD, null);
					}
					homeworkCursor.moveToNext();
				}

				// show as toast.
				Toast toast = Toast.makeText(appContext, text,	Toast.LENGTH_LONG);
				
				toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
				// speak something to know we are done.
				if(!HomeWorkUtils.isTtsDisabled(activity)) 
				{ 
					HashMap<String, String> myHashAlarm = new HashMap<>();
					// The final blank utterance carries the id "_complete" so the end of this
					// spoken sequence can be recognised.
					myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "_complete");
					mainActivity.getTextToSpeech().speak(" ", TextToSpeech.QUEUE_ADD, myHashAlarm); 
				}
				
			} else {
				if(!HomeWorkUtils.isTtsDisabled(activity))
				{
					// "---" in the string resource is replaced by the lesson title and "+++" by
					// the short date.
					String tts = getString(R.string.no_homework_speech).replace("---", item.title).replace("+++", HomeWorkUtils.formatDateShort(item.date));
					mainActivity.getTextToSpeech().speak(tts, TextToSpeech.QUEUE_ADD, null);
				}
			}
			
			// clean up.
			homeworkCursor.close();
			// Returning true consumes the long click, so the click listener does not also fire.
			return true;
		}
	};

	// Context menu
	private final OnClickListener contextClickListener = new OnClickListener() 
	{
		public void onClick(View view) 
		{
			// Trigger the context menu for this view
			view.showContextMenu();
		}
	};

	
	// "Today" button for the date label.
	private final OnClickListener todayClickListener = new OnClickListener()
	{
		public void onClick(View view) 
		{
			mainActivity.showToday();
		}
	};

	
	
	// pagers next button
	private final OnClickListener nextClickListener = new OnClickListener()
	{
		public void onClick(View view) 
		{
			mainActivity.showNextPage();
		}
	};

	// pagers previous button
	private final OnClickListener previousClickListener = new OnClickListener()
	{
		public void onClick(View view) 
		{
			mainActivity.showPreviousPage();
		}
	};


	// Date picker callback
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth)
			{
				// The date fields are overwritten, but the current time of day is kept.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, monthOfYear);
				cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				
				Date date = new Date(year-1900, monthOfYear, dayOfMonth);
				
				mainActivity.showDate(cal);
			}
	};
	

	private void openHomework(int index)
	{
		final DayItem item = items[index];
		
		// open huiswerk entry for today on this date, subject
		if(item.isHomework==true)
		{
			Intent i = new Intent(activity, EditHuiswerk.class);
    		Bundle extras = new Bundle();
    		// An existing homework id opens that entry. Otherwise subject and date are passed so a
    		// new entry can be created.
    		if(item.homeworkId!= 0) // easy to find correct edit window.
    		{
    			extras.putInt("_id", item.homeworkId);	
    		} else { // not yet existing.
    			extras.putInt("_vakid",item.subjectId);	
    			extras.putInt("_datum", item.date);
    		}
    		i.putExtras(extras);
    		startActivity(i);
			
		}
		
	}
	/**
	 * Only marks the unfinished homework rows as finished and never clears the flag. Sync is
	 * requested only if a row actually changed.
	 */
	private void toggleDone(int index)
	{
		final DayItem item = items[index];
		Boolean changedItems=false;
		
		if(item.isHomework==true)
		{
			// mark all unfinished entries for this subject on this date as finished.
			HuiswerkDbHelper.HuiswerkToetsCursor homeworkCursor = database.getHuiswerkByDatumVak(item.date,item.subjectId);
			while(homeworkCursor.isAfterLast()==false) {
				if(homeworkCursor.getKlaar()==0)
				{
					database.updateHuiswerkKlaar(homeworkCursor.getId(),1);
					changedItems=true;
				}
				homeworkCursor.moveToNext();
			}
			homeworkCursor.close();

			if(changedItems==true) SyncHelper.requestSync(activity);
			// Reload and refresh widgets even when nothing changed, so the view matches the
			// database.
			reloadItems();
			HuisWerkMain.refreshAllWidgets(activity);
			HuisWerkMain.requestPrefsAndRingerRefresh(activity);
		}
		
	}
	/**
	 * Cancelling writes a rooster change with status -99 for this hour and date, either updating
	 * the existing one or inserting a new one. Restoring deletes that rooster change.
	 */
	private void toggleCancelled(int index)
	{
		final DayItem item = items[index];
		
		// create / delete rooster change for this index / date.
		if(item.isCancelled==false)
		{
			// see if already anything known about this lesson.
			HuiswerkDbHelper.RoosterLesCursor lesCursor = database.getRoosterLesForCell(item.hourNumber,item.date);
			
			if(lesCursor.getCount()>0)
			{
				database.updateRoosterLes(lesCursor.getId(),-99,item.hourNumber,item.startTime,
						item.endTime,item.subjectId,item.description,
						item.date,item.subjectName,item.mobileNumber,item.phoneNumber);
			} else {
				database.insertRoosterLes(HomeWorkUtils.findPeriodId(activity, item.date),-99,item.hourNumber,item.startTime,
						item.endTime,item.subjectId,item.description,
						item.date,item.subjectName,item.mobileNumber,item.phoneNumber);	
			}
			lesCursor.close();
			
		} else {
			// remove rooster entry so lesson comes back.
			HuiswerkDbHelper.RoosterLesCursor lesCursor = database.getRoosterLesForCell(item.hourNumber,item.date);
			if(lesCursor.getCount()>0)
			{
				// Deleting the rooster change brings the regular lesson back on the next reload.
				database.deleteRoosterWijziging(lesCursor.getId());
			}
			lesCursor.close();
		}
		SyncHelper.requestSync(activity);

		reloadItems();
		HuisWerkMain.refreshAllWidgets(activity);
		HuisWerkMain.requestPrefsAndRingerRefresh(activity);
		
	}
	private void openRoosterChanges(int index)
	{
		final DayItem item = items[index];
		Intent riSecondContent = null;

		// is there already a rooster entry?
		if(item.isRoosterChange==true)
		{
			riSecondContent = new Intent(activity,
					EditRoosterWijzigingen.class);
			Bundle extras = new Bundle();
			extras.putInt("_id", item.roosterId);					
			riSecondContent.putExtras(extras);
		} else {
			// no rooster entry yet, pass date and hour to create one.
			riSecondContent = new Intent(activity,
					EditRoosterWijzigingen.class);
			Bundle extras = new Bundle();
			extras.putInt("_datum", item.date);
			extras.putInt("_uur",item.hourNumber);
			riSecondContent.putExtras(extras);
		}
		startActivity(riSecondContent);
	}
	private void editLesson(int index)
	{
		final DayItem item = items[index];

		int roosterId = HomeWorkUtils.findPeriodId(activity, item.date);
		int week;

		// work out rotation index for rotating roosters.
		if(rotationType==1 || rotationType==3 || rotationType==4 || rotationType==5)
		{
			week = database.getRotationIndex(activity, calendar);
			week+=1; // switch to 1 based weeks.
		} else {
			week = 1;
		}

		Intent riSecondContent = new Intent(activity,EditRoosterUur.class);
		Bundle extras = new Bundle();
		// put some additional info in case the entry does not yet exist.
		extras.putInt("_week",week);
		extras.putInt("_dag", item.subjectIndex);
		extras.putInt("_uur",item.hourNumber);
		extras.putInt("_roosterid", roosterId);
		// Only rotation type 2 is passed as rotating.
		if(rotationType==2) extras.putInt("_rotating",1); else extras.putInt("_rotating",0);
		riSecondContent.putExtras(extras);
		startActivity(riSecondContent);
	}
	
	private void showContactDialog(int index)
	{
		final DayItem item = items[index];
		final String number = contactMobile ? item.mobileNumber : item.phoneNumber;

		// show phone term options to see what can be done.
		final AlertDialog dialog =  new AlertDialog.Builder(activity).create();
		// The dialog must be shown before setContentView on its window; the layout is installed
		// only after show().
		dialog.show();

		Window window = dialog.getWindow();
		window.setContentView(R.layout.phonecontact);

		ImageButton cell = (ImageButton) window.findViewById(R.id.imageButton3);
		ImageButton sms = (ImageButton) window.findViewById(R.id.ImageButto);
		ImageButton wa = (ImageButton) window.findViewById(R.id.ImageButton05);			
		
		// button to start actual phoning
		cell.setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View v)
            {
            	// All three buttons use the number of the chosen option.
            	dialPhone(number);
            	dialog.cancel();
            }
		});
		
		// button to send sms
		sms.setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View v)
            {
            	sendSms(number);
            	dialog.cancel();
            }
		});
		
		// button to send whatsapp
		wa.setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View v)
            {
            	sendWhatsApp(number);
            	dialog.cancel();
            }
		});
	}


	/**
	 * The section number is read back in onCreateView to work out this page's day offset.
	 */
	public static HuisWerkDayFragment newInstance(int sectionNumber) {
		HuisWerkDayFragment fragment = new HuisWerkDayFragment();
		Bundle args = new Bundle();
		args.putInt("section_number", sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	private void dialPhone(String number)
	{
		// fire intent to start phoning.
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		// ACTION_DIAL only opens the dialer with the number filled in and places no call itself.
		callIntent.setData(Uri.parse("tel:"+number));
		startActivity(callIntent);

	}

	// send an sms to this number.
	private void sendSms(String number)
	{
		Uri uri = Uri.parse("smsto:"+number);
		
		final Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		startActivity(Intent.createChooser(intent, "")); 


	}

	private void sendWhatsApp(String number)
    {
		// fire intent to start sending a whatsapp message.
		Uri uri = Uri.parse("smsto:"+number);
		
		final Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		// setPackage limits the send intent to that package, so other messaging apps are not
		// offered.
		intent.setPackage("com.whatsapp");
		startActivity(Intent.createChooser(intent, ""));
    }

	
	// Set correct language resources.
	private void applyLanguage(Context context)
	{
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(activity);

		// An empty preference leaves the system locale untouched. Otherwise the default locale is
		// changed for the whole process.
		String language = prefs.getString("HW_PREF_LANGUAGE", "");
		Configuration configuration = context.getResources().getConfiguration();
		if (language.length() > 0) {
			Locale locale = new Locale(language);
			Locale.setDefault(locale);
			configuration.locale = locale;
			context.getResources().updateConfiguration(configuration,
					context.getResources().getDisplayMetrics());
		}
	}


	// load the items in our list so UI can be build.
	private void reloadItems() {
		int lesId = 0;
		int index = 0;

		// establish header
		updateHeader();

		// date of the shown day.
		int date = calendar.get(Calendar.YEAR) * 10000
				+ calendar.get(Calendar.MONTH) * 100
				+ calendar.get(Calendar.DATE);

		// for school holidays just show the holiday name.
		if(SchoolDays.isHoliday(calendar) == true)
		{
			// use just one box.
			String holidayString = SchoolDays.getHolidayName(calendar);

			// Every item was already created with hasCustomText set to the holiday flag. Only
			// items[0] carries the name, and addItemViews checks only items[0].
			items[0].hasCustomText = true;

			items[0].customText = holidayString;

		} else {

			// try and read the items from the DB. lesson item.
			HuiswerkDbHelper.RoosterLesCursor roosterCursor = database.getRoosterLesForDay(date);
			while (roosterCursor.isAfterLast() == false) {
				lesId = roosterCursor.getUur();

				// The hour from the cursor is 1-based and indexes a 20-slot array, so a stored
				// hour outside 1..20 would throw ArrayIndexOutOfBoundsException.
				items[lesId - 1].isHomework = true;
				items[lesId - 1].color = Color.WHITE;
				items[lesId - 1].hourNumber = lesId;
				items[lesId - 1].isRoosterChange = false;

				items[lesId - 1].dateText = roosterCursor.getKort();
				items[lesId - 1].title = roosterCursor.getNaam();
				items[lesId - 1].subjectId = (int) roosterCursor.getVakId();
				items[lesId - 1].description = roosterCursor.getLokaal();
				items[lesId - 1].startTime = roosterCursor.getBegin();
				items[lesId - 1].endTime = roosterCursor.getEinde();
				items[lesId - 1].subjectName = roosterCursor.getLeraar();

				items[lesId - 1].phoneNumber = roosterCursor.getPhone();
				items[lesId - 1].mobileNumber = roosterCursor.getEmail();

				// also see if we had any homework for this lesson and add less
				// visible hint.
				cursor = database.getHuiswerkByDatumVak(date, roosterCursor.getVakId());
				if (cursor.getCount() > 0) // more than one possible, so update
				// and take last
				{
					while (cursor.isAfterLast() == false) {
						// When several homework rows match, homeworkId keeps the first row's id.
						// isFinished and the text fields end up holding the values of the last
						// row.
						if (items[lesId - 1].homeworkId == 0)
							items[lesId - 1].homeworkId = (int) cursor.getId();
						items[lesId - 1].isFinished = (cursor.getKlaar() == 1);
						if (cursor.getToets() == 0)
							items[lesId - 1].hasNote = true;
						items[lesId - 1].teacher = cursor.getHoofdstuk();
						items[lesId - 1].room = cursor.getPagina();
						items[lesId - 1].group = cursor.getOmschrijving();

						if (cursor.getToets() == 1) {
							items[lesId - 1].isDone = true;
							items[lesId - 1].teacher = cursor.getHoofdstuk();
							items[lesId - 1].room = cursor.getPagina();
							items[lesId - 1].group = cursor.getOmschrijving();
						}
						// see if we need an extra icon to show there is an
						// attachment.
						AbstractCursor photoCursor = database
								.getHuiswerkFoto((int) cursor.getId());
						if (photoCursor.getCount() > 0)
							items[lesId - 1].hasAttachment = true;
						photoCursor.close();
						cursor.moveToNext();
					}
				}
				cursor.close();
				roosterCursor.moveToNext();
			}
			roosterCursor.close();

			// rooster changes for this date.
			HuiswerkDbHelper.RoosterLesCursor roosterLesSpecialCursor = database.getRoosterLesForRoosterDay(date);
			// This loop runs after the regular lessons, so a rooster change for the same hour
			// overwrites that slot. It also clears homeworkId and the attachment flag before
			// searching homework again.
			while (roosterLesSpecialCursor.isAfterLast() == false) {
				lesId = roosterLesSpecialCursor.getUur();

				items[lesId - 1].isHomework = true;
				items[lesId - 1].color = Color.LTGRAY;
				items[lesId - 1].hourNumber = lesId;
				items[lesId - 1].isRoosterChange = true;
				items[lesId - 1].roosterId = (int) roosterLesSpecialCursor
						.getId();

				items[lesId - 1].dateText = roosterLesSpecialCursor.getKort();
				items[lesId - 1].title = roosterLesSpecialCursor.getNaam();
				items[lesId - 1].subjectId = (int) roosterLesSpecialCursor.getVakId();
				// An empty description in the rooster change keeps the description of the regular
				// lesson already in this slot.
				if (roosterLesSpecialCursor.getLokaal().length() > 0)
					items[lesId - 1]
							.description = roosterLesSpecialCursor.getLokaal();
				items[lesId - 1].startTime = roosterLesSpecialCursor.getBegin();
				items[lesId - 1].endTime = roosterLesSpecialCursor.getEinde();
				items[lesId - 1].isFinished = true;
				items[lesId - 1].isDone = false;
				items[lesId - 1].homeworkId = 0;
				items[lesId - 1].hasAttachment = false;
				items[lesId - 1].subjectName = roosterLesSpecialCursor.getLeraar();

				items[lesId - 1].phoneNumber = roosterLesSpecialCursor.getPhone();
				items[lesId - 1].mobileNumber = roosterLesSpecialCursor.getEmail();

				// Status -99 marks a cancelled lesson. toggleCancelled writes this same value, so
				// the two must stay in step.
				if(roosterLesSpecialCursor.getDag()==-99)
				{
					// cancelled class
					items[lesId - 1].isCancelled=true;
				}

				cursor = database.getHuiswerkByDatumVak(date, roosterLesSpecialCursor.getVakId());

				if (cursor.getCount() > 0) // more than one possible, so update
				// and take last
				{
					while (cursor.isAfterLast() == false) {
						if (items[lesId - 1].homeworkId == 0)
							items[lesId - 1].homeworkId = (int) cursor.getId();

						items[lesId - 1].isFinished = (cursor.getKlaar() == 1);
						if (cursor.getToets() == 0) {
							items[lesId - 1].hasNote = true;
							items[lesId - 1].teacher = cursor.getHoofdstuk();
							items[lesId - 1].room = cursor.getPagina();
							items[lesId - 1].group = cursor.getOmschrijving();
						}
						if (cursor.getToets() == 1) {
							items[lesId - 1].isDone = true;
							items[lesId - 1].teacher = cursor.getHoofdstuk();
							items[lesId - 1].room = cursor.getPagina();
							items[lesId - 1].group = cursor.getOmschrijving();
						}
						// see if we need an extra icon to show there is an
						// attachment.
						AbstractCursor photoCursor = database.getHuiswerkFoto((int) cursor.getId());
						if (photoCursor.getCount() > 0)
							items[lesId - 1].hasAttachment = true;
						photoCursor.close();
						cursor.moveToNext();
					}
				}
				cursor.close();

				roosterLesSpecialCursor.moveToNext();
			}
			roosterLesSpecialCursor.close();

			// for those missing colors we grab the vak info as well.
			for (index = 0; index < 20; index++)
				if (items[index].subjectId > 0) {
					HuiswerkDbHelper.VakInfoNewCursor colorCursor = database.getVakInfoNew(items[index].subjectId);
					if (colorCursor.getCount() > 0) {
						items[index].color = colorCursor
								.getKleur();
						if (items[index].subjectName.length() == 0)
							items[index].subjectName = colorCursor.getLeraar();
						if (items[index].phoneNumber.length() == 0)
							items[index].phoneNumber = colorCursor.getPhone();
						if (items[index].mobileNumber.length() == 0)
							items[index].mobileNumber = colorCursor.getEmail();
					}
					colorCursor.close();
				}
		}
		// minSlotMinutes must be computed before addItemViews, because every proportional height
		// divides by it.
		computeMinSlot(); // figure out shortest lesson duration.
		addItemViews();
	}

	/**
	 * attempt to make sure UI gets rendered while database is busy to avoid UI
	 * confusion.
	 */
	private void requestSync() {
		// updateHeader clears the list and rebuilds the default items first. Posting reloadItems
		// 50 ms later lets the header draw before the database work starts.
		updateHeader();
		handler.postDelayed(syncRunnable, 50);
	}

	/**
	 * Get view representing a time gap.
	 */
	private View createGapView(int start, int end) {
		View inflatedView = null;

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		inflatedView = inflater.inflate(R.layout.gap_item, null);

		// populate it with the correct fields.
		RelativeLayout layout = (RelativeLayout) inflatedView
				.findViewById(R.id.layoutMovement);
		if (layout != null) {
			double startTime = (double) (start / 100) * 60
					+ (double) (start % 100);
			double endTime = (double) (end / 100) * 60 + (double) (end % 100);
			double summED = endTime - startTime;
			float density = getResources().getDisplayMetrics().density;
			int size = 0;
			// Gaps use the same height formula as lessons, without clamping to minSlotMinutes.
			if (proportional == false) {
				// size set to what hour block height property is, converted to
				// size at current density.
				size = (int) (hourHeight * density + 0.5f);
			} else {
				// scale to minimal span.
				size = (int) ((hourHeight * ((float) summED / (float) minSlotMinutes) * density) + 0.5f);
			}
			layout.setMinimumHeight(size);

			// set click listener so we can display context menu, pass in index
			// of 99 to indicate no data is available
			layout.setOnClickListener(contextClickListener);
			// Tag 99 cannot collide with real slot indexes 0..19. onCreateContextMenu treats it as
			// "no lesson here".
			layout.setTag(99); // optional data from the items list to create
			// proper context menu.
			registerForContextMenu(layout);
		}

		return inflatedView;
	}

	/**
	 * Get a view that represents a lesson (homework or not).
	 */
	private View createLessonView(int index) {
		View inflatedView = null;
		// first of all get a handle on the entire object.
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		inflatedView = inflater.inflate(R.layout.lesson_item, null);

		// populate it with the correct fields in layout.

		DayItem item = items[index];
		RelativeLayout layout = (RelativeLayout) inflatedView
				.findViewById(R.id.layoutMovement);
		TextView lblLesson = (TextView) inflatedView
				.findViewById(R.id.textViewLesson);
		TextView lblStart = (TextView) inflatedView
				.findViewById(R.id.textViewStart);
		TextView lblEnd = (TextView) inflatedView.findViewById(R.id.textViewEnd);
		TextView lblSubject = (TextView) inflatedView
				.findViewById(R.id.textViewSubject);
		TextView lblDescription = (TextView) inflatedView
				.findViewById(R.id.textViewDescription);
		TextView lblLuChDePa = (ScrollingTextView) inflatedView
				.findViewById(R.id.textViewLuChDePa);
		ImageView imgAttachment = (ImageView) inflatedView
				.findViewById(R.id.imageViewAttachmentIcon);
		ImageView imgFlag = (ImageView) inflatedView
				.findViewById(R.id.imageViewFlagIcon);

		if (layout != null) {
			Resources localResources = getResources();

			// want to show actual color as gradient over which the text for the
			// lesson is built up.
			int colors[] = new int[2];
			colors[0] = item.color;
			colors[1] = HomeWorkUtils.lightenColor(item.color);
			GradientDrawable gradient = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, colors);

			// A cancelled lesson replaces the gradient with plain white and uses black text below.
			if (item.isCancelled == true)
				gradient.setColor(Color.WHITE);

			// The current lesson is the one on today's date whose start is at or before now and
			// whose end is after now. The end minute itself does not count.
			if (todayDate == item.date && nowTime >= item.startTime
					&& nowTime < item.endTime) {
				// mark the current lesson with a red border.
				int strokeWidth = (int) (5);
				int strokeColor = Color.RED;

				// The stroke width is in pixels, not dp.
				gradient.setStroke(strokeWidth, strokeColor);
			}
			
			layout.setBackgroundDrawable(gradient);

			// figure out time span to set height property of the container to.
			double startTime = (double) (item.startTime / 100) * 60
					+ (double) (item.startTime % 100);
			double endTime = (double) (item.endTime / 100) * 60
					+ (double) (item.endTime % 100);
			double summED = endTime - startTime;
			// Lessons are never drawn shorter than the shortest lesson. Gap and empty views skip
			// this clamp.
			if (summED < minSlotMinutes)
				summED = minSlotMinutes;

			// since height needs to be set in pixel and we don't know density
			// beforehand we need to translate dp to pixel.
			float density = localResources.getDisplayMetrics().density;
			int size = 0;
			// With proportional heights, the height is hourHeight * span / minSlotMinutes *
			// density, rounded. For example, 65 dp, a 90-minute span, a 45-minute minimum and
			// density 2 give 260 px.
			if (proportional == false) {
				// size set to what hour block height property is, converted to
				// size at current density.
				size = (int) (hourHeight * density + 0.5f);
			} else {
				// scale to minimal span.
				size = (int) ((hourHeight * ((float) summED / (float) minSlotMinutes) * density) + 0.5f);
			}

			// use adjusted parameters to set layout
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
			layout.setLayoutParams(lp);

			// set click listener so we can display context menu, pass in index
			// of the item.
			layout.setOnClickListener(contextClickListener);
			layout.setOnLongClickListener(longClickListener);
			layout.setTag(index); // optional data from the items list to create
			// proper context menu.

			registerForContextMenu(layout);

		}

		// populate extra items directly from items list.
		if (lblLesson != null)
			lblLesson.setText(HomeWorkUtils.formatLessonNumber(item.hourNumber, item.isRoosterChange));

		if (lblStart != null)
			lblStart.setText(HomeWorkUtils.formatTimeFromInt(item.startTime));

		if (lblEnd != null)
			lblEnd.setText(HomeWorkUtils.formatTimeFromInt(item.endTime));

		if (lblSubject != null) {
			lblSubject.setText((item.isCancelled==true)?getString(R.string.lesson_cancelled):item.title);
		}

		if (lblDescription != null)
			lblDescription.setText((item.isCancelled==true)?":-)":(item.description.length() > 0) ? item.description : "");

		if (lblLuChDePa != null) 
		{
			if(item.isCancelled==false)
			{
				String luCh = "";
				if (item.subjectName.length() > 0)
					luCh = item.subjectName;
				String dePa = "";

				if (item.teacher.length() > 0)
					dePa = HomeWorkUtils.getChapterLabel(activity) + item.teacher + "  ";
				if (item.room.length() > 0)
					dePa += HomeWorkUtils.getPageLabel(activity)+ item.room + "  ";
				dePa += item.group;

				if (dePa.length() > 0)
					luCh = luCh + " / " + dePa;

				lblLuChDePa.setText(luCh);
			} else {
				lblLuChDePa.setText("");
			}

		}

		// if homework icons are available add homework and completed icons.
		if (imgFlag != null)
		{
			if(item.isCancelled==false)
			{
				if (item.isDone == true) 
				{
					if (item.isFinished == false)
						imgFlag.setImageResource(R.drawable.green_flag);
					else {
						imgFlag.setImageResource(R.drawable.green_flag_done);
					}
				} else {
					if (item.hasNote == false)
						imgFlag.setImageResource(0);
					else {
						if (item.isFinished == false)
							imgFlag.setImageResource(R.drawable.red_flag);
						else
							imgFlag.setImageResource(R.drawable.red_flag_done);
					}
				}
			} else {
				imgFlag.setImageResource(0);
			}
		}
		// add in case attachments exist.
		if (imgAttachment != null) {
			if(item.isCancelled==false)
			{
				if (item.hasAttachment == false)
					imgAttachment.setImageResource(0);
				else
					imgAttachment.setImageResource(R.drawable.attachment_black);
			} else {
				imgAttachment.setImageResource(0);
			}
		}
		
		// set text colour to contrasting colors
		
		int txtColorId,colBlack;
		colBlack = Color.BLACK;
		
		if(item.isCancelled==false)
		{
			txtColorId = HomeWorkUtils.getContrastTextColor(item.color);
		} else {
			txtColorId=colBlack;
		}
		
		// make done items blinking.
		if(item.isDone == true && item.isFinished == false)
		{
		    Animation anim = new AlphaAnimation(0.0f, 1.0f);
		    anim.setDuration(100); //You can manage the time of the blink with this parameter
		    anim.setInterpolator(new LinearInterpolator());
		    // Eight reverse repeats give nine 100 ms fades, so the blink lasts about 0.9 s. Only
		    // tests that are not yet finished blink.
		    anim.setRepeatCount(8);
		    anim.setRepeatMode(Animation.REVERSE);
			
		    layout.setAnimation(anim);
		}
		
		lblLesson.setTextColor(txtColorId);
		lblStart.setTextColor(txtColorId);
		lblEnd.setTextColor(txtColorId); 
		lblSubject.setTextColor(txtColorId);
		lblDescription.setTextColor(txtColorId);
		lblLuChDePa.setTextColor(txtColorId);
		

		return inflatedView;
	}

	/**
	 * Get view representing a title for a date, one character per line.
	 */
	private View createTitleView(String title) {
		int pos;
		View inflatedView = null;

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		inflatedView = inflater.inflate(R.layout.title_item, null);

		// populate it with the correct fields.
		LinearLayout layout = (LinearLayout) inflatedView
				.findViewById(R.id.layoutHeader);
		if (layout != null) {

			// One TextView per character stacks the holiday name vertically.
			for (pos = 0; pos < title.length(); pos++) {
				TextView view = new TextView(activity);
				view.setText(title.substring(pos, pos + 1));
				view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				view.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				view.setGravity(Gravity.CENTER_HORIZONTAL);
				layout.addView(view);
			}
		}

		return inflatedView;
	}

	/**
	 * get view representing empty slot.
	 */
	private View createEmptyView(int index) {
		View inflatedView = null;

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		inflatedView = inflater.inflate(R.layout.gap_item, null);

		// populate it with the correct fields.
		RelativeLayout layout = (RelativeLayout) inflatedView
				.findViewById(R.id.layoutMovement);
		DayItem item = items[index];
		if (layout != null) {
			// find actual weight this has compared to a block, based on
			// start and end.
			double startTime = (double) (item.startTime / 100) * 60
					+ (double) (item.startTime % 100);
			double endTime = (double) (item.endTime / 100) * 60
					+ (double) (item.endTime % 100);
			double summED = endTime - startTime;

			float density = getResources().getDisplayMetrics().density;
			int size = 0;
			if (proportional == false) {
				// size set to what hour block height property is, converted to
				// size at current density.
				size = (int) (hourHeight * density + 0.5f);
			} else {
				// scale to minimal span.
				size = (int) ((hourHeight * ((float) summED / (float) minSlotMinutes) * density) + 0.5f);
			}
			layout.setMinimumHeight(size);

			// set click listener so we can display context menu, pass in index
			layout.setOnClickListener(contextClickListener);
			layout.setTag(index); // optional data from the items list to create
			// proper context menu.

			registerForContextMenu(layout);

		}
		return inflatedView;
	}

	/**
	 * Display a date picker dialog.
	 */
	private void showDatePicker() {
		// build the date picker dialog with the current date as start date.
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		int month = now.get(Calendar.MONTH);
		int day = now.get(Calendar.DATE);
		DatePickerDialog dialog;

		// start using dialog from correct theme.
		if (fixDatePicker == false) {
			dialog = new DatePickerDialog(activity, dateSetListener, year, month,
					day);
		} else {
			dialog = new DatePickerDialog(activity,
					android.R.style.Theme_Holo_Light_Dialog, dateSetListener,
					year, month, day);
		}
		dialog.show();

	}

	/**
	 * fill in initial slots for the UI to display.
	 */
	private void addItemViews() {
		int index = 0;
		LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.AdapterViewItemsLayout);

		if((items[0].hasCustomText==true))
		{
			layout.addView(createTitleView(items[0].customText));
		} else {

			int previousEnd = 0;

			// numHours comes from preferences and must not exceed the 20 slots allocated in
			// onCreateView.
			for (index = 0; index < numHours; index++) {
				// gaps only in proportional mode.

				if (previousEnd > 0) {
					// A gap view is inserted only in proportional mode, and only when this slot
					// starts after the latest end seen so far.
					if (items[index].startTime > previousEnd && proportional == true)
						layout.addView(createGapView(previousEnd,
								items[index].startTime)); // add empty time
					// block
				}

				if (items[index].isHomework == true)
					layout.addView(createLessonView(index)); // add item for lesson
				else
					layout.addView(createEmptyView(index)); // add item for no lesson.
				// previousEnd only grows. When a slot does not end later, it is advanced by
				// minSlotMinutes instead.
				if (items[index].endTime > previousEnd)
					previousEnd = items[index].endTime;
				else
					previousEnd += minSlotMinutes;
			}
		}
	}

	/**
	 * Update header info.
	 * 
	 */
	private void updateHeader() {
		LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.AdapterViewItemsLayout);
		layout.removeAllViews();

		// java.util.Date takes years offset from 1900 and a 0-based month, matching the Calendar
		// fields passed in.
		String dateTitle = HomeWorkUtils.formatDate(" EEEE dd MMMM", new Date(calendar.get(Calendar.YEAR)-1900,  calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)));
		


		// Dates are encoded as year*10000 + month*100 + day with a 0-based month, so March 14
		// gives year*10000 + 214. This must match todayDate in onResume and the dates stored in
		// the database.
		int date = calendar.get(Calendar.YEAR) * 10000
				+ calendar.get(Calendar.MONTH) * 100
				+ calendar.get(Calendar.DATE);

		// Reset before the lookup so that a period without a schedule name falls back to type 0.
		rotationType = 0;

		int roosterId = HomeWorkUtils.findPeriodId(activity, date);
		HuiswerkDbHelper.RoosterNaamCursor roosterNaamCursor = database.getRoosterNaam(roosterId);

		String rotation;

		if(roosterNaamCursor.getCount()>0)
		{
			rotationType = roosterNaamCursor.getType();
			rotation = roosterNaamCursor.getNaam();
		} else {
			rotation = "";
		}
		roosterNaamCursor.close();

		dateLabel.setText(String.format("%s\n%s", dateTitle, rotation));
		// current date special color
		if (date == todayDate)
			dateLabel.setTextColor(Color.RED);
		else
			dateLabel.setTextColor(defaultTextColors);

		// get date,week number etc.
		int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
		int monthDay = calendar.get(Calendar.DATE);
		int month = 1 + calendar.get(Calendar.MONTH);

		// check if we have a holiday.
		boolean holiday = SchoolDays.isHoliday(calendar);

		// lesson items 1 .. 20 with default times.

		int index = 0;

		for (index = 0; index < 20; index++) {
			HuiswerkDbHelper.LesUurCursor lesUurCursor = database.getLesUur(index + 1);
			// Each slot starts as an empty, finished, dark grey non-lesson with the default times
			// for hour index+1. reloadItems then fills in real lessons over these defaults.
			items[index] = new DayItem(false, false, holiday, "", (index + 1), lesUurCursor.getStart(),
					lesUurCursor.getStop(), "", "", "", 0, date,
					0, true, false, false, 0, Color.DKGRAY, "", "",
					"", false,monthDay,weekDay,month,false);
			lesUurCursor.close();
		}

	}



	/***
	 * detect minimum time slot to use to compute the weight of each item on
	 * overall scale.
	 */
	private void computeMinSlot() {
		int lesId, startTime, endTime;
		lesId = 1;

		// Start high so that any real lesson span is smaller. If no lesson among the first
		// numHours has valid times, it stays 9999.
		minSlotMinutes = 9999;

		while (lesId <= numHours) {
			if (items[lesId - 1].isHomework == true) {
				startTime = items[lesId - 1].startTime;
				endTime = items[lesId - 1].endTime;

				// for some hours there is no startTime, just class number.
				if (startTime != 0 && endTime != 0 && startTime < endTime) {

					// HHMM converts to minutes since midnight. For example, 0830 gives 8*60 + 30 =
					// 510, and 0915 gives 555, a span of 45.
					double start = (double) (startTime / 100) * 60
							+ (double) (startTime % 100);
					double end = (double) (endTime / 100) * 60
							+ (double) (endTime % 100);
					double summE = end - start;
					if (summE < minSlotMinutes)
						minSlotMinutes = (int) summE;
				}
			}
			lesId++;

		}
		
	}

	/**
	 * point our calendar to the next school week day.
	 */
	public void advanceToSchoolDay() {
		boolean done = false;

		int index = 0;
		// At most seven days are checked. If no day satisfies isWeekStartDay, the calendar ends up
		// seven days further on.
		while (done == false && index < 7) {
			int day = calendar.get(Calendar.DAY_OF_WEEK);

			if (HomeWorkUtils.isWeekStartDay(activity, day)) {
				// found this guy! we are done.
				done = true;
			} else {

				// add one day.
				calendar.add(Calendar.DATE, 1);
			}
			index++;
		}

		// if no school day was found within a week, nothing more is done.
	}


	public void handleSync()
	{
		Log.e("HwSync","HuisWerkDayFragment, calling HandleSync()");
		requestSync();
	}

	
	/**
	 * advance page to the next day.
	 */
	public void nextDay() {
		// add one day.
		calendar.add(Calendar.DATE, 1);

		// advance to next 'school day' so we skip weekend etc.
		advanceToSchoolDay();
		
	}

	/**
	 * go back to the previous page.
	 */
	public void previousDay() {
		// go back one day.
		calendar.add(Calendar.DATE, -1);

		// step back to the previous 'school day'.

		boolean done = false;
		int index = 0;
		// This mirrors advanceToSchoolDay backwards and moves at most seven days.
		while (done == false && index < 7) {
			int day = calendar.get(Calendar.DAY_OF_WEEK);

			if (HomeWorkUtils.isWeekStartDay(activity, day)) {
				// found this guy! we are done.
				done = true;
			} else {
				// go back one day.
				calendar.add(Calendar.DATE, -1);
			}
			index++;
		}
	}

	/**
	 * Move the calendar to the day this page shows, relative to the selected
	 * date at the middle page.
	 */
	public void resetToSelectedDay() {

		// get the date we want
		calendar = mainActivity.getSelectedDate();

		// what time is it.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);

		// offset of this page from the middle page.
		int adjust = (HuisWerkMain.NUM_PAGES - 1) / 2;

		// The page offset is measured from the middle page. For example, with pageCount 5, adjust
		// is 2, so section 0 steps back two school days and section 4 steps forward two.
		int pageOffset = sectionNumber - adjust;

		// use offset to advance through list to get to the page.
		advanceToSchoolDay();

		// Each step moves one school day, skipping days for which isWeekStartDay is false.
		for (int step = 0; step < Math.abs(pageOffset); step++) {
			if (pageOffset < 0)
				previousDay();
			else
				nextDay();
		}
	}

	/**
	 * reapply language on configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// A configuration change can restore the system locale, so the chosen language is applied
		// again.
		super.onConfigurationChanged(newConfig);

		// set desired locale.
		applyLanguage(activity);
	}

	/**
	 * Handle context menu item.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem aItem) {

		// check if we are in a visible tab as all fragments will get context
		// menu thing also :-(
		if (getUserVisibleHint() == false)
			return super.onContextItemSelected(aItem);

		// The menu item id carries the slot index, and the order selects the action, as assigned
		// in onCreateContextMenu. Both numbers must stay consistent between the two methods.
		int index = aItem.getItemId(); // index into items

		switch (aItem.getOrder()) {
		case 0:
			openHomework(index);
			return true;

		case 1:
			toggleDone(index);
			return true;

		case 2:
			toggleCancelled(index);
			return true;
			
		case 3:
			openRoosterChanges(index);
			return true;

		case 4:
			editLesson(index);
			return true;

		// Both phone options open the same dialog.
		case 5:
		case 6:
			contactMobile = (aItem.getOrder() == 6);
			showContactDialog(index);
			return true;
		}

		return false;
	}

	/**
	 * create context menu
	 */
	@Override
	public void onCreateContextMenu(ContextMenu aMenu, View aView,
			ContextMenu.ContextMenuInfo aMenuInfo) {
		super.onCreateContextMenu(aMenu, aView, aMenuInfo);

		int index = (Integer) aView.getTag();

		if (index == 99) // no valid events.
		{
			String weekDay = HomeWorkUtils.getWeekdayString(activity,items[0].subjectIndex); //  show correct day name for empty spots.	 
			String text= weekDay + 	String.format(" %d/%d\n",items[0].weekNumber,items[0].dayNumber);    	
			aMenu.setHeaderTitle(text);
			// The item id is 0, so choosing this option acts on items[0] and its date.
			aMenu.add(0, 0, 3, getString(R.string.add_rooster_change)); // only option is to add.
		} else {
			DayItem item = items[index];
			if (item.isHomework == false) {
				String weekDay = HomeWorkUtils.getWeekdayString(activity, item.subjectIndex);
				String text= weekDay + String.format(" %d/%d  [%s] %s~%s\n",
						item.weekNumber,item.dayNumber,HomeWorkUtils.formatLessonNumber(item.hourNumber, false),
						HomeWorkUtils.formatTimeFromInt(item.startTime),HomeWorkUtils.formatTimeFromInt(item.endTime));
				
				aMenu.setHeaderTitle(text);
				aMenu.add(0, index, 3, getString(R.string.add_rooster_change)); // option to add a rooster change.
				aMenu.add(0, index, 4, getString(R.string.edit_lesson)); // option to edit the lesson.
			} else {
				// it is a lesson item we clicked. all options are possible.
				if(item.isCancelled==false)
				{
					String weekDay = HomeWorkUtils.getWeekdayString(activity, item.subjectIndex);
					String text= weekDay + String.format(" %d/%d  [%s] %s~%s\n",
							item.weekNumber,item.dayNumber,HomeWorkUtils.formatLessonNumber(item.hourNumber, false),
							HomeWorkUtils.formatTimeFromInt(item.startTime),HomeWorkUtils.formatTimeFromInt(item.endTime));
					String template = text + item.title + " (" + item.subjectName + ")";
					aMenu.setHeaderTitle(template);
					
					if (item.homeworkId == 0)
						aMenu.add(0, index, 0,getString(R.string.add_homework)); // option to add
																						// homework for subject on
																						// that date
					else {
						if(item.isDone == false)
							aMenu.add(0, index, 0,
									getString(R.string.edit_homework)); // option to edit
																			// homework for subject on that date.
							else
							aMenu.add(0, index, 0,
									getString(R.string.test_label) + " " + getString(R.string.edit_label));
					}
					
					if (item.isFinished == false) { 
						aMenu.add(0, index, 1, ((item.isDone == false)?getString(R.string.homework_label):getString(R.string.test_label)) + " " + getString(R.string.finished_label)); 

					}
					
					aMenu.add(0, index, 2, getString(R.string.cancel_lesson)); // option to mute the lesson.
					aMenu.add(0, index, 3,getString(R.string.add_rooster_change)); // option to add roosterchange for lesson.
					aMenu.add(0, index, 4,getString(R.string.edit_lesson)); // option to edit the lesson.
					if (item.phoneNumber.length() > 0) // option to contact teacher with regular line if present.
						aMenu.add(0, index, 5,getString(R.string.call_phone) + item.phoneNumber);
					if (item.mobileNumber.length() > 0) // option to contact teacher with mobile line if present.
						aMenu.add(0, index, 6,getString(R.string.call_mobile) + item.mobileNumber);
		} else {
			String weekDay = HomeWorkUtils.getWeekdayString(activity,
					item.subjectIndex);
			String text= weekDay + 
					String.format(" %d/%d  [%s] %s~%s\n",
							item.weekNumber,item.dayNumber,HomeWorkUtils.formatLessonNumber(item.hourNumber, false),
							HomeWorkUtils.formatTimeFromInt(item.startTime),HomeWorkUtils.formatTimeFromInt(item.endTime));
			
			aMenu.setHeaderTitle(text + getString(R.string.lesson_cancelled));

			aMenu.add(0, index, 2, getString(R.string.restore_lesson)); // option to unmute the lesson.
			
		}
		}
					
	}

	}

	/**
	 * create option items that can be selected.
	 */
	@Override
	public void onCreateOptionsMenu(Menu aMenu, MenuInflater aMenuInflater) {
		aMenuInflater.inflate(R.menu.huiswerkmain, aMenu);
	}

	/**
	 * Create view.
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// set options to have a menu.
		setHasOptionsMenu(true);

		// create handler to run delayed sync tasks from.
		handler = new Handler();

		syncRunnable = new Runnable() {
			@Override
			public void run() {
				reloadItems();
			}
		};

		activity = getActivity();
		mainActivity = (HuisWerkMain) getActivity();
		self = this;
		
		// get position from our arguments
		sectionNumber = getArguments().getInt("section_number");

		rootView = inflater.inflate(R.layout.day_fragment, container,
				false);

		// set desired locale to override whatever is automatically picked.
		applyLanguage(activity);

		// show the ad bar only when enabled, otherwise hide it.
		if (HomeWorkUtils.isProFlavorStrict(activity))
		{
			adView = (AdView) rootView.findViewById(R.id.adView);
			final AdRequest adRequest = new AdRequest.Builder().build();
			final Handler hand = new Handler();
			hand.postDelayed(new Runnable()
			{
				@Override
				public void run() {
					// The ad is requested 3 s later, and only if the ad view is actually on screen
					// by then.
					if (adView.isShown()) {
						adView.loadAd(adRequest);
					}
				}
			}, 3000);

			// Load the animation like this
			Animation refreshAnim = AnimationUtils.loadAnimation(activity, R.anim.roe);

			RelativeLayout adLayout = (RelativeLayout) rootView.findViewById(R.id.RelativeLayout1);
			adLayout.startAnimation(refreshAnim);
		} else {
			// set visibility for ad thing to off.
			adView = (AdView) rootView.findViewById(R.id.adView);
			adView.setVisibility(View.GONE);

			RelativeLayout adLayout = (RelativeLayout) rootView.findViewById(R.id.RelativeLayout1);
			adLayout.setVisibility(View.GONE);
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		fixDatePicker = prefs.getBoolean("HW_PREF_FIX_DATEPICKER_CRASH", false);

		chapterLabel = prefs.getString("HW_PREF_CHAPTER_STRING", "");
		if(chapterLabel.length() == 0) chapterLabel = getString(R.string.chapter_label);
		// The separator is appended after the fallback, so both a custom label and the resource
		// label end with ":".
		chapterLabel +=":";
		pageLabel = prefs.getString("HW_PREF_PAGE_STRING", "");
		if(pageLabel.length() == 0) pageLabel = getString(R.string.page_label);
		pageLabel +=":";

		appContext = getActivity();

		// block height in dp from resources so that sizes look OK on current device.
		String heightVal = getString(R.string.hour_height);
		// hour_height must be a plain number in dp. Any other text makes parseFloat throw and the
		// view fails to create.
		hourHeight = Float.parseFloat(heightVal);

		// creating holders 
		items = new DayItem[20];

		nextButton = (ImageButton) rootView.findViewById(R.id.fwdButton); 
		previousButton = (ImageButton) rootView.findViewById(R.id.prevButton);
		dateLabel = (TextView) rootView.findViewById(R.id.TextViewDate);

		nextButton.setOnClickListener(nextClickListener);
		previousButton.setOnClickListener(previousClickListener);
		dateLabel.setOnClickListener(todayClickListener);

		rootLayout = (LinearLayout) rootView.findViewById(R.id.backgroundLinearLayout);
		itemsLayout = (LinearLayout) rootView.findViewById(R.id.AdapterViewItemsLayout);
		scrollView = (ScrollView) rootView.findViewById(R.id.ScrollView);

		// The first page has no previous day and the last page has no next day, so those buttons
		// are hidden.
		if (sectionNumber == 0)
			previousButton.setVisibility(View.INVISIBLE);

		// hide next button also for last page.
		if (sectionNumber == HuisWerkMain.NUM_PAGES - 1)
			nextButton.setVisibility(View.INVISIBLE);

		// make sure database is open
		database = new HuiswerkDbHelper(activity);

		// default colors for text when there are no highlight concerned.
		defaultTextColors = dateLabel.getTextColors();

		// reset to the selected day while the adapter is updating.
		if(mainActivity.adapterUpdating == true) 
			resetToSelectedDay();

		return rootView;
	}



	/**
	 * shutdown activity and close database
	 */
	@Override
	public void onDestroy() {
		// The database is opened in onCreateView, so it may still be null if no view was ever
		// created.
		if (database != null)
			database.close();
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}

	/**
	 * handle menu item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem aItem) {
	
		int id = aItem.getItemId();

		if (id == R.id.cal) {
			// show date picker
			showDatePicker();

			return true;
		}
		
		return super.onOptionsItemSelected(aItem);
	}

	/**
	 * Stop activity with user going away.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (adView != null) {
			adView.pause();
		}	
		
	}

	/**
	 * activity resumes (maybe after user changes settings). So update
	 * background.
	 */
	@Override
	public void onResume() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(activity);

		boolean usebackground = prefs.getBoolean("HW_PREF_USE_BACKGROUND",
				false);
		int clr = prefs.getInt("HW_PREF_BACKGROUND", 0xFFCCCC77);

		// Updating Lesson view
		if (usebackground == true) {
			rootLayout.setBackgroundColor(clr);
		} else {
			// A fully transparent colour, used when the custom background is off.
			rootLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		
		Calendar calendar = Calendar.getInstance();
		// Same 0-based month encoding as updateHeader, so that todayDate == item.date holds for
		// the shown day.
		int date = calendar.get(Calendar.YEAR) * 10000
				+ calendar.get(Calendar.MONTH) * 100
				+ calendar.get(Calendar.DATE);
		// todayDate and nowTime are static and shared by every page. They are only refreshed here,
		// so the red current-lesson border reflects the time of the last resume.
		todayDate = date;
		// Time is encoded as HHMM, so 13:45 becomes 1345. Lesson start and end times use the same
		// encoding, which lets createLessonView compare them directly.
		nowTime = 100 * calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE);
		// get default / custom number of hours to display.
		numHours = prefs.getInt("HW_PREF_NUMHOURS", 10);

		// see if timeslot indication needs to be exacting or simplified.
		proportional = prefs.getBoolean("HW_PREF_PROPORTIONAL", true);

		// Items are loaded here only while the main activity reports the adapter is updating.
		// Otherwise the lesson list stays as it was.
		if(mainActivity.adapterUpdating == true) 
			requestSync();

		if (adView != null) {
			adView.resume();
		}
		super.onResume();
	}

}
