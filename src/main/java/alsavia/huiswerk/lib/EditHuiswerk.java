/*
 * Screen for creating or editing one homework or test entry. It fills its form from the database
 * or from intent extras, lets the user pick a subject, date, reminder, photo and attached
 * document, and writes everything back when Save is chosen. The entry's working state (id,
 * subject, date key, reminder, file paths) lives in static fields that the listeners, the
 * lifecycle methods and the save path all read and write. Dates travel as integer keys of
 * year*10000 + zero-based month*100 + day, and reminders as longs that add an HHMM time;
 * refreshDate turns a date key back into dateCalendar. Attachments picked from other apps are
 * copied on a worker thread into app files, and a handler refreshes the view buttons when the copy
 * ends.
 */
package alsavia.huiswerk.lib;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import alsavia.huiswerk.lib.HuiswerkDbHelper.CijferIdCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.FotoCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.HuiswerkBoekCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.HuiswerkDetailCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.HuiswerkKlaarCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.NotifyDatumCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.RoosterLesCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.VakCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.VakDetailCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.VakInfoNewCursor;

public class EditHuiswerk extends AppCompatActivity {
	private static final String			TAG				= "HW";

	private HuiswerkDbHelper			db;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to tell the photo
	 * chooser (1) from the document picker (2).
	 */
	private int							requestCamera	= 1;
	private int							requestPick		= 2;
	/**
	 * Id of the entry being edited; 0 means a new entry, and saveHomework replaces it with the id
	 * of the row it inserts. It also picks the options menu and the title.
	 */
	private static long					homeworkId;
	/**
	 * Selected subject id, set from extras, the timetable, the loaded row or the dropdown; a value
	 * of 0 or below blocks saving.
	 */
	private static long					subjectId;
	/**
	 * Date shown on the date button and used by save; refreshDate overwrites its year, month and
	 * day from dateKey whenever dateKey is above 0.
	 */
	private static Calendar	dateCalendar;
	/**
	 * Encoded date, year*10000 + Calendar month (zero-based)*100 + day, so month index 11 and day
	 * 31 contribute 1131; 0 means no key and leaves dateCalendar as it is.
	 */
	private static int					dateKey;
	/**
	 * Reminder time of day as hour*100 + minute, so 18:30 is 1830; it is split back with /100 and
	 * %100.
	 */
	private static int					reminderTime;
	/**
	 * Absolute path of the attached photo file, empty when there is none; updatePhotoVisibility
	 * shows the view button only when it is non-empty. bookPath below plays the same role for the
	 * attached document.
	 */
	public static String				photoPath		= "";
    public static String				bookPath		= "";
    /**
     * Set to false once a file is copied in for this entry, and back to true after saving.
     */
    private static boolean				photoIsNew		= true;
    private static boolean				bookIsNew	    = true;
	/**
	 * Read from the HW_PREF_FIX_DATEPICKER_CRASH preference; when true, both date pickers open
	 * with the Holo light dialog theme.
	 */
	private boolean                     fixDatePickerCrash = false;
	/**
	 * Content URI of the file the camera is asked to write; onActivityResult reads it when the
	 * capture result comes back.
	 */
	private static Uri photoUri;

	private EditText					chapterEdit;
	private EditText					pageEdit;
	private EditText					descriptionEdit;
	private CheckBox testCheckBox;
	private CheckBox reminderCheckBox;
	/**
	 * Date part of the reminder; resetReminder rebuilds it as a copy of dateCalendar one day
	 * earlier.
	 */
	private static Calendar			reminderCalendar;
	private ImageButton					photoClearButton;
	private ImageButton					photoCaptureButton;
	private ImageButton					photoViewButton;
	private ImageButton					bookClearButton;
	private ImageButton					bookAttachButton;
	private ImageButton					bookViewButton;
	private Button						reminderDateButton;
	private Button						reminderTimeButton;
	private Button						gradeButton;
	/**
	 * Value read from the homework row through getKlaar; it stays unchanged on this screen and is
	 * written back by saveHomework, and is 0 for a new entry.
	 */
	private static long					weightValue;
	private Context appContext;

	private ScrollView scrollView;
	private AutoCompleteTextView		subjectInput;
	private Button						subjectDropButton;
	private Button						dateButton;
	private ImageButton nextDayButton;
	private ImageButton previousDayButton;
	private TextView					chapterLabel;
	private TextView					pageLabel;
	private Activity					activity;

	private AdView						adView				= null;
	/**
	 * Spinner shown while saveAttachment copies a file; saveHandler dismisses it and clears the
	 * field.
	 */
	ProgressDialog progressDialog   = null;
	/**
	 * Handler for background save task.
	 */
	private Handler						saveHandler			= new Handler() {
																@Override
																public void handleMessage(Message msg)
																{
																	if ( progressDialog != null ) {
																		progressDialog.dismiss();
																		progressDialog = null;
																	}
																	updatePhotoVisibility();
																	updateBookVisibility();
																}
															};

	private final View.OnClickListener		dropdownClickListener	= new View.OnClickListener() {
																public void onClick(View v)
																{
																	// Reloads the subject list before showing it, so
																	// subjects added on another screen appear.
																	hideKeyboard(activity);
																	loadSubjects();
																	subjectInput.showDropDown();
																}
															};
	private final View.OnClickListener		dateClickListener	= new View.OnClickListener() {
																public void onClick(View v)
																{
																	// The picker opens at the date currently held in
																	// dateCalendar.
																	int mYear = dateCalendar.get(Calendar.YEAR);
																	int mMonth = dateCalendar.get(Calendar.MONTH);
																	int mDay = dateCalendar.get(Calendar.DAY_OF_MONTH);
																	DatePickerDialog dp;
																	if ( !fixDatePickerCrash ) {
																	    dp = new DatePickerDialog(EditHuiswerk.this, dateSetListener, mYear, mMonth, mDay);
																	} else {
                                                                        dp = new DatePickerDialog(EditHuiswerk.this, android.R.style.Theme_Holo_Light_Dialog, dateSetListener, mYear, mMonth, mDay);
                                                                    }

																	dp.show();
																}
															};

	private DatePickerDialog.OnDateSetListener	dateSetListener	= new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			dateCalendar.set(Calendar.YEAR, year);
			dateCalendar.set(Calendar.MONTH, monthOfYear);
			dateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			// The picker supplies a zero-based month, matching Calendar.MONTH, so refreshDate can
			// set it straight back.
			dateKey = year * 10000 + monthOfYear * 100 + dayOfMonth;
			refreshDate();
		}
	};
	private final View.OnClickListener		nextDayClickListener	= new View.OnClickListener() {
		public void onClick(View v)
		{
            // Jumps to the next day the selected subject has a lesson; with no subject, or no
            // lesson in the next 31 days, it falls back to the plain next calendar day.
            if ( nextLessonDay() ) {
                // Reapplies the subject's name and colour to the input field.
                selectSubjectInAdapter();
            } else {
                dateCalendar.add(Calendar.DAY_OF_MONTH, 1);
                // The key is re-encoded after add so it matches the calendar, which rolls over
                // month and year ends by itself.
                dateKey = dateCalendar.get(Calendar.YEAR) * 10000 + dateCalendar.get(Calendar.MONTH) * 100 + dateCalendar.get(Calendar.DAY_OF_MONTH);
            }
			refreshDate();
		}
	};
	private final View.OnClickListener		previousDayClickListener	= new View.OnClickListener() {
		public void onClick(View v)
		{
            // Mirror of the next-day button: the previous lesson day of the subject, else simply
            // the day before.
            if ( previousLessonDay() ) {
                selectSubjectInAdapter();
            } else {
                dateCalendar.add(Calendar.DAY_OF_MONTH, -1);
                dateKey = dateCalendar.get(Calendar.YEAR) * 10000 + dateCalendar.get(Calendar.MONTH) * 100 + dateCalendar.get(Calendar.DAY_OF_MONTH);
            }
			refreshDate();
		}
	};
	private final View.OnClickListener		photoClearClickListener	= new View.OnClickListener() {
																public void onClick(View v)
																{
																	// Only the path is cleared here; when saveHomework
																	// later sees an empty path it deletes the stored
																	// photo file and its row.
																	if ( photoPath.length() > 0 ) {
																		photoPath = "";
																		updatePhotoVisibility();
																	}
																}
															};
	private final View.OnClickListener		photoViewClickListener	= new View.OnClickListener() {
																public void onClick(View v)
																{
																	if ( photoPath.length() > 0 ) {
																		File newfile;
																		// The stored path is resolved through
																		// HomeWorkUtils.getAppFile and exposed through the
																		// app's FileProvider with a read grant, so the
																		// viewer app can open it.
																		newfile = HomeWorkUtils.getAppFile(photoPath);
																		Uri photoURI = FileProvider.getUriForFile(activity,
																				appContext.getString(R.string.fileProviderAuthority),
																				newfile);
																		Intent intent = new Intent();
																		intent.setAction(Intent.ACTION_VIEW);
																		intent.setDataAndType(photoURI, "image/*");
																		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
																		startActivity(intent);
																	}
																}
															};
	private final View.OnClickListener		photoCaptureClickListener	= new View.OnClickListener() {
		public void onClick(View v)
		{
			// Builds a chooser over ACTION_GET_CONTENT for any openable file, with a camera
			// capture intent added as an extra choice; both come back under requestCamera.
			List<Intent> yourIntentsList = new ArrayList<Intent>();
			Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
			getIntent.addCategory(Intent.CATEGORY_OPENABLE);
			getIntent.setType("*/*");

			Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The timestamp makes each capture name unique to the second: HW_ followed by 14
			// digits and .jpg.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			String datestr = formatter.format(new Date());
			String imageName = "HW_"+datestr+".jpg";

			// Directory under the external storage root, created when it does not exist yet.
			File c = new File(Environment.getExternalStorageDirectory(),"hwdev.huiswerk");
			if(!c.exists())
				c.mkdir();

			File f = new File(c, imageName);
			// The camera writes to this URI, and the static photoUri keeps it for
			// onActivityResult.
			photoUri = FileProvider.getUriForFile(appContext,
					appContext.getString(R.string.fileProviderAuthority),
					f);

			// Read and write grants let the camera app write into the FileProvider URI.
			captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			yourIntentsList.add(captureIntent);

			Intent chooserIntent = Intent.createChooser(getIntent, "");
			// The camera intent is added as an extra chooser entry beside the file pickers.
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, yourIntentsList.toArray(new Intent[0]));

            startActivityForResult(chooserIntent, requestCamera);
		}
	};
	private final View.OnClickListener		bookClearClickListener	= new View.OnClickListener() {
		public void onClick(View v)
		{
			// Only the path is cleared; saveHomework deletes the stored document file and row when
			// it later sees an empty path.
			if ( bookPath.length() > 0 ) {
				bookPath = "";
				updateBookVisibility();
			}
		}
	};
	private final View.OnClickListener		bookViewClickListener	= new View.OnClickListener() {
		public void onClick(View v)
		{
			if ( bookPath.length() > 0 ) {
				File newfile;
				newfile = HomeWorkUtils.getAppFile(bookPath);
				Uri bookUri = FileProvider.getUriForFile(activity, appContext.getString(R.string.fileProviderAuthority), newfile);
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				if (bookPath.toLowerCase().endsWith(".pdf"))
				{
					intent.setDataAndType(bookUri, "application/pdf");
				} else {
					intent.setDataAndType(bookUri, "*/*");
				}
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(intent);
			}
		}
	};
	private final View.OnClickListener		bookAttachClickListener	= new View.OnClickListener() {
		public void onClick(View v)
		{
			// Lets the user pick any openable file; the result comes back under requestPick and is
			// copied as the book.
			Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getIntent.addCategory(Intent.CATEGORY_OPENABLE);
            getIntent.setType("*/*");

			Intent chooserIntent = Intent.createChooser(getIntent, "");

            startActivityForResult(chooserIntent, requestPick);
		}
	};
	/**
	 * Copies the file behind aUri into an app file on a background thread, then records its path
	 * as the photo (aPhoto true) or the book. A file: URI is read directly by its path; any other
	 * scheme is queried through the content resolver for its display name. A failed copy is only
	 * logged and leaves the paths unchanged; in both cases saveHandler is signalled so the dialog
	 * closes.
	 */
	private void saveAttachment(final Uri aUri, final Boolean aPhoto)
    {
		// Shown before the thread starts; only saveHandler dismisses it.
		progressDialog = ProgressDialog.show(appContext, "", "Saving...", true);
		new Thread(new Runnable() {
			public void run()
			{
				if ( aUri.getScheme().equals("file") )
					{
						Log.i(TAG, "Uri Scheme file");
						String selectedImage = aUri.getPath();
						Log.i(TAG, "Image FilePath: " + selectedImage);
						File input = new File(selectedImage);
						// The copy keeps the source file name, placed through
						// HomeWorkUtils.getAppFile, so an existing file of that name is
						// overwritten by the output stream.
						String inputName = input.getName();
						Log.i(TAG, "input Name: " + inputName);
						File output = HomeWorkUtils.getAppFile(inputName);
						Log.i(TAG, "save Name: " + output.getName());
						try {
							output.createNewFile();
							try (FileInputStream fi = new FileInputStream(input);
								 FileOutputStream fo = new FileOutputStream(output)) {
								copyStream(fi, fo);
							}

							if ( aPhoto ) {
								photoPath = output.getAbsolutePath();
								photoIsNew = false;
							} else {
								bookPath = output.getAbsolutePath();
								bookIsNew = false;
							}
						} catch (Exception e) {
							Log.i(TAG, e.toString());
						}
					} else {
						Log.i(TAG, "Uri Scheme content");
						// Any scheme other than file is treated as content and queried for
						// OpenableColumns metadata; a cursor with no rows skips the copy.
						Cursor cursor = getContentResolver().query(aUri, null, null, null, null, null);
						try {
							if (cursor != null && cursor.moveToFirst()) {
								String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
								Log.i(TAG, "Name: " + displayName);
								int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
								Log.i(TAG, "size: " + cursor.getInt(sizeIndex));
								// Wrapping the display name in File and taking getName drops any
								// directory part before the name is used.
								File output = HomeWorkUtils.getAppFile(new File(displayName).getName());
								Log.i(TAG, "Name: " + output.getName());

								try {
									output.createNewFile();
									try (InputStream fi = activity.getContentResolver().openInputStream(aUri);
										 FileOutputStream fo = new FileOutputStream(output)) {
										copyStream(fi, fo);
									}

									if ( aPhoto ) {
										photoPath = output.getAbsolutePath();
										photoIsNew = false;
										Log.i(TAG,"mFoto: "+photoPath);
									} else {
										bookPath = output.getAbsolutePath();
										bookIsNew = false;
										Log.i(TAG,"mBook: "+bookPath);
									}
								} catch (Exception e) {
									Log.i(TAG, e.toString());
								}
							}
						} finally {
							if ( cursor != null ) 
								cursor.close();
						}
					}
				// Sent after either branch, including logged failures, to close the progress
				// dialog and refresh the buttons.
				saveHandler.sendEmptyMessage(0);
			}
		}).start();
    }
	private final View.OnClickListener		timeClickListener	= new View.OnClickListener() {
																public void onClick(View v)
																{
																	// Opens the picker at the stored HHMM time, so 1830
																	// gives hour 18 and minute 30, in the device's 12-
																	// or 24-hour style.
																	int hour = reminderTime / 100;
																	int minute = reminderTime % 100;
																	new TimePickerDialog(EditHuiswerk.this, timeSetListener, hour, minute,
																		DateFormat.is24HourFormat(getApplicationContext())).show();
																}
															};
	private final View.OnClickListener		gradeClickListener	= new View.OnClickListener() {
																public void onClick(View v)
																{
																	openGrade();
																}
															};
	private TimePickerDialog.OnTimeSetListener	timeSetListener	= new TimePickerDialog.OnTimeSetListener() {
																public void onTimeSet(TimePicker view, int hourOfDay, int minute)
																{
																	// Stores the picked time as HHMM, so 7:05 becomes
																	// 705, and shows it formatted on the button.
																	reminderTime = hourOfDay * 100 + minute;
																	reminderTimeButton.setText(HomeWorkUtils.formatHourMinute(hourOfDay, minute));
																}
															};
	private final View.OnClickListener		reminderDateClickListener2	= new View.OnClickListener() {
																	public void onClick(View v)
																	{
																		// The picker opens at the reminder's own date, not
																		// the homework date.
																		int mYear = reminderCalendar.get(Calendar.YEAR);
																		int mMonth = reminderCalendar.get(Calendar.MONTH);
																		int mDay = reminderCalendar.get(Calendar.DAY_OF_MONTH);
																		DatePickerDialog dp;
																		if ( !fixDatePickerCrash ) {
																			dp = new DatePickerDialog(EditHuiswerk.this, reminderDateSetListener, mYear, mMonth, mDay);
                                                                        } else {
                                                                            dp = new DatePickerDialog(EditHuiswerk.this, android.R.style.Theme_Holo_Light_Dialog, reminderDateSetListener, mYear, mMonth, mDay);
                                                                        }
																		dp.show();
																	}
																};
	
	private DatePickerDialog.OnDateSetListener	reminderDateSetListener	= new DatePickerDialog.OnDateSetListener() {
																		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
																		{
																			reminderCalendar.set(Calendar.YEAR, year);
																			reminderCalendar.set(Calendar.MONTH, monthOfYear);
																			reminderCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
																			// Date's legacy constructor takes year minus 1900
																			// and a zero-based month, which is what the picker
																			// supplies.
																			String szDate = HomeWorkUtils.formatDate("EEE dd MMMM", new Date(year - 1900, monthOfYear, dayOfMonth));
																			reminderDateButton.setText(szDate);
																		}
																	};
	/**
	 * Dispatches on the request code. Under requestCamera, a result with no data, no URI, or
	 * tagged with the capture action means the camera wrote to photoUri; a returned URI means a
	 * file was picked, and it is copied as the photo by saveAttachment. Under requestPick the
	 * returned URI is copied as the book. Cancelled results change nothing.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{  
	  super.onActivityResult(requestCode, resultCode, data);  

	  if (requestCode == requestCamera)  
	  {
		  if (resultCode == Activity.RESULT_OK)
		  {
			  if (data == null || data.getData() == null || (data.getAction() != null && data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE))) {
				  File newfile;
				  // The path part of photoUri is resolved through HomeWorkUtils.getAppFile to give
				  // the stored photo path.
				  newfile = HomeWorkUtils.getAppFile(photoUri.getPath());
				  Log.i(TAG,"imageName: "+newfile.getName());
				  photoPath = newfile.getAbsolutePath();
				  Log.i(TAG,"mFoto: "+photoPath);
				  photoIsNew = false;
				  updatePhotoVisibility();
			  } else if (data.getData() != null) {
				  Uri aUri = data.getData();
				  Log.i(TAG,"Uri: "+aUri.toString());
				  saveAttachment(aUri, true);
			  }
		  }
	  }
	  if (requestCode == requestPick)
	  {
		  if (resultCode == Activity.RESULT_OK)
		  {
			  Uri aUri = data.getData();	
			  Log.i(TAG,"Uri: "+aUri.toString());
			  saveAttachment(aUri, false);
		  }
	  }
	} 

	/**
	 * Deletes the currently selected photo file when leaving without saving, unless it is the
	 * photo already stored for the entry being edited. For a new entry (homeworkId 0) the selected
	 * file is deleted whenever it exists.
	 */
	private void discardTempPhoto()
	{
		if (photoPath.length() > 0) {
		    // If a photo is attached: check for differences.
            File newfile;
			if (homeworkId != 0) {// Are we in edit mode?
				FotoCursor foto = db.getHuiswerkFoto(homeworkId);
				if (foto.getCount() > 0) {// Does this homework have an attached photo?
					if (foto.getFoto().compareTo(photoPath) != 0) {// Is the selected photo the same as the attached?
						newfile = new File(photoPath);
						if (newfile.exists()) {
							newfile.delete();// No, the selected photo should be discarded.
						}
					}
				} else {// There was no attached photo.
					newfile = new File(photoPath);
					if (newfile.exists()) {// Should the selected photo be discarded.
						newfile.delete();
					}
				}
				foto.close();
			} else {// New homework
				newfile = new File(photoPath);
                if (newfile.exists()) {
                    newfile.delete();
                }
			}
		}
	}
	/**
	 * When nothing has focus a throwaway View is used, so the call still has a view to take a
	 * window token from.
	 */
	public static void hideKeyboard(Activity aActivity) {
		// Check if no view has focus:
		InputMethodManager imm = (InputMethodManager)aActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = aActivity.getCurrentFocus();
		if (view == null) {
			view = new View(aActivity);
		}
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	/**
	 * Applies the locale code stored under HW_PREF_LANGUAGE to aContext's resources and to the JVM
	 * default locale; an empty preference leaves the configuration untouched.
	 */
	private void applyLanguage(Context aContext) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String language = prefs.getString("HW_PREF_LANGUAGE", "");
		Configuration conf = aContext.getResources().getConfiguration();
		if (language.length() > 0) {
			Locale locale = new Locale(language);
			Locale.setDefault(locale);
			conf.locale = locale;
			aContext.getResources().updateConfiguration(conf,aContext.getResources().getDisplayMetrics());
		}
	}
	/**
	 * Copies input to output in 4096-byte chunks until read returns 0 or -1, then flushes and
	 * closes both streams itself.
	 */
	private void copyStream(InputStream input, FileOutputStream output)
			throws IOException {
		byte[] buffer = new byte[4096];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) > 0) {
			output.write(buffer, 0, bytesRead);
		}
		output.flush();
		output.close();
		input.close();
	}

	/**
	 * Re-applies the stored language so the preference still holds after a configuration change.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applyLanguage(appContext);
	}
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so the layout set below is inflated with it.
		HomeWorkUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
		HomeWorkUtils.applyActionBarStyle(this);
		setContentView(R.layout.edit);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		activity = this;
		appContext = this;

		// When HomeWorkUtils.isProFlavorStrict returns true, the ad is requested after 3000 ms,
		// only if the ad view is on screen by then, and its container fades in; otherwise the ad
		// view and its container are hidden.
		if (HomeWorkUtils.isProFlavorStrict(this)) {
            adView = findViewById(R.id.adView);
            final AdRequest adRequest = new AdRequest.Builder().build();
            // Delay the adRequest several seconds
            Handler handlerTimer = new Handler();
            handlerTimer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adView.isShown()) {
                        adView.loadAd(adRequest);
                    }
                }
            }, 3000);
            RelativeLayout layout = findViewById(R.id.RelativeLayout2);
            Animation aniFade = AnimationUtils.loadAnimation(appContext,R.anim.fadein);
            layout.startAnimation(aniFade);
        } else {
            adView = findViewById(R.id.adView);
            adView.setVisibility(View.GONE);
            RelativeLayout layout = findViewById(R.id.RelativeLayout2);
            layout.setVisibility(View.GONE);
        }

		applyLanguage(appContext);

		db = new HuiswerkDbHelper(this);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		fixDatePickerCrash = prefs.getBoolean("HW_PREF_FIX_DATEPICKER_CRASH", false);
		// Empty label preferences fall back to the default string resources.
		String chapterStr = prefs.getString("HW_PREF_CHAPTER_STRING", "");
		if ( chapterStr.length() == 0 ) { chapterStr = getString(R.string.defaultChapterLabel); };
		String pageStr = prefs.getString("HW_PREF_PAGE_STRING", "");
		if ( pageStr.length() == 0 ) { pageStr = getString(R.string.defaultPageLabel); };

		// A recreated screen keeps the chosen date, the reminder and the photo flag in the static
		// fields.
		if (savedInstanceState == null || dateCalendar == null) {
			// A fresh start, or a restart where the static calendar is gone, begins at today.
			dateCalendar = Calendar.getInstance();
			reminderCalendar = Calendar.getInstance();
			photoIsNew = true;
		}

		TextView title = findViewById(R.id.T2);
		// HuisWerkMain.isAppModeTwo picks between the homework and the test wording of the
		// heading.
		if (HuisWerkMain.isAppModeTwo()) {
            title.setText(getString(R.string.appTitleHomework));
        } else {
            title.setText(getString(R.string.appTitleTest));
        }

		scrollView = findViewById(R.id.ScrollView);
		subjectInput = findViewById(R.id.Vak);
		dateButton = findViewById(R.id.Datum);
		chapterLabel = findViewById(R.id.TextView2);
		pageLabel = findViewById(R.id.TextView3);
		chapterEdit = findViewById(R.id.Hoofdstuk);
		pageEdit = findViewById(R.id.Pagina);
		descriptionEdit = findViewById(R.id.Omschrijving);
		testCheckBox = findViewById(R.id.Toets);
		reminderCheckBox = findViewById(R.id.Herinneren);
		nextDayButton = findViewById(R.id.NextDayButton);
		previousDayButton = findViewById(R.id.PrevDayButton);
		chapterLabel.setText(chapterStr);
		pageLabel.setText(pageStr);

		reminderDateButton = findViewById(R.id.DatumHerinneren);
		reminderDateButton.setOnClickListener(reminderDateClickListener2);

		reminderTimeButton = findViewById(R.id.TijdHerinneren);
		reminderTimeButton.setOnClickListener(timeClickListener);

		gradeButton = findViewById(R.id.CijferButton);
		gradeButton.setOnClickListener(gradeClickListener);

		photoClearButton = findViewById(R.id.PictureClearButton);
		photoCaptureButton = findViewById(R.id.PictureCaptureButton);
		photoViewButton = findViewById(R.id.photoViewButton);

        bookClearButton = findViewById(R.id.BookClearButton);
        bookAttachButton = findViewById(R.id.BookAttachButton);
        bookViewButton = findViewById(R.id.bookViewButton);

		photoClearButton.setOnClickListener(photoClearClickListener);
		photoCaptureButton.setOnClickListener(photoCaptureClickListener);
		photoViewButton.setOnClickListener(photoViewClickListener);

        bookClearButton.setOnClickListener(bookClearClickListener);
        bookAttachButton.setOnClickListener(bookAttachClickListener);
        bookViewButton.setOnClickListener(bookViewClickListener);

		nextDayButton.setOnClickListener(nextDayClickListener);
		previousDayButton.setOnClickListener(previousDayClickListener);
		dateButton.setOnClickListener(dateClickListener);
		reminderCheckBox.setOnClickListener(new ReminderCheckListener());
		// The adapter must exist before selectSubjectInAdapter and the item listener use it.
		loadSubjects();
		subjectInput.setOnItemClickListener(new SubjectItemClickListener());
		subjectInput.setLongClickable(true);
		subjectInput.setOnLongClickListener(new SubjectLongClickListener());
		subjectInput.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			public void afterTextChanged(Editable s)
			{
				// Runs on every edit, including setText from selectSubjectInAdapter. An exact name
				// match colours the field with the subject colour, or white when the subject has
				// no colour row; any other text gets chapterEdit's text colour on a transparent
				// background.
				String vakNaam = s.toString();
				VakDetailCursor details = db.getVakByNaam(vakNaam);
				int color = 0;
				if (details.getCount() > 0) {
					VakInfoNewCursor vakInfo = db.getVakInfoNew(details.getId());
					if ( vakInfo.getCount() > 0 ) {
						color = vakInfo.getKleur();
					} else {
						color = Color.WHITE;
					}
					vakInfo.close();
					subjectInput.setTextColor(HomeWorkUtils.getContrastTextColor(color));
					subjectInput.setBackgroundColor(color);
				} else {
					subjectInput.setTextColor(chapterEdit.getCurrentTextColor());
					subjectInput.setBackgroundColor(Color.TRANSPARENT);
				}
				details.close();
			}
		});

		subjectDropButton = findViewById(R.id.VakDrop);
		subjectDropButton.setOnClickListener(dropdownClickListener);
		// Fires on programmatic setChecked too, so loading a test entry also shows the grade
		// button.
		testCheckBox.setOnCheckedChangeListener(new TestCheckedListener());

		// The state is kept in static fields, so it survives recreation. Intent extras are read
		// and the fields reset only on a fresh start; when restoring, the reminder is shown again.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();

			photoPath = "";
			bookPath = "";
			homeworkId = 0;
			weightValue = 0;
			Boolean testMode = false;
			subjectId = 0;
			dateKey = 0;
			if (extras != null) {
				// Bundle.getInt returns 0 for a missing key, so absent extras leave each value at
				// 0; _id is read as an int and widened to long.
				homeworkId = Long.valueOf(extras.getInt("_id"));
				subjectId = Integer.valueOf(extras.getInt("_vakid"));
				dateKey = Integer.valueOf(extras.getInt("_datum"));
				testMode = extras.getBoolean("_toets");
			}

			// The title is set before loadHomework; TestCheckedListener refreshes it when the
			// checkbox changes.
			updateTitle();

			if ( homeworkId != 0 ) {
				loadHomework(homeworkId);
			} else {
				// Without a subject, any passed date is dropped and the subject is taken from the
				// lesson running now; a subject passed without a date keeps dateKey at 0.
				if ( subjectId == 0  ) {
					dateKey = 0;
					loadCurrentSubject();
				}
				// With no date, the entry moves to the subject's next lesson day after today; if
				// none is found within 31 days, or there is still no subject, the date stays
				// today.
				if ( dateKey == 0 ) {
                    nextLessonDay();
				}
				selectSubjectInAdapter();
				refreshDate();
				updatePhotoVisibility();
				updateBookVisibility();
			}
			if (testMode) {
				testCheckBox.setChecked(true);
			}
		} else {
			// On recreation only the reminder buttons are redrawn from the static reminder fields.
			updateReminderViews();
		}
	}

	/**
	 * Fills the form from the stored row, photo, book and reminder of entry id, in that order,
	 * then refreshes the subject, date and buttons. The photo and book paths are only overwritten
	 * when a row exists.
	 */
	public void loadHomework(long id) {
        homeworkId = id;

        HuiswerkDetailCursor details = db.getHuiswerkDetail(id);
        chapterEdit.setText(details.getHoofdstuk());
        pageEdit.setText(details.getPagina());
        descriptionEdit.setText(details.getOmschrijving());
        // setChecked fires TestCheckedListener, which shows the grade button and updates the
        // title.
        if (details.getToets() != 0) {
            testCheckBox.setChecked(true);
        }
        weightValue = details.getKlaar();
        dateKey = details.getDatum();
        subjectId = details.getVakId();
        details.close();

        FotoCursor foto = db.getHuiswerkFoto(homeworkId);
        if (foto.getCount() > 0) {
            photoPath = foto.getFoto();
        }
        foto.close();

        HuiswerkBoekCursor boek = db.getHuiswerkBoek(homeworkId);
        if (boek.getCount() > 0) {
            bookPath = boek.getBoek();
        }
        boek.close();

        NotifyDatumCursor notify = db.getNotify(homeworkId);
        // homeworkId is already set, so refreshDate here keeps the reminder instead of resetting
        // it.
        selectSubjectInAdapter();
        refreshDate();
        updatePhotoVisibility();
        updateBookVisibility();
        if (notify.getCount() > 0) {
            // The enable calls are needed because setChecked does not fire ReminderCheckListener,
            // which listens for clicks only.
            setReminderFromKey(notify.getDatumtijd());
            updateReminderViews();
            reminderCheckBox.setChecked(true);
            reminderDateButton.setEnabled(true);
            reminderTimeButton.setEnabled(true);
        } else {
            resetReminder();
            updateReminderViews();
        }
        notify.close();
    }
	public void updateBookVisibility()
	{
		if ( bookPath.length() > 0 ) {
			bookViewButton.setVisibility(View.VISIBLE);
		} else {
			bookViewButton.setVisibility(View.GONE);
		}
	}
	/**
	 * Decodes dateKey back into dateCalendar, so a key ending in 1131 sets month index 11 and day
	 * 31; a key of 0 leaves the calendar as it is. For a new entry it also resets the reminder to
	 * the day before at 18:00 and redraws it, every time it runs.
	 */
	public void refreshDate()
	{
		if ( dateKey > 0 ) {
			Integer year  = dateKey / 10000;
			Integer month = (dateKey % 10000) / 100;
			Integer day   = dateKey % 100;
			dateCalendar.set(Calendar.YEAR, year);
			dateCalendar.set(Calendar.MONTH, month);
			dateCalendar.set(Calendar.DAY_OF_MONTH, day);
		}
		updateDateButton();

		if ( homeworkId == 0 ) {
			resetReminder();
			updateReminderViews();
		}
	}
	public void updatePhotoVisibility()
	{
		if ( photoPath.length() > 0 ) {
			photoViewButton.setVisibility(View.VISIBLE);
		} else {
			photoViewButton.setVisibility(View.GONE);
		}
	}
	/**
	 * The clone keeps reminderCalendar separate from dateCalendar; a homework date on day 10 gives
	 * a reminder on day 9 at 1800, and day 1 rolls back into the previous month.
	 */
	public void resetReminder()
	{
		reminderCalendar = (Calendar) dateCalendar.clone();
		reminderCalendar.add(Calendar.DAY_OF_MONTH, -1);	
		reminderTime = 18 * 100;// Default at 18:00
	}
	/**
	 * Linear search for subjectId among the adapter items; with no match the input is left
	 * unchanged.
	 */
	public void selectSubjectInAdapter()
	{
		ColoredItemAdapter adapter = (ColoredItemAdapter) subjectInput.getAdapter();
		int count = adapter.getCount();
		for (int i = 0; i < count; ++i)
		{
			CourseItem vak = (CourseItem) adapter.getItem(i);
			if (vak.id == subjectId)
			{
				subjectInput.setText(vak.name);
				subjectInput.setTextColor(HomeWorkUtils.getContrastTextColor(vak.color));
				subjectInput.setBackgroundColor(vak.color);
				break;
			}
		}
	}
	/**
	 * Opens the grade editor for this form's subject, date key and description: a grade matching
	 * all three opens by its id, otherwise the three are passed so a new grade can be created.
	 */
	public void openGrade()
	{
		Integer datum = dateCalendar.get(Calendar.YEAR) * 10000 + dateCalendar.get(Calendar.MONTH) * 100 + dateCalendar.get(Calendar.DAY_OF_MONTH);
		String description = descriptionEdit.getText().toString();
		Intent i = new Intent(this, EditCijfer.class);
		Bundle b = new Bundle();
		CijferIdCursor cijfer = db.getCijferByDescription(subjectId, datum, description);
		if (cijfer.getCount() > 0)
		{
			// Open existing grade item
			b.putInt("_id", (int)cijfer.getId());
		} else {
			// New grade item
			b.putInt("_vakid", (int)subjectId);
			b.putInt("_datum", datum);
			b.putString("_omschrijving", description);
		}
		cijfer.close();
		i.putExtras(b);
		startActivity(i);
	}
	/**
	 * Only shows a toast when no subject is selected. Otherwise it writes the homework row, brings
	 * the photo, book and reminder rows in line with the form, refreshes widgets, shows a summary
	 * toast and finishes the screen.
	 */
	private void saveHomework()
	{
		Integer selectedDate = dateCalendar.get(Calendar.YEAR) * 10000 + dateCalendar.get(Calendar.MONTH) * 100 + dateCalendar.get(Calendar.DAY_OF_MONTH);
		Integer isTest = 0;
		if (testCheckBox.isChecked()) {
            isTest = 1;
        }
		if (subjectId <= 0)
		{
			Toast.makeText(this, HuisWerkMain.isAppModeTwo() ? getString(R.string.selectSubjectHomework) : getString(R.string.selectSubjectTest), Toast.LENGTH_LONG).show();
		} else {
			if (homeworkId <= 0)
			{
				// Save new homework, create dummy record to get key
				db.insertHuiswerk(-99, "", "", "", 0, 0, selectedDate);

				// The new row's id is found by scanning the date-sorted list for the subject
				// marker -99; the first match is taken, and the update below replaces the marker
				// with the real subject.
				HuiswerkKlaarCursor huiswerk = db.getHuiswerkSortedKlaar(HuiswerkKlaarCursor.HuiswerkKlaarSortOrder.datum);
				while (!huiswerk.isAfterLast()) {
                    if (huiswerk.getVakId() == -99) {
                        homeworkId = huiswerk.getId();
                        break;
                    }
                    huiswerk.moveToNext();
				}
				huiswerk.close();

                db.updateHuiswerk(homeworkId, subjectId, chapterEdit.getText()
                        .toString(), pageEdit.getText().toString(),
                        descriptionEdit.getText().toString(),
                        weightValue, isTest, selectedDate);
            } else {
			    // Homework already exists, update homework.
                db.updateHuiswerk(homeworkId, subjectId, chapterEdit.getText()
                        .toString(), pageEdit.getText().toString(),
                        descriptionEdit.getText().toString(), weightValue,
                        isTest, selectedDate);
            }
			// With a path and a row id, a changed photo deletes the old file before the row points
			// to the new one; an unchanged path writes nothing, and a missing row is inserted.
			if (photoPath.length() > 0) {
				if (homeworkId > 0) {
	                FotoCursor foto = db.getHuiswerkFoto(homeworkId);
	                if (foto.getCount() > 0) {
	                    if (foto.getFoto().compareTo(photoPath) != 0) {
	                        File delFile = new File(foto.getFoto());
	                        if (delFile.exists()) {
	                            delFile.delete();
	                        }
	                        db.updateHuiswerkFoto(homeworkId, photoPath);
	                    }
	                } else {
	                    db.insertHuiswerkFoto(homeworkId, photoPath);
	                }
	                foto.close();
	                photoIsNew = true;
				}
            } else {
                // An empty path removes both the stored file and its row.
                FotoCursor foto = db.getHuiswerkFoto(homeworkId);
                if (foto.getCount() > 0) {
                    File delFile = new File(foto.getFoto());
                    if (delFile.exists()) {
                        delFile.delete();
                    }
                    db.deleteHuiswerkFoto(homeworkId);
                }
                foto.close();
            }
			// Same handling as the photo, applied to the attached document and its row.
			if (bookPath.length() > 0) {
				if (homeworkId > 0) {
	                HuiswerkBoekCursor boek = db.getHuiswerkBoek(homeworkId);
	                if (boek.getCount() > 0) {
	                    if (boek.getBoek().compareTo(bookPath) != 0) {
	                        File delFile = new File(boek.getBoek());
	                        if (delFile.exists()) {
	                            delFile.delete();
	                        }
	                        db.updateHuiswerkBoek(homeworkId, bookPath);
	                    }
	                } else {
	                    db.insertHuiswerkBoek(homeworkId, bookPath);
	                }
	                boek.close();
	                bookIsNew = true;
				}
            } else {
                HuiswerkBoekCursor boek = db.getHuiswerkBoek(homeworkId);
                if (boek.getCount() > 0) {
                    File delFile = new File(boek.getBoek());
                    if (delFile.exists()) {
                        delFile.delete();
                    }
                    db.deleteHuiswerkBoek(homeworkId);
                }
                boek.close();
            }
			if (reminderCheckBox.isChecked())
			{
				// Encodes year*100000000 + month*1000000 + day*10000 + HHMM in long arithmetic,
				// since the year term alone exceeds int range; month index 4, day 12 at 18:30
				// contribute 4121830.
				long notificationDate = reminderCalendar.get(Calendar.YEAR) * 100000000L + reminderCalendar.get(Calendar.MONTH) * 1000000L + reminderCalendar.get(Calendar.DAY_OF_MONTH) * 10000L + reminderTime;
				NotifyDatumCursor notify = db.getNotify(homeworkId);
				if (notify.getCount() > 0) {
                    db.updateNotify(homeworkId, notificationDate, 0);
                } else {
                    db.insertNotify(homeworkId, notificationDate, 0);
                }
				notify.close();
			} else {
                // An unchecked box removes any stored reminder row.
                NotifyDatumCursor notify = db.getNotify(homeworkId);
                if (notify.getCount() > 0) {
                    db.deleteNotify(homeworkId);
                }
                notify.close();
            }
			// Widgets are refreshed only after all rows are written.
			HuisWerkMain.refreshAllWidgets(appContext);

			// The toast summarises kind, subject, date, chapter and page when filled, and the
			// description.
			String toastStr = (isTest == 0) ? getString(R.string.labelHomework) : getString(R.string.labelTest);
			toastStr += ": \n" + subjectInput.getText().toString() + ": \n";
			toastStr += HomeWorkUtils.formatDate("EEE dd MMMM", new Date(dateCalendar.get(Calendar.YEAR) - 1900, dateCalendar.get(Calendar.MONTH), dateCalendar.get(Calendar.DAY_OF_MONTH)));
			toastStr += "\n\n";
			if (chapterEdit.getText().toString().length() > 0) {
                toastStr += HomeWorkUtils.getChapterLabelWithColon(appContext) + chapterEdit.getText().toString() + "\n";
            }
			if (pageEdit.getText().toString().length() > 0) {
                toastStr += HomeWorkUtils.getPageLabelWithColon(appContext) + pageEdit.getText().toString() + "\n";
            }
			toastStr += descriptionEdit.getText().toString();
			Toast toast = Toast.makeText(this, toastStr, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// Close homework edit
			this.finish();
		}
	}
	/**
	 * Deletes the row of homeworkId and resets the id to 0 before refreshing widgets and
	 * finishing.
	 */
	private void deleteAndExit()
	{
		db.deleteHuiswerk(homeworkId);
		homeworkId = 0;
		HuisWerkMain.refreshAllWidgets(appContext);
		// Close homework edit
		this.finish();
	}
	/**
	 * Reverses the save encoding: a key ending in 04121830 gives month index 4, day 12 and
	 * reminderTime 1830.
	 */
	public void setReminderFromKey(long key)
	{
		int year = (int) (key / 100000000L);
		int month = (int) (key % 100000000L / 1000000L);
		int day = (int) (key % 1000000L / 10000L);
		reminderCalendar.set(Calendar.YEAR, year);
		reminderCalendar.set(Calendar.MONTH, month);
		reminderCalendar.set(Calendar.DAY_OF_MONTH, day);
		reminderTime = (int) (key % 10000L);
		updateReminderViews();
	}

	public void updateReminderViews()
	{
		// The reminder date is formatted like the homework date, with the legacy Date
		// constructor's year-minus-1900 rule.
		String szDate = HomeWorkUtils.formatDate("EEE dd MMMM", new Date(reminderCalendar.get(Calendar.YEAR) - 1900, reminderCalendar.get(Calendar.MONTH), reminderCalendar.get(Calendar.DAY_OF_MONTH)));
		reminderDateButton.setText(szDate);
		int hour = reminderTime / 100;
		int minute = reminderTime % 100;
		String szTime = HomeWorkUtils.formatHourMinute(hour, minute);
		reminderTimeButton.setText(szTime);
	}

	/*
	 * loadCurrentSubject 
	 * 
	 * Find the subject scheduled at the current time and store its id
	 * as the selected subject.
     */
	private void loadCurrentSubject()
	{
		// Times are compared as HHMM numbers, so 09:05 is 905; begin and end are inclusive and the
		// first matching lesson period wins.
		int lesson = 0;
		Calendar cal = Calendar.getInstance();
		int currentDate = cal.get(Calendar.YEAR)*10000 + cal.get(Calendar.MONTH)*100 + cal.get(Calendar.DAY_OF_MONTH);
		int currentTime = cal.get(Calendar.HOUR_OF_DAY)*100 + cal.get(Calendar.MINUTE);
		RoosterLesCursor roosterLes = db.getRoosterLesForDay(currentDate);
		for ( ; !roosterLes.isAfterLast(); roosterLes.moveToNext() )
		{ 
			if ( currentTime >= roosterLes.getBegin() && currentTime <= roosterLes.getEinde() ) {
				lesson = (int)roosterLes.getUur();
				break;
			}
		}
		roosterLes.close();
		if ( lesson > 0 ) {
			// A lesson set for this exact date takes precedence over the regular timetable for the
			// day's cycle; if neither exists subjectId keeps its value.
			RoosterLesCursor roosterLesDate = db.getRoosterLesForCell(lesson, currentDate);
			if ( roosterLesDate.getCount() > 0 ) {
				subjectId = roosterLesDate.getVakId();
			} else {
				int cyclusDag = db.getLessonDayCycle(getApplicationContext(), currentDate);
				RoosterLesCursor roosterLesCyclus = db.getRoosterLesForDayUur(currentDate, cyclusDag, lesson);
				if ( roosterLesCyclus.getCount() > 0 ) {
					subjectId = roosterLesCyclus.getVakId();
				}
				roosterLesCyclus.close();				
			}
			roosterLesDate.close();
		}
	}

	/*
	 * nextLessonDay 
	 * 
	 * Find the next day (within 31 days) when the current subject has lessons.
	 * Returns false if there is no subject or no such day was found.
     */
	private Boolean nextLessonDay()
	{
		Boolean found = false;
		// Works on a clone, so dateCalendar changes only when a day is found.
		Calendar tmpCalendar = (Calendar) dateCalendar.clone();

		if ( subjectId != 0 )
		{
			// The search starts at the following day; holidays use up loop steps too, so at most
			// 31 calendar days are examined.
			for ( int i = 0 ; i < 31 ; i++ ) {
                tmpCalendar.add(Calendar.DAY_OF_MONTH, 1);
                int tmpKey = tmpCalendar.get(Calendar.YEAR) * 10000 + tmpCalendar.get(Calendar.MONTH) * 100 + tmpCalendar.get(Calendar.DAY_OF_MONTH);
                if ( SchoolDays.isHoliday(tmpCalendar) ) {
                    continue;
                }
                int cyclusDag = db.getLessonDayCycle(getApplicationContext(), tmpKey);
                // The cycle-based timetable is checked first, then a lesson set for that exact
                // date.
                AbstractCursor roosterLesDate = db.getRoosterLesByVak(tmpKey, cyclusDag, subjectId);
                if ( roosterLesDate.getCount() <= 0 ) {
                    roosterLesDate.close();
                    roosterLesDate = db.getRoosterLesForCellDatum(tmpKey, subjectId);
                    if ( roosterLesDate.getCount() <= 0 ) {
                        roosterLesDate.close();
                        continue;
                    }
                }
                roosterLesDate.close();
                found = true;
                dateCalendar = (Calendar) tmpCalendar.clone();
                dateKey = tmpKey;
                break;
            }
		}
		return found;
	}
    /*
     * previousLessonDay
     *
     * Find the previous day (within 31 days) when the current subject has lessons.
     * Returns false if there is no subject or no such day was found.
     */
	private Boolean previousLessonDay()
	{
		Boolean found = false;
		// Mirror of nextLessonDay, stepping back one day at a time from the day before.
		Calendar tmpCalendar = (Calendar) dateCalendar.clone();

		if ( subjectId != 0 )
		{
			for ( int i = 0 ; i < 31 ; i++ ) {
                tmpCalendar.add(Calendar.DAY_OF_MONTH, -1);
                int tmpKey = tmpCalendar.get(Calendar.YEAR) * 10000 + tmpCalendar.get(Calendar.MONTH) * 100 + tmpCalendar.get(
                        Calendar.DAY_OF_MONTH);
                if (SchoolDays.isHoliday(tmpCalendar)) {
                    continue;
                }
                int cyclusDag = db.getLessonDayCycle(getApplicationContext(), tmpKey);
                AbstractCursor roosterLesDate = db.getRoosterLesByVak(tmpKey, cyclusDag, subjectId);
                if ( roosterLesDate.getCount() <= 0 ) {
                    roosterLesDate.close();
                    roosterLesDate = db.getRoosterLesForCellDatum(tmpKey, subjectId);
                    if ( roosterLesDate.getCount() <= 0 ) {
                        roosterLesDate.close();
                        continue;
                    }
                }
                roosterLesDate.close();
                found = true;
                dateCalendar = (Calendar) tmpCalendar.clone();
                dateKey = tmpKey;
                break;
            }
		}
		return found;
	}
	public void updateDateButton()
	{
		// Shows dateCalendar as weekday, day and month name through HomeWorkUtils.formatDate.
		String szDate = HomeWorkUtils.formatDate("EEE dd MMMM", new Date(dateCalendar.get(Calendar.YEAR) - 1900, dateCalendar.get(Calendar.MONTH), dateCalendar.get(Calendar.DAY_OF_MONTH)));
		dateButton.setText(szDate);
	}
	/**
	 * Rebuilds the dropdown from all subjects sorted by name, each with its colour or -1 when it
	 * has none, and ends with an entry of id -2 that SubjectItemClickListener treats as adding a
	 * subject. It runs again on dropdown taps and in onResume, so a subject created meanwhile
	 * shows up.
	 */
	public void loadSubjects()
	{
		List<CourseItem> items = new ArrayList<CourseItem>();
		String dropdownCaption = "";
        dropdownCaption = HuisWerkMain.isAppModeTwo() ? getString(
                R.string.selectSubjectLabel) : getString(R.string.selectSubjectLabelTest);
		VakCursor vakken = db.getVakkenSorted(VakCursor.VakSortOrder.naam);
		for (int i = 0; i < vakken.getCount(); ++i)
		{
			vakken.moveToPosition(i);
			VakInfoNewCursor vakInfo = db.getVakInfoNew(vakken.getId());
			int color = -1;
			if ( vakInfo.getCount() > 0 ) {
				color = vakInfo
						.getKleur();
			}
			vakInfo.close();
			items.add(new CourseItem(vakken.getId(), vakken.getNaam(), color));
		}
		String addSubjectStr = HuisWerkMain.isAppModeTwo() ? getString(
				R.string.addSubjectHomework) : getString(R.string.addSubjectTest);
		items.add(new CourseItem(-2, addSubjectStr, -1));

		vakken.close();
		final ColoredItemAdapter vakkenAdapter = new ColoredItemAdapter(this, R.layout.dropdown_item, R.id.dropdownText, items);
		vakkenAdapter.setDropDownViewResource(R.layout.dropdown_item);
		subjectInput.setAdapter(vakkenAdapter);
	}

	private void updateTitle()
	{
		// Four titles: test or homework by the checkbox, edit or new by whether homeworkId is set.
		setTitle((testCheckBox.isChecked()) ? ((homeworkId != 0) ? getString(R.string.labelTest) + " " + getString(R.string.editSuffix) : getString(R.string.labelTest) + " " + getString(R.string.newSuffix)) : ((homeworkId != 0) ? getString(R.string.editHomeworkTitle) : getString(R.string.newHomeworkTitle)));
	}
	/**
	 * Destroys the ad view, requests a sync and closes the database when the screen goes away.
	 */
	public void onDestroy()
	{
		if (adView != null) adView.destroy();
		super.onDestroy();
		SyncHelper.requestSync(appContext);
		db.close();
		System.gc();
	}
	public void onPause()
	{
		super.onPause();
		if (adView != null) {
            adView.pause();
        }
	}
	/**
	 * Re-reads the background preference and refreshes the photo button, date, title and subject
	 * list on each return to the screen.
	 */
	public void onResume()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean useBackground = prefs.getBoolean("HW_PREF_USE_BACKGROUND", false);
		int background = prefs.getInt("HW_PREF_BACKGROUND", 0xFFCCCC77);
		if (useBackground) {
            scrollView.setBackgroundColor(background);
        } else {
            scrollView.setBackgroundColor(Color.TRANSPARENT);
        }
		updatePhotoVisibility();
		// For a new entry this also resets the reminder to the default.
		refreshDate();
		updateTitle();
		// Subjects are reloaded before selectSubjectInAdapter, which searches the new adapter.
		loadSubjects();
		selectSubjectInAdapter();

		if (adView != null) {
            adView.resume();
        }
		super.onResume();
	}
	public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Leaving through the Home button discards a photo that was chosen but not saved.
            discardTempPhoto();
            onBackPressed();
            return true;
        }
        else if (id == R.id.menuSave)//save
        {
            saveHomework();
            return true;
        }
        else if (id == R.id.menuDelete)//delete
        {
            deleteAndExit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// An existing entry gets the edit menu and a new entry the create menu.
		if (homeworkId != 0)
			getMenuInflater().inflate(R.menu.edit, menu);
		else
			getMenuInflater().inflate(R.menu.create, menu);
		return true;
	}
	/**
	 * Handles a pick from the subject dropdown: the -2 entry opens the subject editor, and a
	 * different subject becomes current with a fresh date and colour.
	 */
	public class SubjectItemClickListener implements android.widget.AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView parento, View v, int position, long id)
		{
			hideKeyboard(activity);
			final ColoredItemAdapter adapter = (ColoredItemAdapter) subjectInput.getAdapter();
			CourseItem vak = (CourseItem) adapter.getItem(position);
			if (vak.id == -2) {
				// Open the new subject editor
                startActivity(new Intent(EditHuiswerk.this, EditVak.class));
            } else if (vak.id != subjectId) {
				subjectId = vak.id;
				// Try to select a nice date...
				Calendar savedCalendar = (Calendar) dateCalendar.clone();
				// The new subject's lesson day is searched from today, not from the previous date;
				// with no lesson day within 31 days the earlier date is restored.
				dateCalendar = Calendar.getInstance();
				dateKey = 0;
				if ( nextLessonDay() ) {
				    refreshDate();
                } else {
                    dateCalendar = (Calendar) savedCalendar.clone();
                }
				// Change subject input color
				VakInfoNewCursor vakInfo = db.getVakInfoNew(vak.id);
				// The colour is only applied when the subject has a colour row.
				if ( vakInfo.getCount() > 0 ) {
					subjectInput.setTextColor(HomeWorkUtils.getContrastTextColor(vakInfo.getKleur()));
					subjectInput.setBackgroundColor(vakInfo.getKleur());
				}
				vakInfo.close();
			}
		}
	}
	/**
	 * A long press opens the subject editor for the subject whose name is typed in the field.
	 */
	public class SubjectLongClickListener implements View.OnLongClickListener
	{
		public boolean onLongClick(View view)
		{
			hideKeyboard(activity);
			String name = subjectInput.getText().toString();
			VakDetailCursor vakInfo = db.getVakByNaam(name);
			long vakId = -1;
			if (vakInfo.getCount() > 0) {
                vakId = vakInfo.getId();
            }
			vakInfo.close();

			if (vakId > 0) {
				Intent intent = new Intent(EditHuiswerk.this, EditVak.class);
				Bundle bundle = new Bundle();
				bundle.putLong("_id", vakId);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			// Returns true so the long press is consumed even when no subject matches.
			return true;
		}
	}

	/**
	 * Enables both reminder buttons only while the box is checked.
	 */
	public class ReminderCheckListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			boolean checked = reminderCheckBox.isChecked();
			reminderDateButton.setEnabled(checked);
			reminderTimeButton.setEnabled(checked);
		}
	}
	/**
	 * Shows the grade button only for tests and keeps the title in step with the checkbox.
	 */
	public class TestCheckedListener implements CheckBox.OnCheckedChangeListener
	{
		public void onCheckedChanged(CompoundButton button, boolean isChecked)
		{
			if (testCheckBox.isChecked()) {
                gradeButton.setVisibility(View.VISIBLE);
            } else {
                gradeButton.setVisibility(View.GONE);
            }
			updateTitle();
		}
	}

}
