/*
 * Lists the homework rows returned by HuiswerkDbHelper.searchTests, in date order and searchable.
 * Each row shows its subject colour, lesson start time, reminder, and buttons for photo,
 * attachment and done state. rebuildAdapter creates the cursor and HomeworkAdapter, and onResume
 * calls it every time the fragment returns; getView runs several extra queries per row. Tapping a
 * row opens a context menu that edits the item, enters a grade or marks it done, while a long
 * press reads the item aloud through the hosting activity's TextToSpeech. Dates are integer keys
 * of year * 10000 + zero-based month * 100 + day, compared with todayKey to place the headers and
 * the today divider, and the persisted showDone flag decides both which rows load and which
 * options menu is inflated.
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

import alsavia.huiswerk.lib.HuiswerkDbHelper.CijferIdCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.FotoCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.HuiswerkBoekCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.HuiswerkCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.HuiswerkCursor.HuiswerkSortOrder;
import alsavia.huiswerk.lib.HuiswerkDbHelper.HuiswerkDetailCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.HuiswerkKlaarCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.HuiswerkKlaarCursor.HuiswerkKlaarSortOrder;
import alsavia.huiswerk.lib.HuiswerkDbHelper.NotifyDatumCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.RoosterLesCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.VakInfoNewCursor;

/**
 * Fragment that owns the list, its cursor and all row handlers; it must be hosted by HuisWerkMain,
 * because onCreateView casts the activity to that type and every speech call goes through it.
 */
public class HomeworkFragment extends Fragment {
  /**
   * The fragment takes no arguments, so all of its state is built in onCreateView and onResume.
   */
  public static HomeworkFragment newInstance() {
    return new HomeworkFragment();
  }

  /**
   * Created lazily in rebuildAdapter; every query in this class goes through it, so the handlers
   * rely on onResume having run first.
   */
  protected HuiswerkDbHelper database = null;
  protected Context context;
  /**
   * chapterLabel and pageLabel hold the user's chapter and page captions with a trailing colon,
   * set in onCreateView; they are used both as row labels and as spoken prefixes.
   */
  protected String chapterLabel = "";
  protected String pageLabel = "";
  public long homeworkId   = 0;
  /**
   * subjectId, dateKey and description are filled by onCreateContextMenu for the pressed row and
   * read later by editGrade, so they always describe the last row whose context menu was built.
   */
  public long subjectId    = 0;
  public int dateKey = 0;
  public String description = "";
  /**
   * Today's date in the same integer key form as the stored dates, computed once in onCreateView;
   * it decides where the divider goes and which date header is drawn red.
   */
  private int todayKey = 0;
  /**
   * The unfiltered cursor from the last rebuild; filtering makes the adapter swap to cursors from
   * its query provider, so current rows must be read through adapter.getCursor().
   */
  public HuiswerkCursor cursor = null;
  protected ListView listView;
  protected RelativeLayout backgroundLayout;
  private EditText searchField;
  private View rootView = null;
  /**
   * Whether rows with klaar set are loaded; restored from preferences in onCreateView and flipped
   * from the options menu.
   */
  private boolean showDone = false;
  /**
   * Colour of date headers for days other than today; replaced by the theme's text colour in
   * onCreateView.
   */
  private int dimColor = Color.GRAY;
  /**
   * Set by getView to the position of the row that carries the today divider.
   */
  private int firstTodayPosition = 0;
  private HuisWerkMain mainActivity;
  private AdView adView = null;

  /**
   * First visible row remembered across rebuilds; -1 means none has been saved yet, and in that
   * case onResume scrolls to today instead.
   */
  private int savedScrollPosition = -1;

  /**
   * Works as a toggle. When the engine is idle it queues a spoken list of every row from
   * getTestHomework; when it is already speaking it stops and clears the speaking flag. All parts
   * use QUEUE_ADD, so they are read in order after anything already queued.
   */
  private void toggleSpeech () {
    if (!mainActivity.getTextToSpeech().isSpeaking()) {
      mainActivity.setSpeaking(true);

      HuiswerkCursor huiswerkCursor =
        database.getTestHomework(HuiswerkSortOrder.datum,
                                 showDone);

      // With no rows, the else branch speaks the noTests text instead of the list.
      if (huiswerkCursor.getCount() > 0) {
        String text = getString(StringIds.speakTestsIntro);
        mainActivity.getTextToSpeech().speak(text, TextToSpeech.QUEUE_ADD, null);

        while (!huiswerkCursor.isAfterLast()) {
          // The key is year * 10000 + month * 100 + day, so integer division and remainders split
          // it; the month part is zero-based, which is what the Date constructor expects.
          int year  = (int)huiswerkCursor.getDatum() / 10000;
          int month = (int)(huiswerkCursor.getDatum() % 10000) / 100;
          int day   = (int)(huiswerkCursor.getDatum() % 100);
          // The Date constructor takes years since 1900, hence the subtraction.
          Date date = new Date(year - 1900, month, day);

          String date_day = HomeWorkUtils.formatDate("EEEE d MMMM yyyy", date);
          mainActivity.getTextToSpeech().speak(date_day, TextToSpeech.QUEUE_ADD, null);

          text = huiswerkCursor.getNaam();
          mainActivity.getTextToSpeech().speak(text, TextToSpeech.QUEUE_ADD, null);

          // Chapter, page and description are each spoken only when non-empty, and chapter and
          // page are preceded by their caption.
          if (huiswerkCursor.getHoofdstuk().length() > 0) {
            mainActivity.getTextToSpeech().speak(chapterLabel, TextToSpeech.QUEUE_ADD, null);
            mainActivity.getTextToSpeech().speak(huiswerkCursor.getHoofdstuk(), TextToSpeech.QUEUE_ADD, null);
          }
          if (huiswerkCursor.getPagina().length() > 0) {
            mainActivity.getTextToSpeech().speak(pageLabel, TextToSpeech.QUEUE_ADD, null);
            mainActivity.getTextToSpeech().speak(huiswerkCursor.getPagina(), TextToSpeech.QUEUE_ADD, null);
          }
          if (huiswerkCursor.getOmschrijving().length() > 0) {
            mainActivity.getTextToSpeech().speak(huiswerkCursor.getOmschrijving(), TextToSpeech.QUEUE_ADD, null);
          }
          // The loop reads the current row before its first move, so it relies on getTestHomework
          // returning a cursor already placed on its first row.
          huiswerkCursor.moveToNext();
        }
      } else {
        String text = getString(StringIds.noTests);
        // Drops that trailing text from the message and ends it with a period before speaking it.
        text = text.replace("... ;)", ".");
        mainActivity.getTextToSpeech().speak(text, TextToSpeech.QUEUE_ADD, null);
      }
      // speak something to make sure we get a callback on 'completed'
      HashMap<String, String> myHashAlarm = new HashMap();
      myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "_complete");
      mainActivity.getTextToSpeech().speak(" ", TextToSpeech.QUEUE_ADD, myHashAlarm);
      huiswerkCursor.close();
    } else {
      // Stopping flushes the queue; setSpeaking(false) lets onCreateOptionsMenu inflate the
      // non-speaking menu again.
      mainActivity.getTextToSpeech().stop();
      mainActivity.setSpeaking(false);
    }
  }

  /**
   * Makes onCreateOptionsMenu run again so the menu matches showDone and the speaking state.
   */
  private void refreshOptionsMenu() {
    getActivity().invalidateOptionsMenu();
  }

  /**
   * Refilters the list on every keystroke through the query provider installed in rebuildAdapter.
   */
  private final TextWatcher textWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // The filter runs on a worker thread and swaps the adapter's cursor when it finishes.
      adapter.getFilter().filter(s);
      // Scrolls to the first row dated today or later in whichever cursor the adapter holds at
      // this moment.
      listView.setSelection(findTodayPosition());
      // With the empty view removed, the list stays on screen while a search matches nothing.
      listView.setEmptyView(null);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  };

  /**
   * Replaces the cursor and adapter while keeping the scroll place. It saves the first visible
   * position if an adapter is attached, binds a new searchTests cursor, applies the current search
   * text again and restores the saved position.
   */
  private void rebuildAdapter() {
    HomeworkAdapter adapter;

    // On the first call no adapter is attached yet, so savedScrollPosition stays -1.
    if (listView.getAdapter() != null) {
      savedScrollPosition = listView.getFirstVisiblePosition();
    }

    if (database == null) {
      database = new HuiswerkDbHelper(context);
    }
    // The previous unfiltered cursor is closed before it is replaced.
    if (cursor != null) {
      cursor.close();
    }
    cursor = database.searchTests( HuiswerkSortOrder.datum,
                                   showDone,
                                   "");
    adapter = new HomeworkAdapter (context,
                                   android.R.layout.simple_list_item_1,
                                   cursor,
                                   new String[] { "datum" },
                                   new int[] { android.R.id.text1 });

    // Typed search text is sent to searchTests, as is the unfiltered list.
    adapter.setFilterQueryProvider(new FilterQueryProvider() {
      // Uses the same sort order and showDone flag as the main cursor, so a filtered list keeps
      // the date order that findTodayPosition depends on.
      public Cursor runQuery (CharSequence constraint) {
        Cursor cursor;

        cursor = database.searchTests( HuiswerkSortOrder.datum,
                                       showDone,
                                       constraint.toString());

        return cursor;
      }
    });

    listView.setAdapter(adapter);
    // Reapplies whatever is in the search box, so a rebuild keeps an active search.
    String filterString = searchField.getText().toString();
    adapter.getFilter().filter(filterString);

    if (savedScrollPosition >= 0) {
      listView.setSelection(savedScrollPosition);
    }

    // The search box is hidden while the unfiltered list has no rows at all, and shown again as
    // soon as it has any.
    if (cursor.getCount() == 0) {
      searchField.setVisibility(View.INVISIBLE);
    } else {
      searchField.setVisibility(View.VISIBLE);
    }

    // Assigned last, so the watcher and the handlers keep using the previous adapter until the new
    // one is fully set up.
    this.adapter = adapter;
  }

  /**
   * Walks the adapter's cursor from its first row while the date key is before todayKey, stopping
   * at the last row. It records the position it moved onto, so it ends on the first row dated
   * today or later: rows dated before, before, today give 2. If every row is older it returns the
   * last position; with no rows, or a first row already dated today or later, it returns 0.
   */
  private int findTodayPosition() {
    HuiswerkCursor cursor;
    int position = 0;

    // This moves the shared cursor; getView repositions it with moveToPosition, so the drawn rows
    // are unaffected.
    cursor = (HuiswerkCursor)adapter.getCursor();
    if (cursor.getCount() > 0) {
      cursor.moveToFirst();
      while (cursor.getDatum() < todayKey && !cursor.isLast()) {
        cursor.moveToNext();
        position = cursor.getPosition();
      }
    }

    return position;
  }

  /**
   * Only writes a log line; no sync work is done here.
   */
  public void handleSync() {
    Log.e("HwSync", "ExamListFragment, calling HandleSync()");
  }

  /**
   * Asks for confirmation and, on Yes, deletes every row that is marked done or whose subject no
   * longer exists. It then requeries the list and refreshes the widgets. Both buttons share one
   * listener, which acts only on BUTTON_POSITIVE.
   */
  public void confirmDeleteDone() {
    DialogInterface.OnClickListener deleter = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        HuiswerkKlaarCursor huiswerkKlaarCursor;
        AbstractCursor topicCursor;

        if (which == DialogInterface.BUTTON_POSITIVE) {
          Calendar today = Calendar.getInstance();

          int day = today.get(Calendar.DATE);
          int month = today.get(Calendar.MONTH);
          int year = today.get(Calendar.YEAR);

          huiswerkKlaarCursor = database.getHuiswerkSortedKlaar(HuiswerkKlaarSortOrder.datum);
          if (huiswerkKlaarCursor.getCount() > 0) {
            // restart from the first row after every delete, since requery resets the cursor
            outerLoop:
            while (true) {
              huiswerkKlaarCursor.moveToFirst();
              while (!huiswerkKlaarCursor.isAfterLast()) {

                long vakId = huiswerkKlaarCursor.getVakId();
                boolean isOrphan = false;

                // When getVak finds no row for the subject id, the homework is orphaned and is
                // removed even if it is not done.
                topicCursor = database.getVak(vakId);
                if (topicCursor.getCount() == 0) {
                  isOrphan = true;
                }
                topicCursor.close();

                if (huiswerkKlaarCursor.getKlaar() > 0 || isOrphan) {
                  long deletedHomeworkId = huiswerkKlaarCursor.getId();

                  database.deleteHuiswerk(deletedHomeworkId);
                  // After requery the old position is no longer valid, so the outer loop starts
                  // over from the first row.
                  huiswerkKlaarCursor.requery();
                  continue outerLoop;
                } else {
                  huiswerkKlaarCursor.moveToNext();
                }
              }
              // Reached only after a full pass that deleted nothing.
              break;
            }
          }
          huiswerkKlaarCursor.close();

          // Requeries whatever cursor the adapter holds, filtered or not, so the visible list
          // drops the deleted rows.
          adapter.getCursor().requery();
          HuisWerkMain.refreshAllWidgets(context);
        }
      }
    };

    AlertDialog.Builder confirmDeleteBuilder = new AlertDialog.Builder(context);
    confirmDeleteBuilder.setMessage( getString(StringIds.deleteDoneQuestion))
                             .setPositiveButton( getString(StringIds.yes),
                                                 deleter)
                             .setNegativeButton( getString(StringIds.no),
                                                 deleter)
                             .show();
  }

  /**
   * Swaps in a fresh unfiltered cursor and then rebuilds the adapter, which queries once more and
   * reapplies the search text; it is called after any change to the rows or to showDone.
   */
  public void refreshCursor() {
    cursor.close();
    cursor = database.searchTests( HuiswerkSortOrder.datum,
                                   showDone,
                                   "");
    rebuildAdapter();
  }

  /**
   * Stores showDone under the key that onCreateView reads back; commit writes synchronously.
   */
  public void saveShowDone() {
    SharedPreferences.Editor editor;
    SharedPreferences prefs;

    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    editor = prefs.edit();
    editor.putBoolean("HW_PREF_SHOWDONEHUISWERK", showDone);
    editor.commit();
  }

  /**
   * Sets klaar to 1 for the id taken from the context menu item, refreshes the widgets, then
   * reloads the list.
   */
  public void markCompleted(int aitemId) {
    database.updateHuiswerkKlaar(aitemId, 1);
    HuisWerkMain.refreshAllWidgets(context);
    refreshCursor();
  }

  /**
   * Opens EditCijfer for the row whose context menu was last built. If getCijferByDescription
   * finds a grade matching subjectId, dateKey and description, it passes that grade's _id;
   * otherwise it passes those three values instead.
   */
  public void editGrade(int aitemId) {
    CijferIdCursor examCursor;
    Intent i = new Intent(context, EditCijfer.class);
    Bundle bundle = new Bundle();

    examCursor = database.getCijferByDescription(subjectId, dateKey, description);
    if (examCursor.getCount() > 0) {
      bundle.putInt("_id", (int)examCursor.getId());
    } else {
      bundle.putInt("_vakid", (int)subjectId);
      bundle.putInt("_datum", dateKey);
      bundle.putString("_omschrijving", description);
    }
    examCursor.close();

    i.putExtras(bundle);
    startActivity(i);
  }

  /**
   * Opens EditHuiswerk for an existing row, passing its id under _id.
   */
  public void editHomework(int aitemId) {
    Intent i = new Intent(context, EditHuiswerk.class);
    Bundle bundle = new Bundle();

    bundle.putInt("_id", aitemId);

    i.putExtras(bundle);
    startActivity(i);
  }

  /**
   * Dispatches on the item's order, which onCreateContextMenu sets to 0, 1 or 2, while the item id
   * carries the row id. Any other order returns false and is left to other handlers.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {

    switch (item.getOrder()) {
      case 0:
        editHomework(item.getItemId());
        break;
      case 1:
        editGrade(item.getItemId());
        break;
      case 2:
        markCompleted(item.getItemId());
        break;
      default:
        return false;
    }
    return true;
  }

  /**
   * Builds the row's context menu from getHuiswerkDetail, using the row id that getView stored as
   * the view's tag, and stores subject, date and description in fields for editGrade. The header
   * shows the date, the subject name and any chapter, page and description. The edit entry says
   * homework or test depending on whether getToets is zero, and the done entry appears only while
   * klaar is 0.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    int itemId = (Integer)v.getTag();

    HuiswerkDetailCursor huiswerkCursor = database.getHuiswerkDetail(itemId);
    // If the row no longer exists, no entries are added and the cursor is still closed.
    if (huiswerkCursor.getCount() == 0) {
      huiswerkCursor.close();
      return;
    }

    long testId = huiswerkCursor.getToets();
    String topic = huiswerkCursor.getNaam();
    long isReady = huiswerkCursor.getKlaar();
    String chapter = huiswerkCursor.getHoofdstuk();
    String page = huiswerkCursor.getPagina();
    subjectId = huiswerkCursor.getVakId();
    dateKey = huiswerkCursor.getDatum();
    description = huiswerkCursor.getOmschrijving();
    huiswerkCursor.close();

    // Same key split as elsewhere: year, zero-based month, day.
    Integer year = dateKey / 10000;
    Integer month = (dateKey % 10000) / 100;
    Integer day = (dateKey % 100);
    String header = HomeWorkUtils.formatDate("EEE dd MMMM yyyy, ", new Date(year - 1900, month, day));

    String extra = "";
    if (chapter.length() > 0) {
      extra += HomeWorkUtils.getChapterLabel(context) + chapter + " ";
    }
    if (page.length() > 0) {
      extra += HomeWorkUtils.getPageLabel(context) + page + " ";
    }
    extra += description;

    menu.setHeaderTitle(header + topic + "\n" + extra);
    if (testId == 0) {
      menu.add(0, itemId, 0, getString(StringIds.edit) + " " + getString(StringIds.homework));
    } else {
      menu.add(0, itemId, 0, getString(StringIds.edit) + " " + getString(StringIds.test));
    }
    menu.add(0, itemId, 1, getString(StringIds.enterGrade));
    if (isReady == 0) {
      if (testId == 0) {
        menu.add(0, itemId, 2, getString(StringIds.homework) + " " + getString(StringIds.done));
      } else {
        menu.add(0, itemId, 2, getString(StringIds.test) + " " + getString(StringIds.done));
      }
    }
  }

  /**
   * Picks one of six menu resources: done rows shown or hidden, crossed with TTS disabled, idle or
   * speaking. refreshOptionsMenu and the invalidateOptionsMenu calls rerun this whenever either
   * state changes.
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Inflate the menu
    if (showDone) {
      if (!HomeWorkUtils.isTtsDisabled(context)) {
        if (!mainActivity.isSpeaking()) {
          inflater.inflate(MenuRes.doneShown, menu);
        } else {
          inflater.inflate(MenuRes.doneShownSpeaking, menu);
        }
      } else {
        inflater.inflate(MenuRes.doneShownNoSpeech, menu);
      }
    } else {
      if (!HomeWorkUtils.isTtsDisabled(context)) {
        if (!mainActivity.isSpeaking()) {
          inflater.inflate(MenuRes.doneHidden, menu);
        } else {
          inflater.inflate(MenuRes.doneHiddenSpeaking, menu);
        }
      } else {
        inflater.inflate(MenuRes.doneHiddenNoSpeech, menu);
      }
    }
  }

  /**
   * A plain tap on a row's coloured area opens the row's context menu, because a long press there
   * is used for speech.
   */
  private View.OnClickListener contextMenuOpener = new View.OnClickListener() {
    public void onClick(View v) {
      v.showContextMenu();
    }
  };

  /**
   * Reads one item aloud on a long press. When TTS is enabled and idle, it queues the name,
   * chapter, page and description, sets the speaking flag and redraws the menu. While speech is
   * already running it only redraws the menu. Returning true consumes the long press.
   */
  public class SpeakOnLongClickListener implements View.OnLongClickListener {
    private long itemId;

    public SpeakOnLongClickListener(long theId) {
      itemId = theId;
    }

    @Override
    public boolean onLongClick(View view) {
      String text;

      if (!HomeWorkUtils.isTtsDisabled(context)) {
        if (!mainActivity.getTextToSpeech().isSpeaking()) {
          HuiswerkDetailCursor huiswerkCursor = database.getHuiswerkDetail(itemId);

          if (huiswerkCursor.getCount() > 0) {
            text = huiswerkCursor.getNaam();
            mainActivity.getTextToSpeech().speak(text, TextToSpeech.QUEUE_ADD, null);

            if (huiswerkCursor.getHoofdstuk().length() > 0) {
              mainActivity.getTextToSpeech().speak(chapterLabel, TextToSpeech.QUEUE_ADD, null);
              mainActivity.getTextToSpeech().speak(huiswerkCursor.getHoofdstuk(), TextToSpeech.QUEUE_ADD, null);
            }
            if (huiswerkCursor.getPagina().length() > 0) {
              mainActivity.getTextToSpeech().speak(pageLabel, TextToSpeech.QUEUE_ADD, null);
              mainActivity.getTextToSpeech().speak(huiswerkCursor.getPagina(), TextToSpeech.QUEUE_ADD, null);
            }
            if (huiswerkCursor.getOmschrijving().length() > 0) {
              mainActivity.getTextToSpeech().speak(huiswerkCursor.getOmschrijving(), TextToSpeech.QUEUE_ADD, null);
            }

            // speak something to make sure we get a callback on 'completed'
            HashMap<String, String> myHashAlarm = new HashMap();
            myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "_complete");
            mainActivity.getTextToSpeech().speak(" ", TextToSpeech.QUEUE_ADD, myHashAlarm);
          }
          huiswerkCursor.close();
          mainActivity.setSpeaking(true);
        }
        getActivity().invalidateOptionsMenu();
      }
      return true;
    }
  }

  /**
   * Opens the row's photo in an external viewer: the stored file name is mapped to an app file,
   * wrapped in a FileProvider content URI and sent with ACTION_VIEW plus a read grant so the
   * receiving app can open it.
   */
  public class ImageOpener implements View.OnClickListener {
    private long itemId;

    public ImageOpener(long theId) {
      itemId = theId;
    }

    @Override
    public void onClick(View view) {
      String fotoFileName = "";

      FotoCursor fotoCursor = database.getHuiswerkFoto(itemId);
      if (fotoCursor.getCount() > 0) {
        fotoFileName = fotoCursor.getFoto();
      }
      fotoCursor.close();

      File fotoFile = HomeWorkUtils.getAppFile(fotoFileName);

      Uri uri = FileProvider.getUriForFile(context,
          context.getString(StringIds.fileProviderAuthority),
                                              fotoFile);

      Intent intent = new Intent();
      intent.setAction(android.content.Intent.ACTION_VIEW);
      intent.setDataAndType(uri, "image/*");

      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

      startActivity(intent);
    }
  }

  /**
   * Flips klaar between 0 and 1 for the row, then refreshes the widgets and reloads the list so
   * the row's styling follows the new state.
   */
  public class DoneToggleListener implements View.OnClickListener {
    private long itemId;

    public DoneToggleListener(long theId) {
      itemId = theId;
    }

    @Override
    public void onClick(View view) {
      HuiswerkDetailCursor huiswerkCursor = database.getHuiswerkDetail(itemId);

      if (huiswerkCursor.getKlaar() == 0) {
        database.updateHuiswerkKlaar(itemId, 1);
      } else {
        database.updateHuiswerkKlaar(itemId, 0);
      }
      huiswerkCursor.close();

      HuisWerkMain.refreshAllWidgets(context);
      refreshCursor();
    }
  }

  /**
   * Opens the row's attached file through FileProvider, the same way as the photo; when there is
   * no attachment name it does nothing.
   */
  public class AttachmentOpener implements View.OnClickListener {
    private long itemId;

    public AttachmentOpener(long theId) {
      itemId = theId;
    }

    @Override
    public void onClick(View view) {
      String boekFileName = "";

      HuiswerkBoekCursor boekenCursor = database.getHuiswerkBoek(itemId);
      if (boekenCursor.getCount() > 0) {
        boekFileName = boekenCursor.getBoek();
      }
      boekenCursor.close();

      if (boekFileName.length() > 0) {
        Uri target = FileProvider.getUriForFile(context,
            context.getString(StringIds.fileProviderAuthority),
                                                HomeWorkUtils.getAppFile(boekFileName));

        Intent intent = new Intent(Intent.ACTION_VIEW);

        // PDFs go out as such; any other file with a generic type.
        if (boekFileName.toLowerCase().endsWith(".pdf")) {
          intent.setDataAndType(target, "application/pdf");
        } else {
          intent.setDataAndType(target, "*/*");
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(intent);
      }
    }
  }

  /**
   * The current adapter, replaced by rebuildAdapter and read by the watcher, the delete handler
   * and findTodayPosition.
   */
  private HomeworkAdapter adapter;

  /**
   * Binds HuiswerkCursor rows to a custom row layout; getView is fully overridden, so the from/to
   * mapping passed to the constructor does not shape what is drawn.
   */
  public class HomeworkAdapter extends SimpleCursorAdapter {

    private Context context;

    public HomeworkAdapter(Context ctx, int layout, Cursor c, String[] from, int[] to) {
      super(ctx, layout, c, from, to);
      context = ctx;
    }

    /**
     * Fills one row. Besides the row's own columns it runs separate queries for subject colour,
     * photo, attachment, lesson time and reminder, closing each cursor right away. A date header
     * appears only on the first row of each date, and the today divider only where the dates cross
     * todayKey.
     */
    public View getView (int position, View convertView, ViewGroup parent) {
      View row = convertView;
      long itemId;

      // Rows are recycled, so each view below gets its text and visibility set on every call, not
      // only when it is inflated.
      if (row == null) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        row = inflater.inflate(LayoutIds.homeworkListItem, null);
      }

      RelativeLayout  listItemGradient = (RelativeLayout)row.findViewById(ResourceIds.listItemGradient);
      LinearLayout    todayDivider = (LinearLayout)row.findViewById(ResourceIds.todayDivider);
      TextView        dateField = (TextView)row.findViewById(ResourceIds.dateField);
      TextView        timeField = (TextView)row.findViewById(ResourceIds.timeField);
      TextView        topicField = (TextView)row.findViewById(ResourceIds.topicField);
      TextView        chapterLabelField = (TextView)row.findViewById(ResourceIds.chapterLabelField);
      TextView        pageLabelField = (TextView)row.findViewById(ResourceIds.pageLabelField);
      TextView        chapterField = (TextView)row.findViewById(ResourceIds.chapterField);;
      TextView        pageField = (TextView)row.findViewById(ResourceIds.pageField);;
      TextView        descriptionField = (TextView)row.findViewById(ResourceIds.descriptionField);
      TextView        remindLabelField = (TextView)row.findViewById(ResourceIds.remindLabelField);
      TextView        remindField = (TextView)row.findViewById(ResourceIds.remindField);
      ImageView       fotoField = (ImageView)row.findViewById(ResourceIds.testIcon);
      ImageButton     photoButton = (ImageButton)row.findViewById(ResourceIds.photoButton);
      ImageButton     bookButton = (ImageButton)row.findViewById(ResourceIds.bookButton);
      CheckBox        readyButton = (CheckBox)row.findViewById(ResourceIds.readyButton);

      String chapterString = "";
      String pageString = "";
      String homeworkString="";
      String vakString = "";
      String timeString;
      String remindString;
      Boolean isDone;
      Boolean isTest = false;

      HuiswerkCursor cursor = (HuiswerkCursor) getCursor();

      // The adapter's cursor is shared, so it is positioned explicitly for this row.
      cursor.moveToPosition(position);
      chapterString = cursor.getHoofdstuk();
      pageString = cursor.getPagina();
      homeworkString = cursor.getOmschrijving();
      vakString = cursor.getNaam();
      isDone = (cursor.getKlaar() > 0);
      isTest = (cursor.getToets() > 0);
      itemId  = cursor.getId();
      Boolean isFoto = false;
      Boolean isBoek = false;

      VakInfoNewCursor vakInfoCursor = database.getVakInfoNew(cursor.getVakId());
      // Falls back to opaque white when the subject has no info row.
      int vakColleur = 0xFFFFFFFF;
      if (vakInfoCursor.getCount() > 0) {
        vakColleur = vakInfoCursor.getKleur();
      }
      vakInfoCursor.close();

      AbstractCursor fotoCursor = database.getHuiswerkFoto(itemId);
      if (fotoCursor.getCount() > 0) {
        isFoto = true;
      }
      fotoCursor.close();

      AbstractCursor boekCursor = database.getHuiswerkBoek(itemId);
      if (boekCursor.getCount() > 0) {
        isBoek = true;
      }
      boekCursor.close();

      // The test icon shows only when getToets is above 0.
      if (isTest) {
        fotoField.setVisibility(View.VISIBLE);

      } else {
        fotoField.setVisibility(View.GONE);
      }

      int hourAndMinutes;
      // Despite its name, year holds the row's whole date key.
      int year = cursor.getDatum();

      // Lesson start time comes first from a lesson on this exact date for the subject; failing
      // that, from the subject's lesson on the date's day in the timetable cycle; otherwise the
      // time stays empty.
      RoosterLesCursor roosterLesCursor = database.getRoosterLesForCellDatum(year, cursor.getVakId());
      if (roosterLesCursor.getCount() > 0) {
        hourAndMinutes = roosterLesCursor.getBegin();
        timeString = HomeWorkUtils.formatTimeFromInt(hourAndMinutes);
      } else {
        Integer year_nr = year / 10000;
        Integer month_nr = (year % 10000) / 100;
        Integer day = (year % 100);

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year_nr);
        cal.set(Calendar.MONTH, month_nr);
        cal.set(Calendar.DATE, day);

        // no lesson on this date: look it up by the day in the timetable cycle
        int cycleDay = database.getLessonDayCycle(HomeworkFragment.this.context, year);
        RoosterLesCursor cycleLesCursor = database.getRoosterLesByVak(year, cycleDay, cursor.getVakId());
        if (cycleLesCursor.getCount() > 0) {
          hourAndMinutes = cycleLesCursor.getBegin();
          timeString = HomeWorkUtils.formatTimeFromInt(hourAndMinutes);
        } else {
          timeString = "";
        }
        cycleLesCursor.close();
      }
      roosterLesCursor.close();

      String baseDate;

      // getDatumtijd packs year * 100000000 + month * 1000000 + day * 10000 + hour * 100 + minute,
      // so each division below peels off one part.
      NotifyDatumCursor notifyCursor = database.getNotify(itemId);
      if (notifyCursor.getCount() > 0) {
        int years = (int)(notifyCursor.getDatumtijd() / 100000000);
        int months = (int)((notifyCursor.getDatumtijd() % 100000000) / 1000000);
        int days = (int)((notifyCursor.getDatumtijd() % 1000000) / 10000);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, years);
        cal.set(Calendar.MONTH, months);
        cal.set(Calendar.DATE, days);

        baseDate = HomeWorkUtils.formatDate("EEEE dd MMMM yyyy", new Date(cal.get(Calendar.YEAR) - 1900, cal.get(Calendar.MONTH), cal.get(Calendar.DATE)));
        // The last four digits are hour and minute: 1430 gives hour 14 and minute 30.
        int notifyTime = (int)(notifyCursor.getDatumtijd() % 10000);
        String theTime = HomeWorkUtils.formatHourMinute(notifyTime / 100, notifyTime % 100);
        remindString = baseDate + " " + theTime;
      } else {
        remindString = "";
      }
      notifyCursor.close();

      // Header and divider start hidden because a recycled row may still be showing them.
      dateField.setVisibility(View.GONE);
      todayDivider.setVisibility(View.GONE);

      // Steps back one row to compare dates; the cursor is left there, which does no harm because
      // each call starts with moveToPosition.
      if (cursor.moveToPrevious()) {
        int prevYear = cursor.getDatum();
        if (prevYear != year) {
          Integer yearStr = year / 10000;
          Integer monthStr = (year % 10000) / 100;
          Integer dayStr = (year % 100);
          String yearText = HomeWorkUtils.formatDate("EEEE d MMMM yyyy", new Date(yearStr - 1900, monthStr, dayStr));
          dateField.setText(yearText);
          dateField.setVisibility(View.VISIBLE);
          // The divider marks the row where the dates cross from before todayKey to todayKey or
          // later, and firstTodayPosition records that row.
          if (year >= todayKey && prevYear < todayKey) {
            todayDivider.setVisibility(View.VISIBLE);
            firstTodayPosition = position;
          }
          // Today's header is red; every other date uses dimColor.
          if (year != todayKey) dateField.setTextColor(dimColor);
          else dateField.setTextColor(Color.RED);
        }
      } else {
        // The first row always gets a header but never the divider, even when it is dated today or
        // later.
        Integer yearStr = year / 10000;
        Integer monthStr = (year % 10000) / 100;
        Integer dayStr = (year % 100);
        String yearText = HomeWorkUtils.formatDate("EEEE d MMMM yyyy", new Date(yearStr - 1900, monthStr, dayStr));
        dateField.setText(yearText);
        dateField.setVisibility(View.VISIBLE);
        if (year != todayKey) dateField.setTextColor(dimColor);
        else dateField.setTextColor(Color.RED);
      }

      // The background is a top-to-bottom gradient from the subject colour to a lightened copy; a
      // tap opens the context menu and a long press reads the item aloud.
      if (listItemGradient != null) {
        int[] grad = new int[2];
        grad[0] = vakColleur;
        grad[1] = HomeWorkUtils.lightenColor(vakColleur);
        GradientDrawable drawable =  new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM, grad);

        listItemGradient.setBackgroundDrawable(drawable);
        listItemGradient.setOnClickListener(contextMenuOpener);
        listItemGradient.setOnLongClickListener(new SpeakOnLongClickListener(itemId));
      }

      if (photoButton != null) {
        // Non-focusable buttons keep the row itself clickable inside a ListView.
        photoButton.setFocusable(false);
        if (isFoto) {
          photoButton.setVisibility(View.VISIBLE);
          photoButton.setOnClickListener(new ImageOpener(itemId));
        } else {
          photoButton.setVisibility(View.GONE);
        }
      }

      if (bookButton != null) {
        bookButton.setFocusable(false);
        if (isBoek) {
          bookButton.setVisibility(View.VISIBLE);
          bookButton.setOnClickListener(new AttachmentOpener(itemId));
        } else {
          bookButton.setVisibility(View.GONE);
        }
      }

      if (readyButton != null) {
        readyButton.setChecked(isDone);
        readyButton.setOnClickListener(new DoneToggleListener(itemId));
      }

      // Text colours come from getContrastTextColor of the subject colour, so they stay readable
      // on the gradient.
      if (chapterLabelField != null) {
        chapterLabelField.setText(chapterLabel);
        chapterLabelField.setTextColor(HomeWorkUtils.getContrastTextColor(vakColleur));
      }
      if (pageLabelField != null) {
        pageLabelField.setText(pageLabel);
        pageLabelField.setTextColor(HomeWorkUtils.getContrastTextColor(vakColleur));
      }

      if (timeField != null) {
        timeField.setText(timeString);
        timeField.setTextColor(HomeWorkUtils.getContrastTextColor(vakColleur));
      }

      if (topicField != null) {
        topicField.setText(vakString);
        topicField.setTextColor(HomeWorkUtils.getContrastTextColor(vakColleur));
      }

      if (chapterField != null) {
        chapterField.setText(chapterString);
        chapterField.setTextColor(HomeWorkUtils.getContrastTextColor(vakColleur));
        int visibility;
        // Chapter label and value are shown or hidden together, as are page, description and
        // reminder below, each depending on whether its string is empty.
        if (chapterString.length() == 0) {
          visibility = View.GONE;
        } else {
          visibility = View.VISIBLE;
        }
        chapterLabelField.setVisibility(visibility);
        chapterField.setVisibility(visibility);
      }

      if (pageField != null) {
        pageField.setText(pageString);
        pageField.setTextColor(HomeWorkUtils.getContrastTextColor(vakColleur));
        if (pageString.length() == 0) {
          pageLabelField.setVisibility(View.GONE);
          pageField.setVisibility(View.GONE);
        } else {
          pageLabelField.setVisibility(View.VISIBLE);
          pageField.setVisibility(View.VISIBLE);
        }
      }

      if (descriptionField != null) {
        descriptionField.setText(homeworkString);
        descriptionField.setTextColor(HomeWorkUtils.getContrastTextColor(vakColleur));
        if (homeworkString.length() == 0) {
          descriptionField.setVisibility(View.GONE);
        } else {
          descriptionField.setVisibility(View.VISIBLE);
        }
      }

      if (remindField != null) {
        remindLabelField.setText( getString(StringIds.reminder));
        remindField.setText(remindString);

        remindLabelField.setTextColor(HomeWorkUtils.getContrastTextColor(vakColleur));
        remindField.setTextColor(HomeWorkUtils.getContrastTextColor(vakColleur));

        if (remindString.length() == 0) {
          remindLabelField.setVisibility(View.GONE);
          remindField.setVisibility(View.GONE);
        } else {
          remindLabelField.setVisibility(View.VISIBLE);
          remindField.setVisibility(View.VISIBLE);
        }
      }

      // Done rows hide chapter, page, description and the photo button, and get a dark grey
      // background instead of the gradient; the reminder stays visible only for tests.
      if (isDone) {
        pageLabelField.setVisibility(View.GONE);
        pageField.setVisibility(View.GONE);

        chapterLabelField.setVisibility(View.GONE);
        chapterField.setVisibility(View.GONE);

        descriptionField.setVisibility(View.GONE);

        listItemGradient.setBackgroundColor(Color.DKGRAY);

        photoButton.setVisibility(View.GONE);
        if (!isTest) {
          remindLabelField.setVisibility(View.GONE);
          remindField.setVisibility(View.GONE);
        }
      }

      // onCreateContextMenu reads this id tag; registering each bound row makes its context menu
      // available.
      row.setTag((int) itemId);
      registerForContextMenu(row);

      return row;
    }

  }

  /**
   * speak toggles reading and redraws the menu; addTest opens EditHuiswerk with _toets set;
   * deleteDone asks before deleting; toggleShowDone flips and saves the flag, reloads the list and
   * redraws the menu, because the menu resource depends on the flag.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == ResourceIds.speak) {
      toggleSpeech();
      getActivity().invalidateOptionsMenu();
      return true;
    }
    if (id == ResourceIds.addTest) {
      Intent i = new Intent(context, EditHuiswerk.class);
      Bundle bundle = new Bundle();
      bundle.putBoolean("_toets", true);
      i.putExtras(bundle);
      startActivity(i);
      return true;
    }
    if (id == ResourceIds.deleteDone) {
      confirmDeleteDone();
      return true;
    }
    if (id == ResourceIds.toggleShowDone) {
      showDone = !showDone;
      saveShowDone();
      refreshCursor();
      refreshOptionsMenu();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Inflates the layout and sets up state that stays fixed while the view exists: the ad area,
   * todayKey, the theme colour, showDone, the list, and the chapter and page captions. The adapter
   * is not built here; onResume does that.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    context = getActivity();
    mainActivity = (HuisWerkMain) getActivity();
    setHasOptionsMenu(true);
    rootView = inflater.inflate(LayoutIds.homeworkList, container, false);

    // When isProFlavorStrict returns true, the ad is requested after a 3000 ms delay and its
    // layout animates in; otherwise both ad views are hidden. adView is assigned in both branches,
    // so the lifecycle calls below always reach it.
    if (HomeWorkUtils.isProFlavorStrict(context)) {
      adView = (AdView) rootView.findViewById(ResourceIds.adView);
      final AdRequest adRequest = new AdRequest.Builder().build();
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          // load the ad only while its view is shown
          if (adView.isShown()) {
            adView.loadAd(adRequest);
          }
        }
      }, 3000);
      RelativeLayout adLayout = (RelativeLayout) rootView.findViewById(ResourceIds.adLayout);
      adLayout.startAnimation(AnimationUtils.loadAnimation(context, AnimRes.adEnter));
    } else {
      adView = (AdView) rootView.findViewById(ResourceIds.adView);
      adView.setVisibility(View.GONE);
      RelativeLayout adLayout = (RelativeLayout) rootView.findViewById(ResourceIds.adLayout);
      adLayout.setVisibility(View.GONE);
    }

    Calendar today = Calendar.getInstance();

    int day = today.get(Calendar.DAY_OF_MONTH);
    int month = today.get(Calendar.MONTH);
    int year = today.get(Calendar.YEAR);
    // Calendar.MONTH is zero-based, which matches the keys the rest of the class decodes into
    // Date: day 5 of the first month gives year * 10000 + 0 * 100 + 5.
    todayKey = year * 10000 + month * 100 + day;

    firstTodayPosition = 0;

    dimColor = HomeWorkUtils.getThemeTextColor(context);

    backgroundLayout = (RelativeLayout)rootView.findViewById(ResourceIds.backgroundLayout);

    SharedPreferences prefs;

    prefs = PreferenceManager.getDefaultSharedPreferences(context);

    // Defaults to true, so done rows are shown until the user hides them.
    showDone = prefs.getBoolean("HW_PREF_SHOWDONEHUISWERK", true);

    searchField = (EditText) rootView.findViewById(ResourceIds.searchField);

    // Keeps the soft keyboard closed when the screen opens, even though it contains a search
    // field.
    mainActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    listView = (ListView)rootView.findViewById(ResourceIds.listView);
    listView.setEmptyView(rootView.findViewById(ResourceIds.emptyView));
    listView.setDividerHeight(0);

    // An empty caption preference falls back to the built-in word, and a colon is added in both
    // cases.
    chapterLabel = prefs.getString("HW_PREF_CHAPTER_STRING", "");
    if (chapterLabel.length() == 0) chapterLabel = getString(StringIds.chapter);
    chapterLabel += ":";

    pageLabel = prefs.getString("HW_PREF_PAGE_STRING", "");
    if (pageLabel.length() == 0) pageLabel = getString(StringIds.page);
    pageLabel += ":";

    return rootView;
  }

  /**
   * Applies the optional background colour and rebuilds the adapter with a fresh query. It then
   * scrolls to today on the first resume, or back to the saved row on later ones.
   */
  @Override
  public void onResume() {
    SharedPreferences prefs;
    Boolean useBackground;
    int backgroundColor;

    prefs = PreferenceManager.getDefaultSharedPreferences(context);

    useBackground = prefs.getBoolean("HW_PREF_USE_BACKGROUND", false);
    backgroundColor = prefs.getInt("HW_PREF_BACKGROUND", 0xffcccc77);

    if (useBackground) {
      backgroundLayout.setBackgroundColor(backgroundColor);
    } else {
      backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
    }
    rebuildAdapter();

    if (savedScrollPosition < 0) {
      listView.setSelection(findTodayPosition());
    } else {
      listView.setSelection(savedScrollPosition);
    }

    // Removing before adding keeps exactly one watcher after repeated resumes.
    searchField.removeTextChangedListener(textWatcher);
    searchField.addTextChangedListener(textWatcher);

    if (adView != null) {
      adView.resume();
    }

    super.onResume();
  }

  @Override
  public void  onPause() {
    // The ad view is paused, resumed and destroyed in step with the fragment.
    super.onPause();
    if (adView != null) {
      adView.pause();
    }
  }

  @Override
  public void onDestroy() {
    if (adView != null) {
      adView.destroy();
    }
    super.onDestroy();
  }

}
