/*
 * Builds the homework list screen. reloadList opens a fresh HuiswerkDbHelper, queries homework
 * sorted by date and binds it through HuisWerkListAdapter, whose getView runs extra queries per
 * row for subject colour, photo, attachment, lesson time and reminder. Row listeners and menu
 * actions change rows in the database, then reload the list or requery the adapter cursor.
 * Done-state toggles and removals also request a sync and refresh widgets. onCreateView must run
 * first because it sets context, labels, todayDate and the views; onResume reloads and attaches
 * the search watcher, and onPause detaches it and closes the cursor and database.
 */
package alsavia.huiswerk.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import alsavia.huiswerk.lib.HuiswerkDbHelper.VakInfoNewCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.HuiswerkDetailCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.FotoCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.HuiswerkCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.HuiswerkCursor.HuiswerkSortOrder;
import alsavia.huiswerk.lib.HuiswerkDbHelper.HuiswerkBoekCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.HuiswerkKlaarCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.HuiswerkKlaarCursor.HuiswerkKlaarSortOrder;
import alsavia.huiswerk.lib.HuiswerkDbHelper.RoosterLesCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.NotifyDatumCursor;

/**
 * Fragment showing the homework list.
 */
public class HuisWerkListFragment extends Fragment {
	/**
	 * Set in onCreateView from getActivity; every listener, query and dialog in this class uses
	 * it, so none of them may run before the view is created.
	 */
	protected Context context;
	private EditText searchBox;
	protected RelativeLayout listContainer;
	private HuisWerkMain mainActivity;

	private int filterMode = 1;

	/**
	 * Reads one homework row aloud on a long press: subject name, then chapter and page each
	 * preceded by its label, then the description. Empty parts are skipped.
	 */
	public class SpeakLongClickListener implements View.OnLongClickListener {
		private long rowId = 0;

		public SpeakLongClickListener(long vakId) {
			rowId = vakId;
		}

		@Override
		public boolean onLongClick(View view) {
			// Returning true consumes the long press even when speech is disabled, so no other
			// long-click handling fires.
			if (HomeWorkUtils.isTtsDisabled(context)) return true;

			// While speech is already running, nothing is queued; the press only refreshes the
			// options menu.
			if (!mainActivity.getTextToSpeech().isSpeaking()) {

				// Hier dus Uitspreken
				HuiswerkDetailCursor cursor = database.getHuiswerkDetail(rowId);
				// If no detail row exists for rowId, nothing is spoken, but the speaking flag
				// below is still set.
				if (cursor.getCount() > 0) {
					mainActivity.getTextToSpeech().speak(cursor.getNaam(), TextToSpeech.QUEUE_ADD, null);
					
					// Hoofdstuk
					if (cursor.getHoofdstuk().length() > 0) {
						mainActivity.getTextToSpeech().speak(chapterLabel, TextToSpeech.QUEUE_ADD, null);
						mainActivity.getTextToSpeech().speak(cursor.getHoofdstuk(), TextToSpeech.QUEUE_ADD, null);
					}
					
					// Pagina
					if (cursor.getPagina().length() > 0) {
						mainActivity.getTextToSpeech().speak(pageLabel, TextToSpeech.QUEUE_ADD, null);
						mainActivity.getTextToSpeech().speak(cursor.getPagina(), TextToSpeech.QUEUE_ADD, null);
					}
					
					// Description
					if (cursor.getOmschrijving().length() > 0) {
						mainActivity.getTextToSpeech().speak(cursor.getOmschrijving(), TextToSpeech.QUEUE_ADD, null);
					}
					
					// A trailing blank utterance carries the utterance id "_complete". It is
					// queued after every other part, so its completion marks the end of the whole
					// read-out.
					HashMap<String, String> params1 = new HashMap<String, String>();
					params1.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "_complete");
					mainActivity.getTextToSpeech().speak(" ", TextToSpeech.QUEUE_ADD, params1);					
				}
				cursor.close();
				mainActivity.setSpeaking(true);
			}
			
			
			// Activiteit updaten van optionsmenu
			getActivity().invalidateOptionsMenu();
			return true;
		}
	}

	/**
	 * Opens the homework photo in an external viewer. It looks up the stored file name, maps it to
	 * an app file and exposes it as a FileProvider content URI.
	 */
	public class ImageOpenListener implements View.OnClickListener {
		private long rowId = 0;

		public ImageOpenListener(long vakId) {
			rowId = vakId;
		}

		@Override
		public void onClick(View view) {
			FotoCursor cursor = database.getHuiswerkFoto(rowId);
			String filename = "";
			if (cursor.getCount() > 0) {
				filename = cursor.getFoto();
			}
			cursor.close();
			File localFile = HomeWorkUtils.getAppFile(filename);
			Uri uri = FileProvider.getUriForFile(context, context.getString(StringIds.fileProviderAuthority), localFile);

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(uri , "image/*");
			// Without this read grant, the receiving app could not open the content URI.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
		}
	}

	/**
	 * Opens the attached file for a homework row in an external viewer; nothing happens when no
	 * attachment name is stored.
	 */
	public class AttachmentOpenListener implements View.OnClickListener {
		private long rowId = 0;

		public AttachmentOpenListener(long vakId) {
			rowId = vakId;
		}

		@Override
		public void onClick(View view) {
			HuiswerkBoekCursor cursor = database.getHuiswerkBoek(rowId);
			String filename = "";
			if (cursor.getCount() > 0) {
				filename = cursor.getBoek();
			}
			cursor.close();
			if (filename.length() > 0) {
				File localFile = HomeWorkUtils.getAppFile(filename);
				Uri uri = FileProvider.getUriForFile(context, context.getString(StringIds.fileProviderAuthority), localFile);

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				if (filename.toLowerCase().endsWith(".pdf")) {
					intent.setDataAndType(uri, "application/pdf");
				} else {
					intent.setDataAndType(uri , "*/*");
				}
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(intent);
			}
		}
	}

	/**
	 * Flips the done flag of one homework row: a stored 0 becomes 1, and any other value becomes
	 * 0.
	 */
	public class DoneToggleListener implements View.OnClickListener {
		private long rowId = 0;

		public DoneToggleListener(long vakId) {
			rowId = vakId;
		}

		@Override
		public void onClick(View view) {

			HuiswerkDetailCursor cursor = database.getHuiswerkDetail(rowId);
			if (cursor.getKlaar() == 0) {
				database.updateHuiswerkKlaar(rowId, 1);
			} else {
				database.updateHuiswerkKlaar(rowId, 0);
			}

			cursor.close();
			// The write must finish before the sync request and the widget refresh so both see the
			// new state. reloadList then rebuilds the list with a new cursor.
			SyncHelper.requestSync(context);
			HuisWerkMain.refreshAllWidgets(context);

			// scherm verversen
			reloadList();
		}
	}

	/**
	 * Acts as a start/stop switch. When idle, it queues every homework item (date, subject,
	 * chapter, page, description) followed by the "_complete" marker. When speech is running, it
	 * stops it.
	 */
	private void toggleSpeech() {
		if (!mainActivity.getTextToSpeech().isSpeaking()) {
			mainActivity.setSpeaking(true);
			@SuppressWarnings("deprecation")
			HuiswerkCursor items = database.getHomework(HuiswerkSortOrder.datum, mShowDone);
			if (items.getCount() > 0) {
				mainActivity.getTextToSpeech().speak(getString(StringIds.speakOpenHomework), TextToSpeech.QUEUE_ADD, null);
				
				while (!items.isAfterLast()) {
					// Splits the packed date value. The month stays zero-based, which is what the
					// deprecated Date constructor expects, along with a year counted from 1900.
					Integer year = items.getDatum()/10000;
					Integer month = (items.getDatum() % 10000) / 100;
					Integer day = (items.getDatum() % 100);

					String tekst = HomeWorkUtils.formatDate("EEEE d MMMM yyyy", new Date (year - 1900, month, day));

					// Datum
					mainActivity.getTextToSpeech().speak(tekst, TextToSpeech.QUEUE_ADD, null);

					// Vak
					mainActivity.getTextToSpeech().speak(items.getNaam(), TextToSpeech.QUEUE_ADD, null);

					// Hoofdstuk
					if (items.getHoofdstuk().length() > 0) {
						mainActivity.getTextToSpeech().speak(chapterLabel, TextToSpeech.QUEUE_ADD, null);
						mainActivity.getTextToSpeech().speak(items.getHoofdstuk(), TextToSpeech.QUEUE_ADD, null);
					}

					// Pagina
					if (items.getPagina().length() > 0) {
						mainActivity.getTextToSpeech().speak(pageLabel, TextToSpeech.QUEUE_ADD, null);
						mainActivity.getTextToSpeech().speak(items.getPagina(), TextToSpeech.QUEUE_ADD, null);
					}
					
					// Description
					if (items.getOmschrijving().length() > 0) {
						mainActivity.getTextToSpeech().speak(items.getOmschrijving(), TextToSpeech.QUEUE_ADD, null);
					}

					items.moveToNext();
				}
			} else {
				String openHomeworkMessage = getString(StringIds.noHomework);
				// Replaces a trailing "... ;)" in the message with a plain full stop, so only
				// ordinary text is spoken.
				openHomeworkMessage = openHomeworkMessage.replace("... ;)", ".");
				mainActivity.getTextToSpeech().speak(openHomeworkMessage, TextToSpeech.QUEUE_ADD, null);
			}
			HashMap<String, String> params1 = new HashMap<String, String>();
			params1.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "_complete");
			mainActivity.getTextToSpeech().speak(" ", TextToSpeech.QUEUE_ADD, params1);

			items.close();
		} else {
			mainActivity.getTextToSpeech().stop();
			mainActivity.setSpeaking(false);
		}
	}

	/**
	 * Binds each homework row by hand instead of through SimpleCursorAdapter's column mapping.
	 * Several views are filled from extra database lookups keyed by the row's subject id and
	 * homework id.
	 */
	public class HuisWerkListAdapter extends SimpleCursorAdapter {
		private Context context; 

		public HuisWerkListAdapter(Context ctx, int layout, Cursor c, String[] from, int[] to) {
			super(ctx, layout, c, from, to);
			context = ctx;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// A new row is inflated only when the list offers no recycled view. Every visibility
			// below is therefore set explicitly, so a recycled row does not keep a previous item's
			// state.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater)context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
				row = inflater.inflate(LayoutIds.huiswerkRow, null);
			}

			RelativeLayout kolom = (RelativeLayout) row.findViewById(IdRes.colorColumn);
			LinearLayout todayKolom = (LinearLayout) row.findViewById(IdRes.todayLayout);
			TextView labelText0 = (TextView) row.findViewById(IdRes.dateHeader);
			TextView labelText = (TextView) row.findViewById(IdRes.lessonTimeText);
			TextView subjectText = (TextView) row.findViewById(IdRes.subjectText);
			TextView chapterLabel = (TextView) row.findViewById(IdRes.chapterLabel);
			TextView chapterText = (TextView) row.findViewById(IdRes.chapterText);
			TextView pageLabel = (TextView) row.findViewById(IdRes.pageLabel);
			TextView pageText = (TextView) row.findViewById(IdRes.pageText);
			TextView descriptionText = (TextView) row.findViewById(IdRes.descriptionText);
			TextView notifyLabel = (TextView) row.findViewById(IdRes.notifyLabel);
			TextView notifyText = (TextView) row.findViewById(IdRes.notifyText);
			ImageView markerView = (ImageView) row.findViewById(IdRes.testMarker);
			ImageButton fotoIcon = (ImageButton) row.findViewById(IdRes.fotoButton);
			ImageButton boekIcon = (ImageButton) row.findViewById(IdRes.boekButton);
			CheckBox doneCheck = (CheckBox) row.findViewById(IdRes.doneCheck);

			// This is the adapter's shared cursor. It is moved here and moved again by
			// moveToPrevious further down, so every field of the current row must be read before
			// that point.
			HuiswerkCursor c = (HuiswerkCursor) this.getCursor();
			c.moveToPosition(position);

			String chapter = c.getHoofdstuk();
			String page = c.getPagina();
			String description = c.getOmschrijving();
			String subject = c.getNaam();
			long doneMarker = c.getKlaar();
			Boolean homeworkDone = (doneMarker > 0);
			long testMarker = c.getToets();
			Boolean test = (testMarker > 0);
			long vakId = c.getVakId();
			long rowId = c.getId();
			// Colour -1 is used when the subject row is missing; the gradient and contrast colours
			// below are then derived from -1.
			int color = -1;
			VakInfoNewCursor cCur = database.getVakInfoNew(vakId);
			if (cCur.getCount() > 0) { 
				color = cCur.getKleur(); 
			}
			cCur.close();

			Boolean hasFoto = false;
			FotoCursor foto = database.getHuiswerkFoto(rowId);
			if (foto.getCount() > 0) {
				hasFoto = true;
			}
			foto.close();

			Boolean hasBoek = false;
			HuiswerkBoekCursor boek = database.getHuiswerkBoek(rowId);
			if (boek.getCount() > 0) {
				hasBoek = true;
			}
			boek.close();

			if (test) {
				markerView.setVisibility(View.VISIBLE);
			} else {
				markerView.setVisibility(View.GONE);
			}


			String lessonLabel = "";
			int selectedDate = c.getDatum();
			// The lesson start time comes from an exact schedule cell for this date and subject
			// first. Only if there is none does it fall back to the weekly schedule for the date's
			// day cycle. If both are empty, the label stays blank.
			RoosterLesCursor cursorRooster = database.getRoosterLesForCellDatum(selectedDate, c.getVakId());
			if (cursorRooster.getCount() > 0) {
				lessonLabel = HomeWorkUtils.formatTimeFromInt(cursorRooster.getBegin());
			} else {
				Integer year = selectedDate/10000;
				Integer month = (selectedDate % 10000) / 100;
				Integer day = (selectedDate % 100);

				Calendar today = Calendar.getInstance();
				today.set(Calendar.YEAR, year);
				today.set(Calendar.MONTH, month);
				today.set(Calendar.DAY_OF_MONTH, day);
				int dayCycle = database.getLessonDayCycle(context,	selectedDate);
				RoosterLesCursor cursorRoosterWeek = database.getRoosterLesByVak(selectedDate, dayCycle, c.getVakId());
				if (cursorRoosterWeek.getCount() > 0) {
					lessonLabel = HomeWorkUtils.formatTimeFromInt(cursorRoosterWeek.getBegin());
				}
				cursorRoosterWeek.close();					
			}
			cursorRooster.close();

			String notifyLabelValue = "";
			NotifyDatumCursor cursorNotify = database.getNotify(rowId);
			if (cursorNotify.getCount() > 0) {
				// The reminder value is packed as year*100000000 + month*1000000 + day*10000 +
				// hour*100 + minute. The last four digits, for example 1745, give hour 17 and
				// minute 45 below.
				Integer year = (int) (cursorNotify.getDatumtijd() / 100000000);
				Integer month = (int) ((cursorNotify.getDatumtijd() % 100000000) / 1000000);
				Integer day = (int) ((cursorNotify.getDatumtijd() % 1000000) / 10000);
				Calendar today = Calendar.getInstance();
				today.set(Calendar.YEAR, year);
				today.set(Calendar.MONTH, month);
				today.set(Calendar.DAY_OF_MONTH, day);

				int notifyDateTime = (int) (cursorNotify.getDatumtijd() % 10000);
				int notifyHour = notifyDateTime / 100;
				int notifyMinute = notifyDateTime % 100;

				notifyLabelValue = HomeWorkUtils.formatDate("EEEE dd MMMM yyyy", new Date (today.get(Calendar.YEAR) - 1900, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH))) + " " + HomeWorkUtils.formatHourMinute(notifyHour, notifyMinute);
			}
			cursorNotify.close();

			// The date header and the today marker start hidden, because a recycled row may still
			// show them.
			labelText0.setVisibility(View.GONE);
			todayKolom.setVisibility(View.GONE);
			// A date header appears only where the date differs from the previous row's date. The
			// first row has no previous row, so the else branch always gives it a header.
			if (c.moveToPrevious()) {
				int prevDate = c.getDatum();
				if (prevDate != selectedDate) {
					Integer year1 = selectedDate/10000;
					Integer month1 = (selectedDate % 10000) / 100;
					Integer day1 = (selectedDate % 100);

					String datumString = HomeWorkUtils.formatDate("EEEE d MMMM yyyy", new Date (year1 - 1900, month1, day1));
					labelText0.setText(datumString);
					labelText0.setVisibility(View.VISIBLE);

					// The today marker goes on the first row dated today or later whose
					// predecessor is earlier than today. Its position is remembered in
					// scrollPosition.
					if (selectedDate >= todayDate &&
							prevDate < todayDate) {
						todayKolom.setVisibility(View.VISIBLE);
						scrollPosition = position;
					}

					// The header for today's date is drawn in red; other dates use the theme text
					// colour.
					if (selectedDate != todayDate) {
						labelText0.setTextColor(textColor);
					} else {
						labelText0.setTextColor(Color.RED);
					}
				}
			} else {
				Integer year1 = selectedDate/10000;
				Integer month1 = (selectedDate % 10000) / 100;
				Integer day1 = (selectedDate % 100);

				String datumString = HomeWorkUtils.formatDate("EEEE d MMMM yyyy", new Date (year1 - 1900, month1, day1));
				labelText0.setText(datumString);
				labelText0.setVisibility(View.VISIBLE);
				if (selectedDate != todayDate) {
					labelText0.setTextColor(textColor);
				} else {
					labelText0.setTextColor(Color.RED);
				}
			}

			// The colour bar is a vertical gradient from the subject colour down to a lighter
			// shade of it.
			if (kolom != null) {
				int bottomColor = HomeWorkUtils.lightenColor(color);
				int[] colors = new int[2];
				colors[0] = color;
				colors[1] = bottomColor;
				GradientDrawable grad = new GradientDrawable(
						GradientDrawable.Orientation.TOP_BOTTOM, 
						colors);
				kolom.setBackgroundDrawable(grad);
				// A short tap opens the row's context menu, and a long press reads the row aloud.
				kolom.setOnClickListener(contextMenuClickListener);
				kolom.setOnLongClickListener(new SpeakLongClickListener(rowId));
			}

			if (fotoIcon != null) {
				// The buttons are made non-focusable so that, inside a ListView row, they do not
				// take focus away from the row itself.
				fotoIcon.setFocusable(false);
				if (hasFoto) {
					fotoIcon.setVisibility(View.VISIBLE);
					fotoIcon.setOnClickListener(new ImageOpenListener(rowId));
				} else {
					fotoIcon.setVisibility(View.GONE);
				}
			}

			if (boekIcon != null) {
				boekIcon.setFocusable(false);
				if (hasBoek) {
					boekIcon.setVisibility(View.VISIBLE);
					boekIcon.setOnClickListener(new AttachmentOpenListener(rowId));
				} else {
					boekIcon.setVisibility(View.GONE);
				}
			}


			if (doneCheck != null) {
				doneCheck.setChecked(homeworkDone);
				doneCheck.setOnClickListener(new DoneToggleListener(rowId));
			}

			if (chapterLabel != null) {
				chapterLabel.setText(HuisWerkListFragment.this.chapterLabel);
				// Each text colour is derived from the subject colour so the text contrasts with
				// the coloured bar behind it.
				chapterLabel.setTextColor(HomeWorkUtils.getContrastTextColor(color));
			}
			if (pageLabel != null) {
				pageLabel.setText(HuisWerkListFragment.this.pageLabel);
				pageLabel.setTextColor(HomeWorkUtils.getContrastTextColor(color));
			}
			if (labelText != null) {
				labelText.setText(lessonLabel);
				labelText.setTextColor(HomeWorkUtils.getContrastTextColor(color));
			}
			if (subjectText != null) {
				subjectText.setText(subject);
				subjectText.setTextColor(HomeWorkUtils.getContrastTextColor(color));
			}
			if (chapterText != null) {
				chapterText.setText(chapter);
				chapterText.setTextColor(HomeWorkUtils.getContrastTextColor(color));
				if (chapter.length() == 0) {
					chapterLabel.setVisibility(View.GONE);
					chapterText.setVisibility(View.GONE);
				} else {
					chapterLabel.setVisibility(View.VISIBLE);
					chapterText.setVisibility(View.VISIBLE);
				}
			}
			if (pageText != null) {
				pageText.setText(page);
				pageText.setTextColor(HomeWorkUtils.getContrastTextColor(color));
				if (page.length() == 0) {
					pageLabel.setVisibility(View.GONE);
					pageText.setVisibility(View.GONE);
				} else {
					pageLabel.setVisibility(View.VISIBLE);
					pageText.setVisibility(View.VISIBLE);
				}
			}
			if (descriptionText != null) {
				descriptionText.setText(description);
				descriptionText.setTextColor(HomeWorkUtils.getContrastTextColor(color));
				if (description.length() == 0) {
					descriptionText.setVisibility(View.GONE);
				} else {
					descriptionText.setVisibility(View.VISIBLE);
				}
			}
			if (notifyText != null) {
				notifyLabel.setText(getString(StringIds.reminderLabel));
				notifyText.setText(notifyLabelValue);
				notifyLabel.setTextColor(HomeWorkUtils.getContrastTextColor(color));
				notifyText.setTextColor(HomeWorkUtils.getContrastTextColor(color));
				if (notifyLabelValue.length() == 0) {
					notifyLabel.setVisibility(View.GONE);
					notifyText.setVisibility(View.GONE);
				} else {
					notifyLabel.setVisibility(View.VISIBLE);
					notifyText.setVisibility(View.VISIBLE);
				}
			}

			// Done rows collapse to subject, time and checkbox on a dark grey bar. The reminder
			// stays visible only when the row is marked as a test.
			if (homeworkDone) {
				pageLabel.setVisibility(View.GONE);
				pageText.setVisibility(View.GONE);
				chapterLabel.setVisibility(View.GONE);
				chapterText.setVisibility(View.GONE);
				descriptionText.setVisibility(View.GONE);
				kolom.setBackgroundColor(Color.DKGRAY);
				fotoIcon.setVisibility(View.GONE);
				if (!test) {
					notifyLabel.setVisibility(View.GONE);
					notifyText.setVisibility(View.GONE);
				}
			}

			// The homework id is stored as the row's tag; onCreateContextMenu reads it back to
			// know which item was pressed.
			row.setTag((int) rowId);
			registerForContextMenu(row);

			return row;
		}
	}

	/**
	 * Opens the context menu on a plain tap, so the same menu is reachable without a long press.
	 */
	private final View.OnClickListener contextMenuClickListener = 
		new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.showContextMenu();
		}
	};

	// dates are encoded as year * 10000 + month * 100 + day, with a zero-based month
	private int todayDate = 0;
	/**
	 * Replaced on every reloadList. The inner listeners read this field when they fire, not when
	 * they are created, so they always use the current helper.
	 */
	protected HuiswerkDbHelper database = null;
	protected ListView listView;
	private HuisWerkListAdapter adapter;
	/**
	 * Filled in onCreateView from preferences, falling back to a string resource, with ":"
	 * appended. Both the rows and the speech output use it.
	 */
	protected String chapterLabel = "";
	protected String pageLabel = "";
	public long lastSelectedId = 0;
	public long selectedSubjectId = 0;


	/**
	 * selectedSubjectId, selectedDate and selectedNote are overwritten by onCreateContextMenu with
	 * the values of the last row whose menu was opened.
	 */
	public int selectedDate = 0;
	public String selectedNote = "";
	/**
	 * The cursor behind the current adapter; reloadList, the show-done toggle and onPause close
	 * it.
	 */
	public HuiswerkCursor cursor = null;
	private View rootView = null;

	private boolean mShowDone = false;
	private int textColor = Color.GRAY;
	/**
	 * Written by getView with the position of the row that shows the today marker.
	 */
	private int scrollPosition = 0;

	/**
	 * -1 means no list position has been established yet, so onResume jumps to today's entry. Once
	 * getTodayPosition has run, reloadList keeps the first visible position instead.
	 */
	private int savedPosition = -1;

	private void refreshOptionsMenu() {
		getActivity().invalidateOptionsMenu();
	}

	/**
	 * Returns the position of the first row dated today or later and also stores it in
	 * savedPosition. For example, dates before today at positions 0 and 1 and today at position 2
	 * give 2.
	 */
	private int getTodayPosition() {
		HuiswerkCursor c = (HuiswerkCursor) this.adapter.getCursor();
		int count = c.getCount();
		int result = 0;

		if (count > 0) {
			// Walks forward from the first row to the first row dated today or
			// later. If every row is earlier it stops on the last row. An empty cursor, or a first
			// row already at or after today, yields 0.
			c.moveToFirst();
			while ((c.getDatum() < todayDate) && !c.isLast()) {
				c.moveToNext();
				result = c.getPosition();
			}
		}
		savedPosition = result;
		return result; 
	}

	public void triggerSync() {
		Log.e("HwSync", "HuisWerkListFragment, calling HandleSync()");
	}

	@SuppressWarnings("deprecation")
	public void reloadList() {
		// Only after a position has been established is the current scroll position captured. The
		// first load after the fragment starts therefore keeps -1.
		if (savedPosition >= 0) {
			savedPosition = listView.getFirstVisiblePosition();
		}
		// The old cursor and helper are closed before a new helper replaces them, so each reload
		// leaves only one open helper behind.
		if (cursor != null) cursor.close();
		if (database != null) database.close();
		database = new HuiswerkDbHelper(context);
		cursor = database.searchHomework(HuiswerkSortOrder.datum, mShowDone, "");
		adapter = new HuisWerkListAdapter(context, android.R.layout.simple_list_item_1, cursor, new String[] {"datum"}, new int[] {android.R.id.text1});
		// Each filter run queries the database again with the current show-done setting and the
		// typed text, and the adapter swaps to the cursor it returns.
		adapter.setFilterQueryProvider(new FilterQueryProvider(){
			@Override
			public Cursor runQuery(CharSequence search) {
				return database.searchHomework(HuiswerkSortOrder.datum, mShowDone, search.toString());
			}
		});

		listView.setAdapter(adapter);
		String search = searchBox.getText().toString();
		// Re-applying the search box text makes a reload keep whatever filter the user typed.
		adapter.getFilter().filter(search);
		if (savedPosition >= 0) listView.setSelection(savedPosition);
		// The search box is hidden when the unfiltered list has no rows, and shown again as soon
		// as any row exists.
		if (cursor.getCount() == 0) {
			searchBox.setVisibility(View.INVISIBLE);
		} else {
			searchBox.setVisibility(View.VISIBLE);
		}		
	}

	/**
	 * Asks for confirmation and, on yes, deletes every homework row whose done flag is above zero
	 * or whose subject no longer exists.
	 */
	public void showMarkDoneDialog() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				case DialogInterface.BUTTON_POSITIVE:
				{
					Calendar todayCalendar = Calendar.getInstance();
					todayCalendar.get(Calendar.DATE);
					todayCalendar.get(Calendar.MONTH);
					todayCalendar.get(Calendar.YEAR);

					Boolean hasDone = false;
					HuiswerkKlaarCursor cursorKlaar = database.getHuiswerkSortedKlaar(HuiswerkKlaarSortOrder.datum);
					if (cursorKlaar.getCount() > 0) {
						cursorKlaar.moveToFirst();

						while (!cursorKlaar.isAfterLast()) {
							Boolean done = false;
							long vakId = cursorKlaar.getVakId();
							AbstractCursor vakCursor = database.getVak(vakId);
							if (vakCursor.getCount() == 0) {
								done = true;
							}
							vakCursor.close();

							if ((cursorKlaar.getKlaar() > 0) || done) {
								long rowId = cursorKlaar.getId();
								// Huiswerk met id _rowid te verwijderen
								database.deleteHuiswerk(rowId);
								hasDone = true;
								// After each delete, the cursor is re-queried and the scan
								// restarts from the first row, because the deleted row changes the
								// cursor's contents. The loop ends once a full pass reaches the
								// end without deleting anything.
								cursorKlaar.requery();
								cursorKlaar.moveToFirst();
							} else {
								cursorKlaar.moveToNext();
							}
						}
					}
					cursorKlaar.close();						

					// A sync is requested only when at least one row was deleted; the adapter and
					// widgets are refreshed either way.
					if (hasDone) {
						SyncHelper.requestSync(context);
					}
					adapter.getCursor().requery();
					HuisWerkMain.refreshAllWidgets(context);
					break;
				}

				case DialogInterface.BUTTON_NEGATIVE:
					//No button clicked
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(getString(StringIds.markDoneMessage)).setPositiveButton(getString(StringIds.positiveButton), dialogClickListener)
		.setNegativeButton(getString(StringIds.negativeButton), dialogClickListener).show();
	}

	/**
	 * Stores the show-done toggle under the same key that onCreateView reads back, where true is
	 * the default.
	 */
	public void saveShowDonePreference() {
		SharedPreferences fetchValues = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = fetchValues.edit();
		editor.putBoolean("HW_PREF_SHOWDONEHUISWERK", mShowDone);
		editor.commit();
	}

	/**
	 * Sets the done flag to 1 unconditionally, unlike DoneToggleListener, which flips it. It then
	 * refreshes widgets and the list.
	 */
	public void markItemDone(int item) {
		database.updateHuiswerkKlaar(item, 1);
		HuisWerkMain.refreshAllWidgets(context);
		reloadList();
	}

	/**
	 * The editor receives the homework id under the "_id" extra.
	 */
	public void openEditor(int item) {
		Intent settingsActivity = new Intent(context, EditHuiswerk.class);
		Bundle bundle = new Bundle();
		bundle.putInt("_id",  item);
		settingsActivity.putExtras(bundle);
		startActivity(settingsActivity);
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// onCreateContextMenu gives each entry the homework id as item id and encodes the action
		// in the order: 0 opens the editor and 2 marks the item done. For example, order 2 with id
		// 42 marks homework 42 done.
		switch (item.getOrder()) {
		case 0:
			openEditor(item.getItemId());
			return true;
		case 2:
			markItemDone(item.getItemId());
			return true;
		}
		return false;
	}

	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		int item = (Integer) v.getTag();
		HuiswerkDetailCursor cur = database.getHuiswerkDetail(item);
		// If the tagged row no longer exists, the menu stays empty and the selected* fields keep
		// their previous values.
		if (cur.getCount() == 0) {
			cur.close();
			return;
		}

		long testItem = cur.getToets();
		String subjectName = cur.getNaam();
		long doneDate = cur.getKlaar();
		String chapterDesc = cur.getHoofdstuk();
		String openPages = cur.getPagina();
		selectedSubjectId = cur.getVakId();
		selectedDate = cur.getDatum();
		selectedNote = cur.getOmschrijving();

		cur.close();

		// Same packed-date split as elsewhere; the zero-based month goes straight into Date.
		Integer year = selectedDate/10000;
		Integer month = (selectedDate % 10000) / 100;
		Integer day = (selectedDate % 100);

		String datumString = HomeWorkUtils.formatDate("EEE dd MMMM yyyy, ", new Date (year - 1900, month, day));

		String hoofdstukString = "";
		if (chapterDesc.length() > 0) hoofdstukString = HomeWorkUtils.getChapterLabel(context) + chapterDesc + " ";
		String paginaString = "";
		if (openPages.length() > 0) paginaString = HomeWorkUtils.getPageLabel(context) + openPages + " ";

		menu.setHeaderTitle(datumString + subjectName + "\n" + hoofdstukString + paginaString + selectedNote);

		menu.add(0, item, 0, getString(StringIds.menuPrefix) + " " + ((testItem == 0) ? getString(StringIds.menuAdd) : getString(StringIds.menuEdit)));
		// The order values 0 and 2 used here are what onContextItemSelected switches on.
		if (doneDate==0) menu.add(0, item, 2, ((testItem == 0) ? getString(StringIds.menuAdd) : getString(StringIds.menuEdit)) + " " + getString(StringIds.markDone));
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater mf) {
		if (mShowDone) {
			if (!HomeWorkUtils.isTtsDisabled(context)) {
				if (!mainActivity.isSpeaking()) {
					mf.inflate(MenuRes.menuShowDoneTts, menu);
				} else {
					mf.inflate(MenuRes.menuShowDoneTtsActive, menu);
				}
			} else {
				mf.inflate(MenuRes.menuShowDoneNoTts, menu);
			}
		} else {
			if (!HomeWorkUtils.isTtsDisabled(context)) {
				if (!mainActivity.isSpeaking()) {
					mf.inflate(MenuRes.menuHideDoneTts, menu);
				} else {
					mf.inflate(MenuRes.menuHideDoneTtsActive, menu);
				}
			} else {
				mf.inflate(MenuRes.menuHideDoneNoTts, menu);
			}
		}
	}

	private AdView adView = null;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		mainActivity = (HuisWerkMain) getActivity();
		setHasOptionsMenu(true);

		// Everything the other lifecycle methods use is set up here: views, todayDate, text
		// colour, the show-done setting and the chapter and page labels.
		rootView = inflater.inflate(LayoutIds.huiswerkList, container, false);

		// One branch schedules the ad load and fades in the promo layout; the other hides the ad
		// view and the promo layout.
		if (HomeWorkUtils.isProFlavorStrict(context)) {
		    adView = (AdView) rootView.findViewById(IdRes.adView);

			final AdRequest	adRequest = new AdRequest.Builder()
					.build();

			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (adView.isShown()) 
						adView.loadAd(adRequest);
				}
			}, 3000); // load the ad after 3 seconds if it is still shown
			
			RelativeLayout promo = (RelativeLayout) rootView.findViewById(IdRes.promoLayout);
			Animation fadeIn = AnimationUtils.loadAnimation(context, AnimRes.fadeIn);
			promo.startAnimation(fadeIn);
		} else {
			adView = (AdView) rootView.findViewById(IdRes.adView);
			adView.setVisibility(View.GONE);
			RelativeLayout listSearchLayout = (RelativeLayout) rootView.findViewById(IdRes.promoLayout);
			listSearchLayout.setVisibility(View.GONE);
		}

		// Tapping the full-version layout opens a store listing through an ACTION_VIEW intent.
		LinearLayout fullVersion = (LinearLayout) rootView.findViewById(IdRes.fullVersionLayout); 
		fullVersion.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("market://details?id=com.example.huiswerk.pro"));
				startActivity(i);
			}
		});

		Calendar todayCalendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, which matches the packed encoding of the stored homework
		// dates, so todayDate can be compared with them directly.
		todayDate = todayCalendar.get(Calendar.YEAR) * 10000 + todayCalendar.get(Calendar.MONTH) * 100 + todayCalendar.get(Calendar.DAY_OF_MONTH);
		scrollPosition = 0;
		textColor = HomeWorkUtils.getThemeTextColor(context);

		listContainer = (RelativeLayout) rootView.findViewById(IdRes.listLayout);

		SharedPreferences fetchValues = PreferenceManager.getDefaultSharedPreferences(context);
		mShowDone = fetchValues.getBoolean("HW_PREF_SHOWDONEHUISWERK", true);
		searchBox = (EditText)rootView.findViewById(IdRes.searchText);

		// Keeps the soft keyboard hidden when the screen opens, even though the search box is an
		// EditText.
		mainActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		listView = (ListView) rootView.findViewById(IdRes.homeworkListView);
		listView.setEmptyView(rootView.findViewById(IdRes.emptyView));
		listView.setDividerHeight(0);

		// An empty stored label falls back to the string resource before the colon is appended, so
		// the label is never just ":".
		chapterLabel = fetchValues.getString("HW_PREF_CHAPTER_STRING", "");
		if (chapterLabel.length() == 0) chapterLabel = getString(StringIds.defaultChapter);
		chapterLabel = chapterLabel + ":";

		pageLabel = fetchValues.getString("HW_PREF_PAGE_STRING", "");
		if (pageLabel.length() == 0) pageLabel = getString(StringIds.defaultPage);
		pageLabel = pageLabel + ":";

		return rootView;
	}

	public static HuisWerkListFragment newInstance() {
		HuisWerkListFragment fragment = new HuisWerkListFragment();
		return fragment;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int itemId = item.getItemId();

		if (itemId == IdRes.menuSpeak) {
			toggleSpeech();
			// Activiteit updaten van optionsmenu
			getActivity().invalidateOptionsMenu();
			return true;
		}

		if (itemId == IdRes.menuAddHomework) {
			Intent settingsActivity = new Intent(context, EditHuiswerk.class);
			Bundle bundle = new Bundle();
			// A new entry is opened in the editor with "_toets" false and no "_id" extra.
			bundle.putBoolean("_toets",  false);
			settingsActivity.putExtras(bundle);
			startActivity(settingsActivity);
			return true;
		}

		if (itemId == IdRes.menuRemoveDone) {
			showMarkDoneDialog();
			return true;
		}

		if (itemId == IdRes.menuToggleDone) {
			// The new setting is saved first, so reloadList queries with it and a later
			// onCreateView reads the same value back. The menu is then rebuilt to show the
			// matching icon set.
			mShowDone = !mShowDone;
			saveShowDonePreference();
			cursor.close();
			database.close();
			reloadList();
			refreshOptionsMenu();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		if ((adView) != null) adView.pause();
		searchBox.removeTextChangedListener(filterWatcher);

		cursor.close();
		database.close();
	}

	@Override
	public void onDestroy() {
		if ((adView) != null) adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		SharedPreferences fetchValues = PreferenceManager.getDefaultSharedPreferences(context);
		boolean useBackground = fetchValues.getBoolean("HW_PREF_USE_BACKGROUND", false);
		int background = fetchValues.getInt("HW_PREF_BACKGROUND", 0xFFCCCC77);
		if (useBackground) {
			listContainer.setBackgroundColor(background);
		} else {
			listContainer.setBackgroundColor(Color.TRANSPARENT);
		}
		if ((adView) != null) adView.resume();

		reloadList();

		// On the first resume, savedPosition is still -1, so the list jumps to today's entry;
		// later resumes return to the remembered position.
		if (savedPosition < 0) {
			listView.setSelection(getTodayPosition());
		} else {	
			listView.setSelection(savedPosition);
		}
		
		searchBox.addTextChangedListener(filterWatcher);		
		super.onResume();
	}

	/**
	 * Each keystroke filters the adapter through its FilterQueryProvider, jumps to today's
	 * position and removes the list's empty view.
	 */
	private TextWatcher filterWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s,
				int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s,
				int start, int before, int count) {
			adapter.getFilter().filter(s);
			listView.setSelection(getTodayPosition());
			listView.setEmptyView(null);
		}
	};

}
