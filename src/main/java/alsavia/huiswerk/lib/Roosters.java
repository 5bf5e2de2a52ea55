/*
 * Lists the schedules with their date ranges and lesson counts, and offers per-schedule actions
 * through a context menu: open the week, edit, delete, mark for move, and copy the marked
 * schedule's lessons here. Each row stores its schedule id as a tag, and the click listeners and
 * onCreateContextMenu read that tag. Menu items carry the id as the item id and the action as the
 * order. moveMode and moveSourceId persist between menus, so after marking one schedule, the menu
 * of another offers copy. Every change requeries the static name cursor and refreshes the widgets.
 */
package alsavia.huiswerk.lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import alsavia.huiswerk.lib.HuiswerkDbHelper.RoosterLesCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.RoosterNaamCursor;

public class
    Roosters
    extends
    AppCompatActivity
{
  public Context                 context;

  /**
   * Dismissed by refreshHandler when its message arrives.
   */
  private ProgressDialog         progressDialog;

  private HuiswerkDbHelper       db;

  private static RoosterNaamCursor roosterCursor;

  private RelativeLayout         background;

  /**
   * Set by selectForMove; adds the copy entry to the context menus of other schedules.
   */
  private boolean                moveMode           = false;

  /**
   * Id of the schedule marked for move, or -1 when none is marked or the marked one was deleted.
   */
  private int                    moveSourceId       = -1;

  /**
   * On any message, dismisses the progress dialog, requeries the schedule list and refreshes the
   * widgets.
   */
  private Handler refreshHandler = new Handler() {

    @Override
    public void handleMessage(
        Message msg
        )
    {
      // close the dialog and refresh the views
      progressDialog.dismiss();
      roosterCursor.requery();

      // refresh the widgets
      HuisWerkMain.refreshAllWidgets(context);
      HuisWerkMain.requestPrefsAndRingerRefresh(context);
    }
  };



  /**
   * Builds each schedule row: name, start and end date, a lesson-count button and a click target
   * that opens the context menu.
   */
  public class RoosterListAdapter
    extends
    SimpleCursorAdapter
  {
    private Context                             context;

    private RoosterNaamCursor cursor;


    public RoosterListAdapter(
        Context context,
        int layout,
        Cursor cursor,
        String[] from,
        int[] to
        )
    {
      super(context, layout, cursor, from, to);
      this.context = context;

      // fetch the cursor in the correct format
      this.cursor = (HuiswerkDbHelper.RoosterNaamCursor) cursor;
    }


    @Override
    public View
      getView(
          int position,
          View convertView,
          ViewGroup parent
          )
    {
      // Inflates a new view on every call; convertView is not reused.
      LayoutInflater inflater = (LayoutInflater) Roosters.this
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View view = inflater.inflate(R.layout.rooster_item, null);
      cursor.moveToPosition(position);

      RelativeLayout linearLayout = (RelativeLayout) view
          .findViewById(R.id.rooster_item);
      TextView viewNaam = (TextView) view.findViewById(R.id.text_name);
      TextView viewStartDate = (TextView) view.findViewById(R.id.text_start_date);
      TextView viewEndDate = (TextView) view.findViewById(R.id.text_end_date);
      Button viewPrio = (Button) view.findViewById(R.id.button_priority);

      if (viewNaam != null) {
        viewNaam.setText(cursor.getNaam());
      }
      if (viewStartDate != null) {
        viewStartDate.setText(HomeWorkUtils.formatDateLong(cursor
            .getRoosterbegin()));
      }
      if (viewEndDate != null) {
        viewEndDate.setText(HomeWorkUtils.formatDateLong(cursor
            .getRoostereinde()));
      }
      if (viewPrio != null) {
        // Counts the lessons by fetching them all, then closes the cursor at once.
        RoosterLesCursor lessons = db.getRoosterLesForRooster(cursor.getId());
        viewPrio.setText(getString(R.string.lessonCountLabel)
            + String.format(" %d", lessons.getCount()));
        lessons.close();
        // The tag carries the schedule id to priorityClickListener.
        viewPrio.setTag(cursor.getId());
        viewPrio.setOnClickListener(priorityClickListener);
      }

      if (linearLayout != null) {
        linearLayout.setTag(cursor.getId());
        linearLayout.setOnClickListener(contextMenuClickListener);
        // Registered per row, so showContextMenu in contextMenuClickListener reaches
        // onCreateContextMenu with this view and its tag.
        registerForContextMenu(linearLayout);
      }
      return view;
    }
  }


  /**
   * Offers priorities 1 to 9 as a single-choice list; cancel only dismisses.
   */
  private void showPriorityDialog(int roosterId)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
        context, android.R.layout.select_dialog_singlechoice);
    arrayAdapter.add("1");
    arrayAdapter.add("2");
    arrayAdapter.add("3");
    arrayAdapter.add("4");
    arrayAdapter.add("5");
    arrayAdapter.add("6");
    arrayAdapter.add("7");
    arrayAdapter.add("8");
    arrayAdapter.add("9");

    builder.setNegativeButton(getString(R.string.cancelLabel),
        new DialogInterface.OnClickListener() {

          public void onClick(
              DialogInterface dialog,
              int which
              )
          {
            dialog.dismiss();
          }
        });

    builder.setAdapter(arrayAdapter,
        new DialogInterface.OnClickListener() {

          public void onClick(
              DialogInterface dialog,
              int which
              )
          {
            String prioStr = arrayAdapter.getItem(which);
            Log.e("============", "Prio selected=" + which + "1");

            // which is the 0-based list index, so tapping "3" at index 2 stores priority 3.
            db.updateRoosterNaamPrio(roosterId, which + 1);
            // Requery redraws the rows with the new value.
            roosterCursor.requery();
          }
        });
    builder.show();
  }


  private void applyLanguage(
      Context context
      )
  {
    // An empty HW_PREF_LANGUAGE keeps the current locale; otherwise both the JVM default and this
    // context's resources switch to it.
    SharedPreferences preferences = PreferenceManager
        .getDefaultSharedPreferences(getApplicationContext());
    String newLocale = preferences.getString("HW_PREF_LANGUAGE", "");
    Configuration configuration = context.getResources()
        .getConfiguration();

    if (newLocale.length() > 0) {
      Locale locale = new Locale(newLocale);
      Locale.setDefault(locale);
      configuration.locale = locale;
      context.getResources().updateConfiguration(configuration,
          context.getResources().getDisplayMetrics());
    }
  }


  /**
   * A click on the priority button gives a menu
   */
  private final View.OnClickListener     priorityClickListener    = new View.OnClickListener() {
                                                              public void onClick(
                                                                  View view
                                                                  )
                                                              {
                                                                int roosterId = (Integer) view
                                                                    .getTag();
                                                                Log.e("============",
                                                                    "prioOnClick id="
                                                                        + roosterId);
                                                                showPriorityDialog(roosterId);
                                                              }
                                                            };


  /**
   * A click on the rosternaam row gives a menu
   */
  private final View.OnClickListener     contextMenuClickListener = new View.OnClickListener() {
                                                              public void onClick(
                                                                  View view
                                                                  )
                                                              {
                                                                view.showContextMenu();
                                                              }
                                                            };


  /**
   * Mark a schedule for later move/copy
   */
  public void selectForMove(
      int id
      )
  {
    // Only records the source; nothing is copied until copyItemsTo runs for another schedule.
    moveMode = true;
    moveSourceId = id;
  }


  /**
   * Delete a schedule
   */
  public void deleteRooster(
      int id
      )
  {
    // Removes the schedule's lessons, then its name row.
    db.deleteRooster(id);
    db.deleteRoosterNaam(id);

    roosterCursor.requery();

    // refresh the widgets
    HuisWerkMain.refreshAllWidgets(context);
    HuisWerkMain.requestPrefsAndRingerRefresh(context);

    // reset move mode if this schedule was marked for move
    if (id == moveSourceId) {
      moveMode = false;
      moveSourceId = -1;
    }
  }


  /**
   * Open a schedule in the editor
   */
  public void openRooster(
      int id
      )
  {
    Intent edit = new Intent(context, EditRooster.class);
    Bundle bundle = new Bundle();
    bundle.putInt("_id", id);
    edit.putExtras(bundle);
    startActivity(edit);
  }


  /**
   * Open the week editor of a schedule
   */
  public void openRoosterWeek(
      int id
      )
  {
    Intent edit = new Intent(context, EditRoosterWeek.class);

    Bundle bundle = new Bundle();
    bundle.putInt("_roosterid", id);
    edit.putExtras(bundle);
    startActivity(edit);
  }


  /**
   * Copy the items of the schedule marked for move into this schedule
   */
  public void copyItemsTo(
      int id
      )
  {
    // Copying a schedule onto itself does nothing; for any other target, the target's lessons are
    // deleted first, so the copy replaces them.
    if (moveSourceId != id) {
      // delete items at target location
      db.deleteRooster(id);

      // fetch the source rooster items
      RoosterLesCursor rwCursor = db.getRoosterLesForRooster(moveSourceId);
      while (!rwCursor.isAfterLast()) {
        // Each source lesson is inserted under the target id with its day, hour, times, subject,
        // room, teacher and contact details.
        db.insertRoosterLes(id, rwCursor.getDag(),
            rwCursor.getUur(), rwCursor.getBegin(),
            rwCursor.getEinde(), rwCursor.getVakId(),
            rwCursor.getLokaal(), 0, rwCursor.getLeraar(),
            rwCursor.getEmail(), rwCursor.getPhone()
            );

        rwCursor.moveToNext();
      }
      rwCursor.close();

      // The list is requeried so the lesson counts update.
      roosterCursor.requery();

      // refresh the widgets
      HuisWerkMain.refreshAllWidgets(context);
      HuisWerkMain.requestPrefsAndRingerRefresh(context);
    }
  }


  @Override
  public void onConfigurationChanged(
      Configuration newConfig
      )
  {
    // reapply the chosen language after a configuration change
    super.onConfigurationChanged(newConfig);

    applyLanguage(context);
  }


  @Override
  public boolean onContextItemSelected(
      MenuItem item
      )
  {
    // The item id holds the schedule id (see onCreateContextMenu), so the action is chosen by
    // order: 0 week, 1 edit, 2 delete, 3 mark, 4 copy.
    switch (item.getOrder()) {
      case 0:
        openRoosterWeek(item.getItemId());
        break;

      case 1:
        this.openRooster(item.getItemId());
        break;

      case 2:
        this.deleteRooster(item.getItemId());
        break;

      case 3:
        this.selectForMove(item.getItemId());
        break;

      case 4:
        this.copyItemsTo(item.getItemId());
        break;

      default:
        return false;
    }
    return true;
  }


  @Override
  public void onCreate(
      Bundle savedInstanceState
      )
  {
    HomeWorkUtils.applyTheme(this);
    super.onCreate(savedInstanceState);
    HomeWorkUtils.applyActionBarStyle(this);
    setContentView(R.layout.rooster);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    context = this;
    applyLanguage(this);

    setTitle(getString(R.string.roosterTitle));

    // fetch the background view
    background = findViewById(R.id.main_wrapper);

    // Opened here and closed in onDestroy; the adapter, dialogs and actions all use it.
    db = new HuiswerkDbHelper(this);

    // a single schedule gets priority 1
    int periodId = -1;
    // When exactly one schedule exists, its priority is set to 1 before the list loads.
    RoosterNaamCursor cursor2 = db.getRoosterNamen();
    if (cursor2.getCount() == 1) {
      periodId = cursor2.getId();
    }
    cursor2.close();
    if (periodId != -1) {
      db.updateRoosterNaamPrio(periodId, 1);
    }

    // A fresh cursor feeds the list, so the priority set above already shows.
    roosterCursor = db.getRoosterNamen();
    startManagingCursor(roosterCursor);

    // The layout and column mapping passed here do not shape the rows, because getView builds each
    // row itself.
    RoosterListAdapter adapter = new RoosterListAdapter(this,
        android.R.layout.simple_list_item_1, roosterCursor,
        new String[] { "naam" },
        new int[] { android.R.id.text1 });

    ListView list = findViewById(R.id.rooster_list);
    list.setEmptyView(findViewById(R.id.row_empty));
    list.setAdapter(adapter);
  }


  @Override
  public void onCreateContextMenu(
      ContextMenu menu,
      View v,
      ContextMenu.ContextMenuInfo menuInfo
      )
  {
    super.onCreateContextMenu(menu, v, menuInfo);
    // The schedule id that getView stored on the row.
    int id = (Integer) v.getTag();

    // fetch the record from roosternaam
    RoosterNaamCursor cursor2 = db.getRoosterNaam(id);
    // The header shows the schedule name only when its row is found.
    if (cursor2.getCount() > 0) {
      menu.setHeaderTitle(cursor2.getNaam());
    }
    cursor2.close();
    menu.add(0, id, 0, getString(R.string.openWeekLabel));
    menu.add(0, id, 1, getString(R.string.editLabel));
    menu.add(0, id, 2, getString(R.string.deleteLabel));
    menu.add(0, id, 3, getString(R.string.moveLabel));
    // Copy is offered only while a schedule is marked and this row is a different one.
    if (moveMode && moveSourceId != id) {
      menu.add(0, id, 4, getString(R.string.copyLabel));
    }
  }


  @Override
  public boolean onCreateOptionsMenu(
      Menu menu
      )
  {
    super.onCreateOptionsMenu(menu);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.rooster, menu);

    return true;
  }


  @Override
  public void onDestroy(
      )
  {
    // A sync request is made before the helper is closed.
    SyncHelper.requestSync(context);
    db.close();
    super.onDestroy();
  }


  @Override
  public boolean onOptionsItemSelected(
      MenuItem item
      )
  {
    int itemId = item.getItemId();
    if (itemId == android.R.id.home) {
      // app icon in action bar clicked; go back
      onBackPressed();
      return true;
    } else if (itemId == R.id.menu_add) {
      // Opens EditRooster with no extras, unlike openRooster, which passes "_id".
      startActivity(new Intent(this, EditRooster.class));
      return true;
    }
    return super.onOptionsItemSelected(item);
  }


  @Override
  public void onPause(
      )
  {
    super.onPause();
  }


  @Override
  public void onResume(
      )
  {
    // Applied on every resume, so a changed background setting shows on return; the default is
    // used when the preference is absent.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    boolean useBackground = prefs.getBoolean("HW_PREF_USE_BACKGROUND", false);
    // The local int shadows the view field, hence the class-qualified name below.
    int background = prefs.getInt("HW_PREF_BACKGROUND", -3355529);
    if (useBackground) {
      Roosters.this.background.setBackgroundColor(background);
    } else {
      Roosters.this.background.setBackgroundColor(Color.TRANSPARENT);
    }

    super.onResume();
  }

}
