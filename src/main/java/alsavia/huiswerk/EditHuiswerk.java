/*
 * Runs the screen for adding or editing one homework entry: subject, due date, chapter, page,
 * description, a test flag, an optional photo and an optional reminder. onCreate builds a subject
 * spinner with two sentinel entries, then either fills the form from a stored row or, for a new
 * entry, picks the subject of the lesson running now and the next day that subject is on the
 * timetable. The static fields mVakId, mDatum, mCal, mCalNotification, mNotificationTijd and mFoto
 * are shared by the click handlers, the date searches and the Init/show methods, which copy them
 * onto the buttons. Dates are packed as year*10000 + zero-based month*100 + day, and the save
 * handler writes the entry, its photo row and its reminder row through HuiswerkDatabase before
 * finishing.
 */
package alsavia.huiswerk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EditHuiswerk extends Activity {
   /**
    * One spinner entry: a subject id with its display name. toString returns only the name, which
    * is what ArrayAdapter shows. Besides real ids, the list built in onCreate holds id -1 for the
    * leading "choose" prompt and id -2 for the trailing "add subject" entry.
    */
   private class Vak {
      public long   id;
      public String vakName;

      Vak(final long id, final String vakName) {
         this.id = id;
         this.vakName = vakName;
      }

      @Override
      public String toString() {
         return this.vakName;
      }
   }

   /**
    * Enables the reminder date and time buttons only while the reminder box is ticked. It is a
    * click listener, so a programmatic setChecked does not run it; that is why FillHuiswerkDetails
    * enables both buttons itself after ticking the box.
    */
   public class OnCheckNotificationListener implements View.OnClickListener {
      @Override
      public void onClick(final View v) {
         if (chkNotification.isChecked()) {
            btnDatumNotification.setEnabled(true);
            btnTijdNotification.setEnabled(true);
         } else {
            btnDatumNotification.setEnabled(false);
            btnTijdNotification.setEnabled(false);
         }
      }
   }

   /**
    * Reacts to a new spinner choice. The -2 entry opens EditVak instead of being used as a
    * subject. Any other id that differs from mVakId becomes the current subject, and the due date
    * is searched again starting from today.
    */
   public class spnVakOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

      @Override
      public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
         final Vak vak = (Vak) spnVak.getSelectedItem();
         // Id -2 is the "add subject" entry appended last in onCreate; it starts EditVak and
         // changes neither mVakId nor the date.
         if (vak.id == -2) {
            startActivity(new Intent(EditHuiswerk.this, EditVak.class));
         } else if (vak.id != mVakId) {
            mVakId = vak.id;
            // Kept so the old date can be restored when no lesson of the new subject is found in
            // the next 31 days.
            final Calendar tmpCal = (Calendar) mCal.clone();
            // The search in zoekVolgendeVakDatum starts at the day after mCal, so resetting mCal
            // to now makes tomorrow the first candidate.
            mCal = Calendar.getInstance();
            mDatum = 0;
            if (zoekVolgendeVakDatum()) {
               // InitDatum decodes the mDatum set by the search back into mCal and also resets the
               // reminder to the day before at 18:00.
               InitDatum();
            } else {
               mCal = (Calendar) tmpCal.clone();
            }
         }
      }

      @Override
      public void onNothingSelected(final AdapterView<?> parent) {
      }

   }

   /**
    * Shows the mark button only for a test and switches the window title to match. Unlike the
    * reminder listener this reacts to checked-state changes, so it also runs when onCreate or
    * FillHuiswerkDetails call setChecked(true).
    */
   public class toetsChangedListener implements CompoundButton.OnCheckedChangeListener {
      @Override
      public void onCheckedChanged(final CompoundButton arg0, final boolean arg1) {
         if (chkToets.isChecked()) {
            btnEditMark.setVisibility(View.VISIBLE);
         } else {
            btnEditMark.setVisibility(View.GONE);
         }
         SetActivityTitle();
      }
   }

   /**
    * Request codes passed to startActivityForResult, so onActivityResult can tell a camera capture
    * from a gallery pick.
    */
   protected static final int         CAPTURE_IMAGE_HOMEWORK_REQUEST_CODE = 1;
   protected static final int         SELECT_IMAGE_HOMEWORK_REQUEST_CODE  = 2;

   /**
    * All form values are static, so they are shared by every instance and kept when the activity is
    * recreated. onCreate resets it only when savedInstanceState is null. On recreation nothing is
    * read from the bundle, and the earlier static values are used as they stand.
    */
   private CheckBox                   chkToets;
   /**
    * Reminder box; its state decides on save whether a reminder row is written or removed.
    */
   private CheckBox                   chkNotification;
   /**
    * Subject spinner backed by the Vak list; the save, next, previous, mark and photo-view
    * handlers all read the selected Vak from it.
    */
   private Spinner                    spnVak;
   private TextView                   lblHoofdstuk;
   private TextView                   lblPagina;
   private EditText                   txtHoofdstuk;
   private EditText                   txtPagina;
   private EditText                   txtOmschrijving;
   /**
    * Save button; its handler writes the entry and then finishes the activity.
    */
   private Button                     btnUpdateHuiswerk;
   /**
    * Delete button; onResume disables it while mHuiswerkId is 0.
    */
   private Button                     btnDeleteHuiswerk;
   private Button                     btnCancelHuiswerk;
   /**
    * Next and previous jump to the next or previous lesson day of the selected subject, or one day
    * when none is found within 31 days.
    */
   private Button                     btnNext;
   private Button                     btnPrev;
   private Button                     btnDatumNotification;
   private Button                     btnTijdNotification;
   private Button                     btnPicture;
   private Button                     btnShowPicture;
   private Button                     btnEditMark;
   /**
    * Shows mCal; its text also becomes part of the title passed to the photo viewer.
    */
   private Button                     btnDatum;
   private ScrollView                 svMain;
   /**
    * Set to this activity in onCreate; used for the photo dialog, the widget update and the
    * locale.
    */
   private Context                    myContext;

   /**
    * File the camera is told to write to, or the copy target of a gallery pick. Being static, it
    * keeps its value if the activity is recreated while the camera runs, as long as the process
    * lives.
    */
   private static File                huiswerkPhotoFile                   = null;

   /**
    * Subject id of the entry; 0 means none chosen yet, and the spinner listener can also set the
    * sentinel -1.
    */
   private static long                mVakId                              = 0;
   /**
    * Due date packed as year*10000 + Calendar month (0 to 11)*100 + day; 0 means not set, in which
    * case InitDatum leaves mCal alone.
    */
   private static int                 mDatum                              = 0;
   /**
    * Row id of the entry being edited; 0 while the entry is new, which the save, cancel and
    * onResume code check.
    */
   private static long                mHuiswerkId                         = 0;
   /**
    * Reminder time packed as hour*100 + minute, so 18:00 is stored as 1800.
    */
   private static int                 mNotificationTijd                   = 0;
   /**
    * Absolute path of the photo file for this entry, or empty for no photo; InitFoto and the save
    * and cancel handlers test its length.
    */
   private static String              mFoto                               = "";
   /**
    * False while mFoto points at a file made in this session and not yet written to the photo
    * table, so that file may be deleted when replaced or on cancel.
    */
   private static boolean             mFotoSaved                          = true;
   /**
    * Due date being edited; its time-of-day fields are never used, only year, month and day.
    */
   private static Calendar            mCal                                = null;
   /**
    * Reminder date; InitNotification derives it from mCal, and the reminder time lives separately
    * in mNotificationTijd.
    */
   private static Calendar            mCalNotification                    = null;
   /**
    * Opened in onCreate and closed in onDestroy; every cursor taken from it in this class is
    * closed after use.
    */
   private HuiswerkDatabase            huiswerkDb                          = null;

   // open DatePicker dialog; mDateSetListener updates the displayed date
   private final View.OnClickListener datumOnClick                        = new View.OnClickListener() {
                                                                             @Override
                                                                             public void onClick(final View v) {
                                                                                // Seeds the dialog with mCal; DatePickerDialog uses
                                                                                // the same zero-based month as Calendar, so no
                                                                                // conversion is needed.
                                                                                final int cyear = mCal.get(Calendar.YEAR);
                                                                                final int cmonth = mCal.get(Calendar.MONTH);
                                                                                final int cday = mCal.get(Calendar.DAY_OF_MONTH);
                                                                                new DatePickerDialog(EditHuiswerk.this, mDateSetListener, cyear, cmonth, cday).show();
                                                                             }
                                                                          };
   /**
    * Stores the picked day in mCal and relabels the date button. mDatum and the reminder are left
    * as they are; the save handler reads mCal directly, so the picked date is what gets stored.
    */
   private final DatePickerDialog.OnDateSetListener mDateSetListener      = new DatePickerDialog.OnDateSetListener() {

                                                                                @Override
                                                                                public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                                                                                   mCal.set(Calendar.YEAR, year);
                                                                                   mCal.set(Calendar.MONTH, monthOfYear);
                                                                                   mCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                                                                   // The old Date constructor takes the year minus 1900
                                                                                   // and a zero-based month, so a picked year 2000 is
                                                                                   // passed as 100.
                                                                                   final Date dtDatum = new Date(year - 1900, monthOfYear, dayOfMonth);

                                                                                   final String strDatum = HwUtl.formatDate("EEE dd MMMM", dtDatum);

                                                                                   btnDatum.setText(strDatum);
                                                                                }
                                                                             };

   /**
    * Stores the spinner's subject in mVakId, then moves the due date to the next timetable day of
    * that subject. When none is found within 31 days the date only moves one day forward.
    */
   private final View.OnClickListener btnNextOnClick                      = new View.OnClickListener() {
                                                                             @Override
                                                                             public void onClick(final View v) {
                                                                                final Vak vak = (Vak) spnVak.getSelectedItem();
                                                                                mVakId = vak.id;

                                                                                // On success the search has already set mCal and
                                                                                // mDatum; InitVak and InitDatum then refresh the
                                                                                // spinner, the date button and the reminder
                                                                                // defaults.
                                                                                if (zoekVolgendeVakDatum()) {
                                                                                   InitVak();
                                                                                   InitDatum();
                                                                                } else {
                                                                                   mCal.add(Calendar.DATE, 1);

                                                                                   // Packs the new day, e.g. year 2000, month index 11,
                                                                                   // day 5 gives 20000000 + 1100 + 5 = 20001105.
                                                                                   final int temp_datum = mCal.get(Calendar.YEAR) * 10000 + mCal.get(Calendar.MONTH) * 100 + mCal.get(Calendar.DATE);

                                                                                   mDatum = temp_datum;

                                                                                   // Decodes mDatum back into mCal, which already holds
                                                                                   // that day, and resets the reminder to the day
                                                                                   // before at 18:00.
                                                                                   InitDatum();
                                                                                }
                                                                             }
                                                                          };
   /**
    * Mirror of the next button: searches up to 31 days back for a lesson of the subject, else
    * steps back one day, with the same refresh steps.
    */
   private final View.OnClickListener btnPrevOnClick                      = new View.OnClickListener() {
                                                                             @Override
                                                                             public void onClick(final View v) {
                                                                                final Vak vak = (Vak) spnVak.getSelectedItem();
                                                                                mVakId = vak.id;

                                                                                if (zoekVorigeVakDatum()) {
                                                                                   InitVak();
                                                                                   InitDatum();
                                                                                } else {
                                                                                   mCal.add(Calendar.DATE, -1);

                                                                                   final int temp_datum = mCal.get(Calendar.YEAR) * 10000 + mCal.get(Calendar.MONTH) * 100 + mCal.get(Calendar.DATE);

                                                                                   mDatum = temp_datum;

                                                                                   InitDatum();
                                                                                }
                                                                             }
                                                                          };

   /**
    * Saves the form. A subject id of 0 or below (nothing chosen, or a sentinel) only shows a
    * warning. Otherwise the entry is inserted or updated, the photo and reminder rows are brought
    * in line with the form, a summary toast is shown and the activity finishes.
    */
   private final View.OnClickListener btnUpdateHuiswerkOnClick            = new View.OnClickListener() {
                                                                             @Override
                                                                             public void onClick(final View v) {
                                                                                final Vak vak = (Vak) spnVak.getSelectedItem();
                                                                                mVakId = vak.id;
                                                                                // The due date always comes from mCal, packed like
                                                                                // mDatum, e.g. 20001105 for year 2000, month index
                                                                                // 11, day 5.
                                                                                final Integer iDatum = mCal.get(Calendar.YEAR) * 10000 + mCal.get(Calendar.MONTH) * 100 + mCal.get(Calendar.DATE);
                                                                                Integer iToets = 0;

                                                                                if (chkToets.isChecked()) {
                                                                                   iToets = 1;
                                                                                }
                                                                                // Covers the -1 prompt, the -2 add entry and any id
                                                                                // 0; the warning text follows the app mode, and the
                                                                                // screen stays open.
                                                                                if (vak.id <= 0) {
                                                                                   String str1;
                                                                                   if (HuisWerkMain.isAppModeDocent()) {
                                                                                      str1 = getString(R.string.geenklasgekozen);
                                                                                   } else {
                                                                                      str1 = getString(R.string.geenvakgekozen);
                                                                                   }
                                                                                   Toast.makeText(EditHuiswerk.this, str1, Toast.LENGTH_LONG).show();
                                                                                } else {
                                                                                   // A new entry has no id yet, so a row is first added
                                                                                   // with the marker vak id -99 and empty fields, then
                                                                                   // found again by that marker to learn its id.
                                                                                   if (mHuiswerkId <= 0) {
                                                                                      huiswerkDb.addHuiswerk(-99, "", "", "", 0, 0, iDatum);
                                                                                      final HuiswerkDatabase.HuiswerkCursorCleanup hwC = huiswerkDb.getHuiswerkCleanup(HuiswerkDatabase.HuiswerkCursorCleanup.SortBy.datum);
                                                                                      // Walks the cleanup cursor, sorted by date, until
                                                                                      // the first row carrying the -99 marker; if none is
                                                                                      // found mHuiswerkId keeps its previous value.
                                                                                      while (!hwC.isAfterLast()) {
                                                                                         if (hwC.getColVakId() == -99) {
                                                                                            mHuiswerkId = hwC.getColHuiswerkId();
                                                                                            break;
                                                                                         }
                                                                                         hwC.moveToNext();
                                                                                      }
                                                                                      hwC.close();
                                                                                      // Replaces the placeholder values, including the -99
                                                                                      // marker, with the form values on the row just
                                                                                      // found.
                                                                                      huiswerkDb.editHuiswerk(mHuiswerkId, vak.id, txtHoofdstuk.getText().toString(), txtPagina.getText().toString(), txtOmschrijving
                                                                                               .getText()
                                                                                               .toString(), iToets, iDatum);
                                                                                   } else {
                                                                                      huiswerkDb.editHuiswerk(mHuiswerkId, vak.id, txtHoofdstuk.getText().toString(), txtPagina.getText().toString(), txtOmschrijving.getText()
                                                                                               .toString(), iToets, iDatum);
                                                                                   }

                                                                                   // A non-empty mFoto means the form has a photo that
                                                                                   // should be stored with the entry.
                                                                                   if (mFoto.length() > 0) { // Foto mag opgeslagen worden
                                                                                      // For a new entry this is only true when the
                                                                                      // placeholder row was found above.
                                                                                      if (mHuiswerkId > 0) {
                                                                                         final HuiswerkDatabase.HuiswerkFotoCursor chwf = huiswerkDb.getHuiswerkFoto(mHuiswerkId);
                                                                                         if (chwf.getCount() > 0) {// al iets opgeslagen
                                                                                            // A different stored path means the photo was
                                                                                            // replaced: the old file is deleted and the row
                                                                                            // points at the new one; an equal path needs no
                                                                                            // change.
                                                                                            if (chwf.getColFoto().compareTo(mFoto) != 0) {
                                                                                               final File file = new File(chwf.getColFoto());
                                                                                               if (file.exists()) {
                                                                                                  file.delete();
                                                                                               }
                                                                                               huiswerkDb.editHuiswerkFoto(mHuiswerkId, mFoto);
                                                                                            }
                                                                                         } else {// was nog niks opgeslagen
                                                                                            huiswerkDb.addHuiswerkFoto(mHuiswerkId, mFoto);
                                                                                         }
                                                                                         chwf.close();
                                                                                         // Marks the photo as stored, so a later pick in
                                                                                         // onActivityResult will not delete this file.
                                                                                         mFotoSaved = true;
                                                                                      }
                                                                                   } else { // geen foto opslaan -> kijken of we een saved foto moeten verwijderen
                                                                                      // No photo on the form: any stored photo row and its
                                                                                      // file are removed.
                                                                                      final HuiswerkDatabase.HuiswerkFotoCursor chwf = huiswerkDb.getHuiswerkFoto(mHuiswerkId);
                                                                                      if (chwf.getCount() > 0) {// al iets opgeslagen
                                                                                         final File file = new File(chwf.getColFoto());
                                                                                         if (file.exists()) {
                                                                                            file.delete();
                                                                                         }
                                                                                         huiswerkDb.deleteHuiswerkFoto(mHuiswerkId);
                                                                                      }
                                                                                      chwf.close();
                                                                                   }

                                                                                   // A ticked box stores or overwrites the reminder; an
                                                                                   // unticked box removes any stored one.
                                                                                   if (chkNotification.isChecked()) {
                                                                                      // Packs the reminder as year*100000000 +
                                                                                      // month*1000000 + day*10000 + hhmm; year 2000, month
                                                                                      // index 11, day 5 at 1830 gives 200011051830. The
                                                                                      // long casts are needed because the year term alone
                                                                                      // exceeds the int range.
                                                                                      final long lNotifyDatumtijd = ((long) mCalNotification.get(Calendar.YEAR) * 100000000) + ((long) mCalNotification.get(Calendar.MONTH) * 1000000)
                                                                                               + ((long) mCalNotification.get(Calendar.DATE) * 10000) + (long) mNotificationTijd;
                                                                                      final HuiswerkDatabase.HuiswerkNotificationDetailCursor hwndC = huiswerkDb.getHuiswerkNotification(mHuiswerkId);
                                                                                      // One reminder row per entry: update it if present,
                                                                                      // add it otherwise.
                                                                                      if (hwndC.getCount() > 0) {
                                                                                         huiswerkDb.editHuiswerkNotification(mHuiswerkId, lNotifyDatumtijd, 0);
                                                                                      } else {
                                                                                         huiswerkDb.addHuiswerkNotification(mHuiswerkId, lNotifyDatumtijd, 0);
                                                                                      }
                                                                                      hwndC.close();
                                                                                   } else {
                                                                                      final HuiswerkDatabase.HuiswerkNotificationDetailCursor hwndC = huiswerkDb.getHuiswerkNotification(mHuiswerkId);
                                                                                      if (hwndC.getCount() > 0) {
                                                                                         huiswerkDb.deleteHuiswerkNotification(mHuiswerkId);
                                                                                      }
                                                                                      hwndC.close();
                                                                                   }

                                                                                   // Passes the context to HuisWerkMain.UpdateWidgets
                                                                                   // after the data has changed, before the screen
                                                                                   // closes.
                                                                                   HuisWerkMain.UpdateWidgets(myContext);

                                                                                   String strToast = getString(R.string.huiswerk_menu_toevoegen);
                                                                                   strToast += ": \n" + vak.vakName + ": \n";
                                                                                   // Rebuilds the saved due date for the toast,
                                                                                   // formatted the same way as the date button.
                                                                                   final Date dtDatum = new Date(mCal.get(Calendar.YEAR) - 1900, mCal.get(Calendar.MONTH), mCal.get(Calendar.DATE));

                                                                                   final String strDatum = HwUtl.formatDate("EEE dd MMMM", dtDatum);
                                                                                   strToast += strDatum;
                                                                                   final Toast toast = Toast.makeText(EditHuiswerk.this, strToast, Toast.LENGTH_SHORT);
                                                                                   toast.setGravity(Gravity.CENTER, 0, 0);
                                                                                   toast.show();
                                                                                   finish();
                                                                                }
                                                                             }
                                                                          };

   /**
    * Leaves without saving, deleting a photo file made in this session. A stored photo file is
    * kept.
    */
   private final View.OnClickListener btnCancelHuiswerkOnClick            = new View.OnClickListener() {
                                                                             @Override
                                                                             public void onClick(final View v) {
                                                                                if (mFoto.length() > 0) {
                                                                                   // With no stored row, any photo file belongs only to
                                                                                   // this unsaved form, so it is deleted.
                                                                                   if (mHuiswerkId == 0) {
                                                                                      final File file = new File(mFoto);
                                                                                      if (file.exists()) {
                                                                                         file.delete();
                                                                                      }
                                                                                   } else {
                                                                                      final HuiswerkDatabase.HuiswerkFotoCursor chwf = huiswerkDb.getHuiswerkFoto(mHuiswerkId);
                                                                                      if (chwf.getCount() > 0) {// al iets opgeslagen
                                                                                         // The file is deleted only when it is not the one
                                                                                         // already stored for this entry.
                                                                                         if (chwf.getColFoto().compareTo(mFoto) != 0) {
                                                                                            final File file = new File(mFoto);
                                                                                            if (file.exists()) {
                                                                                               file.delete();
                                                                                            }
                                                                                         }
                                                                                      } else {
                                                                                         final File file = new File(mFoto);
                                                                                         if (file.exists()) {
                                                                                            file.delete();
                                                                                         }
                                                                                      }
                                                                                      chwf.close();
                                                                                   }
                                                                                }
                                                                                finish();
                                                                             }
                                                                          };
   /**
    * Opens HuiswerkFoto with the photo path and a title built from the subject name and the shown
    * date; does nothing without a photo.
    */
   private final View.OnClickListener btnShowPictureOnClick               = new View.OnClickListener() {
                                                                             @Override
                                                                             public void onClick(final View v) {
                                                                                if (mFoto.length() > 0) {
                                                                                   final Vak vak = (Vak) spnVak.getSelectedItem();
                                                                                   final Intent i = new Intent(EditHuiswerk.this, HuiswerkFoto.class);
                                                                                   final Bundle b = new Bundle();
                                                                                   b.putString("_foto", mFoto);
                                                                                   b.putString("_title", vak.vakName + " - " + btnDatum.getText());
                                                                                   i.putExtras(b);
                                                                                   startActivity(i);
                                                                                }
                                                                             }
                                                                          };
   /**
    * Asks whether to take a new photo with the camera (positive button) or pick one from the
    * gallery (negative button); onActivityResult handles both results.
    */
   private final View.OnClickListener btnPictureOnClick                   = new View.OnClickListener() {
                                                                             @Override
                                                                             public void onClick(final View v) {

                                                                                final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                                                                   @Override
                                                                                   public void onClick(final DialogInterface dialog, final int which) {
                                                                                      switch (which) {
                                                                                         case DialogInterface.BUTTON_POSITIVE:
                                                                                            // Yes button clicked Take Photo
                                                                                            final File path = new File(Environment.getExternalStorageDirectory(), EditHuiswerk.this.getPackageName());
                                                                                            if (!path.exists()) {
                                                                                               path.mkdir();
                                                                                            }
                                                                                            // The current time in milliseconds names the file,
                                                                                            // so each capture gets a new file and an earlier one
                                                                                            // is not overwritten.
                                                                                            huiswerkPhotoFile = new File(path, String.valueOf(System.currentTimeMillis()) + ".jpg");
                                                                                            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                                                            // EXTRA_OUTPUT makes the camera app write the full
                                                                                            // image to this file instead of returning it in the
                                                                                            // result.
                                                                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(huiswerkPhotoFile));
                                                                                            startActivityForResult(intent, CAPTURE_IMAGE_HOMEWORK_REQUEST_CODE);
                                                                                            break;

                                                                                         case DialogInterface.BUTTON_NEGATIVE:
                                                                                            // No button clicked choose from gallery
                                                                                            // Pick from gallery
                                                                                            startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                                                                                                     SELECT_IMAGE_HOMEWORK_REQUEST_CODE);
                                                                                            break;
                                                                                      }
                                                                                   }
                                                                                };

                                                                                final AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
                                                                                builder.setMessage(EditHuiswerk.this.getString(R.string.maakfoto)).setPositiveButton(EditHuiswerk.this.getString(R.string.camera), dialogClickListener)
                                                                                         .setNegativeButton(EditHuiswerk.this.getString(R.string.gallery), dialogClickListener).show();
                                                                             }
                                                                          };

   /**
    * Deletes the stored entry, clears the id, has the widgets updated and closes the screen;
    * onResume disables this button for new entries.
    */
   private final View.OnClickListener btnDeleteHuiswerkOnClick            = new View.OnClickListener() {
                                                                             @Override
                                                                             public void onClick(final View v) {
                                                                                huiswerkDb.deleteHuiswerk(mHuiswerkId);
                                                                                mHuiswerkId = 0;
                                                                                HuisWerkMain.UpdateWidgets(myContext);
                                                                                finish();
                                                                             }
                                                                          };

   // open TimePicker dialog for the notification time
   private final View.OnClickListener btnTijdNotificationOnClick          = new View.OnClickListener() {
                                                                             @Override
                                                                             public void onClick(final View v) {
                                                                                // Splits the packed time for the dialog, e.g. 1830
                                                                                // becomes hour 18 and minute 30; the 12/24-hour
                                                                                // style follows the system setting.
                                                                                final int iHour = mNotificationTijd / 100;
                                                                                final int iMinute = mNotificationTijd % 100;

                                                                                new TimePickerDialog(EditHuiswerk.this, mTijdSetListener, iHour, iMinute, DateFormat.is24HourFormat(getApplicationContext())).show();
                                                                             }
                                                                          };
   /**
    * Opens the mark editor for the current subject, date and description via NieuwCijfer.
    */
   private final View.OnClickListener btnEditMarkOnClick                  = new View.OnClickListener() {
                                                                             @Override
                                                                             public void onClick(final View v) {
                                                                                NieuwCijfer();
                                                                             }
                                                                          };
   // update displayed notification time after TimePicker dialog closes
   private TimePickerDialog.OnTimeSetListener mTijdSetListener             = new TimePickerDialog.OnTimeSetListener() {

                                                                                @Override
                                                                                public void onTimeSet(final TimePicker view, final int hour, final int minute) {
                                                                                   // Packs the picked time, e.g. 7:05 becomes 705,
                                                                                   // which showNotification and the save handler split
                                                                                   // again with /100 and %100.
                                                                                   mNotificationTijd = hour * 100 + minute;

                                                                                   btnTijdNotification.setText(HwUtl.Time2String(hour, minute));
                                                                                }
                                                                             };

   // open DatePicker dialog for the notification date
   private final View.OnClickListener btnDatumNotificationOnClick         = new View.OnClickListener() {
                                                                             @Override
                                                                             public void onClick(final View v) {
                                                                                // Seeds the dialog with the current reminder date
                                                                                // from mCalNotification.
                                                                                final int cyear = mCalNotification.get(Calendar.YEAR);
                                                                                final int cmonth = mCalNotification.get(Calendar.MONTH);
                                                                                final int cday = mCalNotification.get(Calendar.DAY_OF_MONTH);
                                                                                new DatePickerDialog(EditHuiswerk.this, mNotificationDateSetListener, cyear, cmonth, cday).show();
                                                                             }
                                                                          };
   /**
    * Stores the picked day in mCalNotification and relabels the reminder date button; the reminder
    * time is left as it is.
    */
   private DatePickerDialog.OnDateSetListener mNotificationDateSetListener = new DatePickerDialog.OnDateSetListener() {

                                                                                @Override
                                                                                public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                                                                                   mCalNotification.set(Calendar.YEAR, year);
                                                                                   mCalNotification.set(Calendar.MONTH, monthOfYear);
                                                                                   mCalNotification.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                                                                   final Date dtDatum = new Date(year - 1900, monthOfYear, dayOfMonth);

                                                                                   final String strDatum = HwUtl.formatDate("EEE dd MMMM", dtDatum);

                                                                                   btnDatumNotification.setText(strDatum);
                                                                                }
                                                                             };

   @Override
   public void onCreate(final Bundle savedInstanceState) {
      // Runs before super.onCreate and setContentView, since a theme, if one is set, has to be in
      // place before the layout is inflated.
      HwUtl.setPrefTheme(this);
      super.onCreate(savedInstanceState);

      this.setContentView(R.layout.edithuiswerk);
      myContext = this;
      // Applies the preferred language before any string below is read with getString.
      setLocale(myContext);

      this.setTitle(getString(R.string.huiswerkwijzigen));

      huiswerkDb = new HuiswerkDatabase(this);
      // Keeps the soft keyboard hidden when the screen opens, even though the form starts with
      // text fields.
      this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

      final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

      // Custom labels for chapter and page come from preferences; an empty preference falls back
      // to the built-in strings.
      String strChapter = prefs.getString("HW_PREF_CHAPTER_STRING", "");
      if (strChapter.length() == 0) {
         strChapter = getString(R.string.hoofdstuk);
      }
      String strPage = prefs.getString("HW_PREF_PAGE_STRING", "");
      if (strPage.length() == 0) {
         strPage = getString(R.string.pagina);
      }
      // A recreated screen keeps the chosen dates and the unsaved-photo flag in the static fields.
      if (savedInstanceState == null || mCal == null) {
         mCal = Calendar.getInstance();
         mCalNotification = Calendar.getInstance();
         mFotoSaved = true;
      }

      String str1;

      // When HuisWerkMain.isAppModeDocent() is true, the klas strings replace the vak strings
      // here, in the spinner entries and in the save warning.
      final TextView tv = (TextView) this.findViewById(R.id.lblVak);
      if (HuisWerkMain.isAppModeDocent()) {
         str1 = getString(R.string.klas);
      } else {
         str1 = getString(R.string.vak);
      }
      tv.setText(str1);

      svMain = (ScrollView) this.findViewById(R.id.svMain);
      spnVak = (Spinner) this.findViewById(R.id.spnVak);
      btnDatum = (Button) this.findViewById(R.id.btnDatum);
      lblHoofdstuk = (TextView) this.findViewById(R.id.lblHoofdstuk);
      lblPagina = (TextView) this.findViewById(R.id.lblPagina);
      txtHoofdstuk = (EditText) this.findViewById(R.id.txtHoofdstuk);
      txtPagina = (EditText) this.findViewById(R.id.txtPagina);
      txtOmschrijving = (EditText) this.findViewById(R.id.txtOmschrijving);
      chkToets = (CheckBox) this.findViewById(R.id.checkToets);
      chkNotification = (CheckBox) this.findViewById(R.id.checkNotification);
      // btn1, btn2 and btn3 act as save, delete and cancel; their texts and handlers are set
      // below.
      btnUpdateHuiswerk = (Button) this.findViewById(R.id.btn1);
      btnDeleteHuiswerk = (Button) this.findViewById(R.id.btn2);
      btnCancelHuiswerk = (Button) this.findViewById(R.id.btn3);
      btnNext = (Button) this.findViewById(R.id.btnNext);
      btnPrev = (Button) this.findViewById(R.id.btnPrev);
      btnNext.setText(">");
      btnPrev.setText("<");

      lblHoofdstuk.setText(strChapter);
      lblPagina.setText(strPage);

      btnDatumNotification = (Button) this.findViewById(R.id.btnDatumNotification);
      btnDatumNotification.setOnClickListener(btnDatumNotificationOnClick);
      btnTijdNotification = (Button) this.findViewById(R.id.btnTijdNotification);
      btnTijdNotification.setOnClickListener(btnTijdNotificationOnClick);
      btnEditMark = (Button) this.findViewById(R.id.btnEditMark);
      btnEditMark.setOnClickListener(btnEditMarkOnClick);

      btnPicture = (Button) this.findViewById(R.id.btnTakePicture);
      btnShowPicture = (Button) this.findViewById(R.id.btnShowPicture);

      btnUpdateHuiswerk.setText(getString(R.string.opslaan));
      btnDeleteHuiswerk.setText(getString(R.string.verwijderen));
      btnCancelHuiswerk.setText(getString(R.string.annuleren));

      btnUpdateHuiswerk.setOnClickListener(btnUpdateHuiswerkOnClick);
      btnDeleteHuiswerk.setOnClickListener(btnDeleteHuiswerkOnClick);
      btnCancelHuiswerk.setOnClickListener(btnCancelHuiswerkOnClick);
      btnPicture.setOnClickListener(btnPictureOnClick);
      btnShowPicture.setOnClickListener(btnShowPictureOnClick);
      btnNext.setOnClickListener(btnNextOnClick);
      btnPrev.setOnClickListener(btnPrevOnClick);
      btnDatum.setOnClickListener(datumOnClick);

      // A click listener rather than a checked-change listener, so only a user tap toggles the
      // reminder buttons.
      chkNotification.setOnClickListener(new OnCheckNotificationListener());

      // first get all subjects
      final List<Vak> vakkenList = new ArrayList<Vak>();
      if (HuisWerkMain.isAppModeDocent()) {
         str1 = getString(R.string.kieseenklas);
      } else {
         str1 = getString(R.string.kieseenvak);
      }
      vakkenList.add(new Vak(-1, str1));

      final HuiswerkDatabase.VakkenCursor cVak = huiswerkDb.getVakken(HuiswerkDatabase.VakkenCursor.SortBy.naam);
      // Reads every subject row by position; the cursor is closed only after the closing entry is
      // added.
      for (int i = 0; i < cVak.getCount(); i++) {
         cVak.moveToPosition(i);
         vakkenList.add(new Vak(cVak.getColVakkenId(), cVak.getColNaam()));
      }
      String str2;
      if (HuisWerkMain.isAppModeDocent()) {
         str2 = getString(R.string.klastoevoegen);
      } else {
         str2 = getString(R.string.vaktoevoegen);
      }
      vakkenList.add(new Vak(-2, str2));
      cVak.close();

      final ArrayAdapter<Vak> aspnVakken = new ArrayAdapter<Vak>(this, android.R.layout.simple_spinner_item, vakkenList);
      aspnVakken.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      spnVak.setAdapter(aspnVakken);
      // The listener is set after the adapter, so the first selection report already goes through
      // the id comparison.
      spnVak.setOnItemSelectedListener(new spnVakOnItemSelectedListener());
      // Set before the fresh-start code below, so setChecked(true) there also shows the mark
      // button and updates the title.
      chkToets.setOnCheckedChangeListener(new toetsChangedListener());

      // Form values are initialised only on a fresh start; on recreation the static fields keep
      // the earlier values, and the dates are shown again.
      if (savedInstanceState == null) {
         final Bundle bIn = this.getIntent().getExtras();

         // Clears values left in the static fields by an earlier use of this screen.
         mFoto = "";
         mHuiswerkId = 0;
         mVakId = 0;
         mDatum = 0;

         Boolean bToets = false;
         if (bIn != null) {
            // Bundle.getInt returns 0 for a missing key, so missing extras leave the new-entry
            // defaults of 0.
            mHuiswerkId = Integer.valueOf(bIn.getInt("_id"));
            mVakId = Integer.valueOf(bIn.getInt("_vakid"));
            mDatum = Integer.valueOf(bIn.getInt("_datum"));
            bToets = bIn.getBoolean("_toets");
         }

         // A non-zero id means an existing entry whose values come from the database, overriding
         // the vak and date extras.
         if (mHuiswerkId != 0) {
            FillHuiswerkDetails(mHuiswerkId);
         } else {
            // Without a subject the lesson running now supplies one; the date is cleared so the
            // search below starts from today. If no lesson runs now mVakId stays 0, the search
            // returns false and mCal stays today.
            if (mVakId == 0) {
               mDatum = 0;
               zoekHuidigVak();
            }
            // A subject without a date gets the next day, within 31 days, that has a lesson of
            // that subject.
            if (mDatum == 0) {
               zoekVolgendeVakDatum();
            }
            InitVak();
            InitDatum();
            InitFoto();
         }
         // Applied after the form is filled, so an entry opened as a test shows the test state
         // even when the stored row says otherwise.
         if (bToets) {
            chkToets.setChecked(true);
         }
      } else {
         // On recreation the form is not rebuilt; only the date and reminder buttons are
         // relabelled from the static calendars.
         showDatum();
         showNotification();
      }
   }

   /**
    * Loads a stored entry into the form and the static fields: text fields and test flag, due
    * date, subject, photo path and, when present, the reminder.
    */
   public void FillHuiswerkDetails(final long id) {
      mHuiswerkId = id;
      // get details
      final HuiswerkDatabase.HuiswerkDetailCursor hwC = huiswerkDb.getHuiswerkDetails(mHuiswerkId);

      txtHoofdstuk.setText(hwC.getColHoofdstuk());
      txtPagina.setText(hwC.getColPagina());
      txtOmschrijving.setText(hwC.getColOmschrijving());
      // Only ticks the box; a zero flag leaves it as the layout set it.
      if (hwC.getColToets() != 0) {
         chkToets.setChecked(true);
      }

      mDatum = hwC.getColDatum();
      mVakId = hwC.getColVakId();

      hwC.close();

      final HuiswerkDatabase.HuiswerkFotoCursor chwf = huiswerkDb.getHuiswerkFoto(mHuiswerkId);
      if (chwf.getCount() > 0) {
         // Without a photo row mFoto keeps its current value, which onCreate has just cleared.
         mFoto = chwf.getColFoto();
      }
      chwf.close();

      // InitDatum below resets the reminder to the day before at 18:00, so the stored reminder
      // must be applied after it or the default would overwrite it.
      final HuiswerkDatabase.HuiswerkNotificationDetailCursor hwndC = huiswerkDb.getHuiswerkNotification(mHuiswerkId);
      InitVak();
      InitDatum();
      InitFoto();
      if (hwndC.getCount() > 0) {
         SetDatumTijdNotification(hwndC.getColDatumTijd());
         showNotification();
         chkNotification.setChecked(true);
         btnDatumNotification.setEnabled(true);
         btnTijdNotification.setEnabled(true);
      }
      hwndC.close();
   }

   @Override
   public void onConfigurationChanged(final Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // Re-applies the preferred language on each configuration change delivered to this activity.
      setLocale(myContext);
   }

   /**
    * Switches the resources and the default Locale to the language code from preferences; an empty
    * preference leaves the current configuration untouched.
    */
   private void setLocale(final Context ctxt) {
      final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
      final String strLocale = prefs.getString("HW_PREF_LANGUAGE", "");
      final Configuration config = ctxt.getResources().getConfiguration();
      if (strLocale.length() > 0) {
         final Locale locale = new Locale(strLocale);
         Locale.setDefault(locale);
         config.locale = locale;
         ctxt.getResources().updateConfiguration(config, ctxt.getResources().getDisplayMetrics());
      }
   }

   /**
    * The title says the entry is a test while the test box is ticked; called from onResume and the
    * test listener.
    */
   private void SetActivityTitle() {
      if (chkToets.isChecked()) {
         this.setTitle(getString(R.string.toets) + " " + getString(R.string.wijzigen));
      } else {
         this.setTitle(getString(R.string.huiswerkwijzigen));
      }
   }

   /**
    * Searches forward from the day after mCal, for at most 31 days, for the first non-holiday day
    * on which the subject mVakId is on the regular timetable or in a timetable change. On success
    * mCal and mDatum are moved to that day and true is returned; otherwise both are unchanged and
    * false comes back, also when mVakId is 0.
    */
   private Boolean zoekVolgendeVakDatum() {

      Boolean bFound = false;
      final Calendar tempCal = (Calendar) mCal.clone();

      if (mVakId != 0) {
         for (int i = 0; i < 31; i++) {
            tempCal.add(Calendar.DATE, 1);

            final int temp_datum = tempCal.get(Calendar.YEAR) * 10000 + tempCal.get(Calendar.MONTH) * 100 + tempCal.get(Calendar.DATE);

            // Holiday days are skipped entirely, even if the subject would be on the timetable
            // that day.
            final boolean bVakantie = VakantieDagen.IsVakantieDag(tempCal);
            if (!bVakantie) {
               // The regular timetable is looked up by the day key GetRoosterDagLong derives from
               // the candidate date, together with the subject.
               HuiswerkDatabase.RoosterCursorDagVak rdvC = huiswerkDb.getRoosterDagVak(huiswerkDb.GetRoosterDagLong(getApplicationContext(), tempCal), mVakId);
               if (rdvC.getCount() > 0) {
                  rdvC.close();
                  mCal = (Calendar) tempCal.clone();
                  mDatum = temp_datum;
                  bFound = true;
                  break;
               }
               rdvC.close();

               // Checked only when the regular timetable has no lesson, so a timetable change
               // listing the subject on that date also counts as a lesson day.
               final HuiswerkDatabase.RoosterWijzigingCursorDatumVak rwCdv = huiswerkDb.getRoosterWijzigingDatumVak(temp_datum, mVakId);
               if (rwCdv.getCount() > 0) {
                  rwCdv.close();
                  mCal = (Calendar) tempCal.clone();
                  mDatum = temp_datum;
                  bFound = true;
                  break;
               }
               rwCdv.close();
            }
         }
      }
      return bFound;
   }

   /**
    * Same search as zoekVolgendeVakDatum but backwards: from the day before mCal, up to 31 days,
    * with the same holiday skip and the same effect on mCal and mDatum.
    */
   private Boolean zoekVorigeVakDatum() {

      Boolean bFound = false;
      final Calendar tempCal = (Calendar) mCal.clone();

      if (mVakId != 0) {
         for (int i = 0; i < 31; i++) {
            tempCal.add(Calendar.DATE, -1);

            final int temp_datum = tempCal.get(Calendar.YEAR) * 10000 + tempCal.get(Calendar.MONTH) * 100 + tempCal.get(Calendar.DATE);

            final boolean bVakantie = VakantieDagen.IsVakantieDag(tempCal);
            if (!bVakantie) {
               HuiswerkDatabase.RoosterCursorDagVak rdvC = huiswerkDb.getRoosterDagVak(huiswerkDb.GetRoosterDagLong(getApplicationContext(), tempCal), mVakId);
               if (rdvC.getCount() > 0) {
                  rdvC.close();
                  mCal = (Calendar) tempCal.clone();
                  mDatum = temp_datum;
                  bFound = true;
                  break;
               }
               rdvC.close();

               final HuiswerkDatabase.RoosterWijzigingCursorDatumVak rwCdv = huiswerkDb.getRoosterWijzigingDatumVak(temp_datum, mVakId);
               if (rwCdv.getCount() > 0) {
                  rwCdv.close();
                  mCal = (Calendar) tempCal.clone();
                  mDatum = temp_datum;
                  bFound = true;
                  break;
               }
               rwCdv.close();
            }
         }
      }
      return bFound;
   }

   /**
    * Sets mVakId to the subject of the lesson running at this moment, preferring a timetable
    * change for today over the regular timetable; leaves mVakId as it is when no lesson runs now.
    */
   private void zoekHuidigVak() {
      // bepaal huidige  les
      final Calendar cal = Calendar.getInstance();
      // Today packed like mDatum, for the timetable-change lookup; the time is packed as hour*100
      // + minute, so 9:45 becomes 945.
      final Integer currDatum = cal.get(Calendar.YEAR) * 10000 + cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DATE);
      final Integer curTime = cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE);

      int iCurLesson = 0;
      final HuiswerkDatabase.RoosterCursorNu nuCursor = huiswerkDb.getRoosterNu(huiswerkDb.GetRoosterDagLong(this, cal));
      while (!nuCursor.isAfterLast()) {
         // The begin and end columns are compared with curTime as plain numbers, inclusive at both
         // ends; the first matching row gives the lesson hour.
         if ((curTime >= nuCursor.getColBegin()) && (curTime <= nuCursor.getColEinde())) {
            iCurLesson = nuCursor.getColUur();
            break;
         }
         nuCursor.moveToNext();
      }
      nuCursor.close();
      // Lesson hour 0 means no lesson runs now, so no lookup is done.
      if (iCurLesson > 0) {
         // A change for this hour and date wins over the regular timetable.
         final HuiswerkDatabase.RoosterCursor roosterWijzigingCursor = huiswerkDb.getRoosterWijziging(iCurLesson, currDatum);
         if (roosterWijzigingCursor.getCount() > 0) {
            mVakId = roosterWijzigingCursor.getColVakId();
         } else {
            // huidige les rooster ophalen
            HuiswerkDatabase.RoosterCursor rC = huiswerkDb.getRooster(huiswerkDb.GetRoosterDagLong(getApplicationContext(), cal), iCurLesson);
            if (rC.getCount() > 0) {
               mVakId = rC.getColVakId();
            }
            rC.close();
         }
         roosterWijzigingCursor.close();
      }
   }

   /**
    * Shows the view button and the change-photo text when mFoto is set, otherwise hides the view
    * button and offers taking a photo.
    */
   public void InitFoto() {
      if (mFoto.length() > 0) {
         btnShowPicture.setVisibility(View.VISIBLE);
         btnPicture.setText(getString(R.string.wijzigfoto));
      } else {
         btnShowPicture.setVisibility(View.GONE);
         btnPicture.setText(getString(R.string.maakfoto));
      }
   }

   /**
    * Moves the spinner to the entry whose id equals mVakId. Nothing happens when mVakId is 0 or
    * below, already selected, or not in the list.
    */
   public void InitVak() {
      final Vak vak = (Vak) spnVak.getSelectedItem();
      if ((mVakId > 0) && (mVakId != vak.id)) {
         Vak vk;
         for (int i = 0; i < spnVak.getCount(); i++) {
            vk = (Vak) spnVak.getItemAtPosition(i);
            if (vk.id == mVakId) {
               spnVak.setSelection(i);
               break;
            }
         }
      }
   }

   /**
    * Applies mDatum to mCal when it is set, relabels the date button and resets the reminder to
    * its default for the new date.
    */
   public void InitDatum() {
      if (mDatum > 0) {
         // Splits the packed date, e.g. 20001105 gives year 2000, month index 11 and day 5.
         final Integer iYear = mDatum / 10000;
         final Integer iMonth = (mDatum % 10000) / 100;
         final Integer iDay = (mDatum % 100);

         mCal.set(Calendar.YEAR, iYear);
         mCal.set(Calendar.MONTH, iMonth);
         mCal.set(Calendar.DAY_OF_MONTH, iDay);
      }

      showDatum();

      InitNotification();
      showNotification();
   }

   public void InitNotification() {
      // set notification to day before at 18:00
      mCalNotification = (Calendar) mCal.clone();
      mCalNotification.add(Calendar.DATE, -1);
      mNotificationTijd = 18 * 100;
   }

   /**
    * Loads a stored reminder into mCalNotification and mNotificationTijd and relabels the reminder
    * buttons.
    */
   public void SetDatumTijdNotification(final long datumtijd) {
      // Reverses the packing in the save handler, e.g. 200011051830 gives year 2000, month index
      // 11, day 5 and time 1830.
      final int iYear = (int) (datumtijd / 100000000);
      final int iMonth = (int) ((datumtijd % 100000000) / 1000000);
      final int iDay = (int) ((datumtijd % 1000000) / 10000);

      mCalNotification.set(Calendar.YEAR, iYear);
      mCalNotification.set(Calendar.MONTH, iMonth);
      mCalNotification.set(Calendar.DAY_OF_MONTH, iDay);

      mNotificationTijd = (int) (datumtijd % 10000);
      showNotification();
   }

   /**
    * Writes mCal onto the date button in the same "EEE dd MMMM" pattern as the date listeners use.
    */
   public void showDatum() {
      final Date dtDatum = new Date(mCal.get(Calendar.YEAR) - 1900, mCal.get(Calendar.MONTH), mCal.get(Calendar.DATE));

      final String strDatum = HwUtl.formatDate("EEE dd MMMM", dtDatum);

      btnDatum.setText(strDatum);
   }

   /**
    * Writes mCalNotification onto the reminder date button and the packed mNotificationTijd, split
    * into hour and minute, onto the time button.
    */
   public void showNotification() {
      Date dtDatum = new Date(mCalNotification.get(Calendar.YEAR) - 1900, mCalNotification.get(Calendar.MONTH), mCalNotification.get(Calendar.DATE));

      String strDatum = HwUtl.formatDate("EEE dd MMMM", dtDatum);

      btnDatumNotification.setText(strDatum);

      final int iHour = mNotificationTijd / 100;
      final int iMinute = mNotificationTijd % 100;

      btnTijdNotification.setText(HwUtl.Time2String(iHour, iMinute));
   }

   /**
    * Opens EditCijfer for a mark belonging to this entry. When a mark for the selected subject,
    * due date and description exists, only its id is passed; otherwise subject, date and
    * description are passed in the extras.
    */
   public void NieuwCijfer() {

      final Vak vak = (Vak) spnVak.getSelectedItem();

      final Integer iDatum = mCal.get(Calendar.YEAR) * 10000 + mCal.get(Calendar.MONTH) * 100 + mCal.get(Calendar.DATE);

      final String strOmschrijving = txtOmschrijving.getText().toString();

      final Intent i = new Intent(this, EditCijfer.class);
      final Bundle b = new Bundle();

      // The description text is part of the lookup, so editing it before pressing the button
      // changes which mark is found.
      final HuiswerkDatabase.CijferAllCursor caCursor = huiswerkDb.getCijferAll(vak.id, iDatum, strOmschrijving);
      if (caCursor.getCount() > 0) {
         b.putInt("_id", (int) caCursor.getColId());
      } else {
         b.putInt("_vakid", (int) vak.id);
         b.putInt("_datum", iDatum);
         b.putString("_omschrijving", strOmschrijving);
      }
      caCursor.close();

      i.putExtras(b);
      startActivity(i);
   }

   /**
    * Runs on every return to the screen, so the photo buttons reflect a photo taken or picked
    * meanwhile and the title reflects the test box.
    */
   @Override
   public void onResume() {
      // A new entry has no row yet, so there is nothing to delete.
      if (mHuiswerkId == 0) {
         btnDeleteHuiswerk.setEnabled(false);
      }
      InitFoto();
      SetActivityTitle();
      super.onResume();
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();

      // Closes the database opened in onCreate.
      huiswerkDb.close();
      System.gc();
   }

   @Override
   public void onSaveInstanceState(final Bundle savedInstanceState) {

      super.onSaveInstanceState(savedInstanceState);
   }

   @Override
   protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
      // Ignored unless the camera reports RESULT_OK, so a cancelled capture keeps the current
      // photo.
      if (requestCode == CAPTURE_IMAGE_HOMEWORK_REQUEST_CODE && resultCode == RESULT_OK) {
         // A photo from this session that was never stored is deleted before being replaced; a
         // stored photo file is kept, because the save handler compares paths and deletes it then.
         if (!mFotoSaved) {
            final File file = new File(mFoto);
            if (file.exists()) {
               file.delete();
            }
         }
         // The camera wrote to huiswerkPhotoFile, which becomes the form's photo; marked unsaved
         // until the entry is saved.
         mFoto = huiswerkPhotoFile.getAbsolutePath();
         mFotoSaved = false;
         InitFoto();
      }
      // A gallery pick is copied into the app's own photo folder, so the entry keeps its file
      // independently of the picked image.
      if (requestCode == SELECT_IMAGE_HOMEWORK_REQUEST_CODE && resultCode == RESULT_OK) {
         if (!mFotoSaved) {
            final File file = new File(mFoto);
            if (file.exists()) {
               file.delete();
            }
         }
         // Resolves the returned content URI to a file path through the MediaStore DATA column of
         // its first row.
         final Uri selectedImage = data.getData();
         final String[] filePathColumn = { MediaStore.Images.Media.DATA };

         final Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
         cursor.moveToFirst();

         final int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
         final String filePath = cursor.getString(columnIndex);
         cursor.close();

         // Create a new file and copy selected photo
         final File path = new File(Environment.getExternalStorageDirectory(), getPackageName());
         if (!path.exists()) {
            path.mkdir();
         }
         // Same naming scheme as the camera branch: a new millisecond-named .jpg in the package
         // folder.
         huiswerkPhotoFile = new File(path, String.valueOf(System.currentTimeMillis()) + ".jpg");
         // Copies in 1024-byte blocks until read returns 0 or -1; the nested finally blocks close
         // the output and then the input even when a write fails.
         try {
            final InputStream myInput = new FileInputStream(filePath);
            try {
               // Open the new photo file as the output stream
               final OutputStream myOutput = new FileOutputStream(huiswerkPhotoFile.getAbsolutePath());
               try {
                  // transfer bytes from the input file to the output file
                  final byte[] buffer = new byte[1024];
                  int length;
                  while ((length = myInput.read(buffer)) > 0) {
                     myOutput.write(buffer, 0, length);
                  }
                  // Close the streams
                  myOutput.flush();
               } finally {
                  myOutput.close();
               }
            } finally {
               myInput.close();
            }
         } catch (final IOException e) {
            e.printStackTrace();
            if (!mFotoSaved) {
               mFoto = "";
               mFotoSaved = true;
               InitFoto();
            }
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
            return;
         }

         // Only reached after a complete copy; the copy becomes the form's photo and is marked
         // unsaved.
         mFoto = huiswerkPhotoFile.getAbsolutePath();
         mFotoSaved = false;
         InitFoto();
      }
   }
}
