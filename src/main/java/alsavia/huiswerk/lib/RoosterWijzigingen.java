/*
 * Lists the upcoming schedule changes for the period that contains today, and lets the user add,
 * edit or delete the past ones. onCreate opens the database helper, fetches the change cursor and
 * hands it to RoosterWijzigingenAdapter. For each row, the adapter compares the change with the
 * regular lesson at the same day-cycle and hour, and shows old values with "->" before the new
 * ones. The helper and the cursor are static fields, shared by the activity, the adapter and the
 * delete listener. After each delete the cursor is requeried so the list follows. animateRows is
 * set in onCreate and cleared by a runnable posted for 1500 ms later, so only the first rows drawn
 * slide in.
 */
package alsavia.huiswerk.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class

RoosterWijzigingen
    extends
    AppCompatActivity
{
  /**
   * Wrapper view whose color onResume sets from the background preferences.
   */
  private RelativeLayout background;

  private Context                 context;

  /**
   * Opened in onCreate and closed in onDestroy; the adapter also uses it for the subject and
   * regular-lesson lookups of every row.
   */
  private static HuiswerkDbHelper db;

  /**
   * Read by getView for each row; true only between onCreate and the delayed reset it posts.
   */
  private static boolean animateRows;

  /**
   * Changes from getRoosterLesFuture for today's period; the activity manages it and
   * deletePastChanges requeries it.
   */
  private static HuiswerkDbHelper.RoosterLesCursor changesCursor;


  /**
   * An empty HW_PREF_LANGUAGE keeps the current locale. Any other value becomes both the JVM
   * default locale and the locale of this context's resources, so strings loaded afterwards use
   * it.
   */
  private void applyLanguage(
      Context context
      )
  {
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
   * Asks for confirmation first. On yes it deletes every change whose date key is at or before
   * today's key, then refreshes the widgets and the prefs/ringer state.
   */
  public void deletePastChanges(
      )
  {
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      public void onClick(
          DialogInterface dialog,
          int which
          )
      {
        if (which == DialogInterface.BUTTON_POSITIVE) {
          Calendar calendar = Calendar.getInstance();
          int day = calendar.get(Calendar.DAY_OF_MONTH);
          int month = calendar.get(Calendar.MONTH);
          int year = calendar.get(Calendar.YEAR);
          // Same layout as the stored date keys, built from Calendar.MONTH as returned. For
          // example, month value 3 and day 7 add 307 to year * 10000, so keys compare in date
          // order.
          int today = (year * 10000) + (month * 100) + day;

          if (changesCursor.getCount() > 0) {
            // Each deletion plus requery replaces the rows, so the scan starts again from the
            // first row; a pass through the inner loop with no match falls through to the last-row
            // check.
            restart:
            while (true) {
              changesCursor.moveToFirst();
              // Stops on the last row rather than stepping past it; that row is checked separately
              // below.
              while (!changesCursor.isLast()) {
                if (changesCursor.getDatum() <= today) {
                  // delete the record
                  long id = changesCursor.getId();
                  db.deleteRoosterWijziging(id);

                  // then start over because the cursor is a different one
                  changesCursor.requery();
                  continue restart;
                }
                changesCursor.moveToNext();
              }

              // consider the last record
              if (changesCursor.getCount() > 0) {
                if (changesCursor.getDatum() <= today) {
                  // delete the record
                  long id = changesCursor.getId();
                  db.deleteRoosterWijziging(id);

                  // then start over because the cursor is a different one
                  changesCursor.requery();
                }
              }
              // Leaves after one full pass, so a deletion of the last row here does not trigger
              // another scan.
              break;
            }
          }

          // refresh the widgets
          HuisWerkMain.refreshAllWidgets(context);
          HuisWerkMain.requestPrefsAndRingerRefresh(context);
        }
      }
    };

    // Both buttons share the listener, which only acts on the positive button.
    new AlertDialog.Builder(this)
        .setMessage(getString(R.string.deleteChangesMessage))
        .setPositiveButton(getString(R.string.yesLabel), listener)
        .setNegativeButton(getString(R.string.noLabel), listener)
        .show();
  }


  /**
   * A click on a list item opens the edit screen
   */
  private final View.OnClickListener editClickListener = new View.OnClickListener() {
    public void onClick(
        View view
        )
    {
      // The tag is the change id that getView stores on the colored layout; EditRoosterWijzigingen
      // receives it as "_id".
      int id = (Integer) view.getTag();
      Intent edit = new Intent(RoosterWijzigingen.this,
          EditRoosterWijzigingen.class);
      Bundle bundle = new Bundle();
      bundle.putInt("_id", id);
      edit.putExtras(bundle);
      startActivity(edit);
    }
  };

  /**
   * Builds every row itself from the shared change cursor, so the layout and column mapping passed
   * to the constructor do not shape the rows.
   */
  public class
      RoosterWijzigingenAdapter
      extends
      SimpleCursorAdapter
  {
    private Context                             context;

    private HuiswerkDbHelper.RoosterLesCursor cursor;


    public
        RoosterWijzigingenAdapter(
        Context context,
        int layout,
        Cursor cursor,
        String[] from,
        int[] to
        )
    {
      super(context, layout, cursor, from, to);
      this.context = context;
      // The cast requires a RoosterLesCursor; any other cursor type fails here with a
      // ClassCastException.
      this.cursor = (HuiswerkDbHelper.RoosterLesCursor) cursor;
    }


    @Override
    public View
      getView(
          int position,
          View convertView,
          ViewGroup parent
          )
    {
      View view;

      if (convertView != null) {
        view = convertView;
      } else {
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.rooster_wijzigingen_item, null);
      }

      // Positions the cursor on this row before any getter is read.
      cursor.moveToPosition(position);
      LinearLayout colorLayout = (LinearLayout) view
          .findViewById(R.id.rosterwijzigingen_item_subject);
      TextView viewDate = (TextView) view.findViewById(R.id.text_date);

      TextView labelNew = (TextView) view.findViewById(R.id.label_new);
      TextView labelOld = (TextView) view.findViewById(R.id.label_old);

      TextView valueNewTime = (TextView) view.findViewById(R.id.value_new_time);
      TextView valueTitle = (TextView) view.findViewById(R.id.value_title);
      TextView valueRoom = (TextView) view.findViewById(R.id.value_room);

      // make the background the color of the subject
      int textColor = Color.BLACK;
      if (colorLayout != null) {
        // a day of -99 marks a cancelled lesson
        if (cursor.getDag() == -99L) {
          int[] colors = { Color.WHITE, Color.WHITE };
          GradientDrawable grad = new GradientDrawable(
              GradientDrawable.Orientation.TOP_BOTTOM, colors);
          colorLayout.setBackgroundDrawable(grad);
        } else {
          /* use the color of the subject */
          HuiswerkDbHelper.VakInfoNewCursor vakInfo = db
              .getVakInfoNew(cursor.getVakId());

          // With no subject row, the background is white and the text stays black.
          if (vakInfo.getCount() > 0) {
            // The text color is picked to contrast with the subject color, and the background
            // fades from that color to a lighter one.
            textColor = HomeWorkUtils.getContrastTextColor(vakInfo
                .getKleur());

            int[] colors = { vakInfo.getKleur(),
                HomeWorkUtils.lightenColor(vakInfo.getKleur()) };
            GradientDrawable grad = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, colors);
            colorLayout.setBackgroundDrawable(grad);
          } else {
            int[] colors = { Color.WHITE, Color.WHITE };
            GradientDrawable grad = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, colors);
            colorLayout.setBackgroundDrawable(grad);
          }
          // Closed on every row, so no subject cursor outlives one getView call.
          vakInfo.close();
        }
      }
      // dates are stored as year * 10000 + month * 100 + day
      int iDate = cursor.getDatum();
      // Splits the key back apart: a key ending in 0307 gives month 3 and day 7.
      int year = iDate / 10000;
      int month = (iDate % 10000) / 100;
      int day = iDate % 100;
      Calendar cal = Calendar.getInstance();
      cal.set(Calendar.YEAR, year);
      cal.set(Calendar.MONTH, month);
      cal.set(Calendar.DAY_OF_MONTH, day);

      String valueNewTimeText = "";
      String valueTitleText;
      String valueRoomText;

      // Looks up the day-cycle for this date, then the regular lesson at that cycle and hour, to
      // show the old values.
      int iDay = db.getLessonDayCycle(
          RoosterWijzigingen.this.getApplicationContext(), iDate);
      HuiswerkDbHelper.RoosterLesCursor cursor2 = db
          .getRoosterLesForDayUur(iDate, iDay, cursor.getUur());
      if (cursor2.getCount() > 0) {
        // The old subject gets a prefix only when the subject changed or the lesson is cancelled.
        if (cursor2.getVakId() != cursor.getVakId()
            || cursor.getDag() == -99L) {
          valueTitleText = cursor2.getNaam() + " -> ";
        } else {
          valueTitleText = "";
        }
        if (cursor2.getUur() != cursor.getUur()) {
          valueNewTimeText = String.format("%s -> ", HomeWorkUtils
              .formatLessonNumber(cursor2.getUur(), false));
        }
        // The old room is left out only when the room is unchanged and the lesson is not
        // cancelled.
        if (cursor2.getLokaal().compareTo(cursor.getLokaal()) == 0
            && cursor.getDag() != -99L) {
          valueRoomText = "";
        } else {
          valueRoomText = cursor2.getLokaal() + " -> ";
        }
      } else {
        valueTitleText = "";
        valueRoomText = "";
      }
      cursor2.close();

      // A cancelled lesson shows the cancelled label as its new subject and room.
      if (cursor.getDag() == -99L) {
        valueTitleText += getString(R.string.cancelledLabel);
        valueRoomText += getString(R.string.cancelledLabel);
      } else {
        valueTitleText += cursor.getNaam();
        valueRoomText += cursor.getLokaal();
      }
      String timeText = HomeWorkUtils.formatTimeFromInt(cursor
          .getBegin());
      String timeText2 = HomeWorkUtils.formatTimeFromInt(cursor
          .getEinde());

      // Gives e.g. a prefix, then the lesson number, then the begin and end times in parentheses.
      valueNewTimeText += String.format("%s  (%s - %s)",
          HomeWorkUtils
          .formatLessonNumber(cursor.getUur(), false),
          timeText, timeText2);

      if (viewDate != null) {
        // The Date constructor takes the year minus 1900 and the month value unchanged.
        Date dt = new Date(year - 1900, month, day);
        viewDate.setText(HomeWorkUtils.formatDate(
            "EEEE dd MMMM yyyy", dt));
      }
      if (labelNew != null) {
        labelNew.setText(getString(R.string.firstFieldLabel));
      }
      if (labelOld != null) {
        labelOld.setText(getString(R.string.secondFieldLabel));
      }
      if (valueNewTime != null) {
        valueNewTime.setText(valueNewTimeText);
      }
      if (valueTitle != null) {
        valueTitle.setText(valueTitleText);
      }
      if (valueRoom != null) {
        valueRoom.setText(valueRoomText);
      }

      // apply the contrast color
      viewDate.setTextColor(textColor);

      labelNew.setTextColor(textColor);
      labelOld.setTextColor(textColor);

      valueNewTime.setTextColor(textColor);
      valueTitle.setTextColor(textColor);
      valueRoom.setTextColor(textColor);

      // implement the click listener
      if (colorLayout != null) {
        // Read back by editClickListener to open this change.
        colorLayout.setTag((int) cursor.getId());
        colorLayout.setOnClickListener(editClickListener);
      }

      if (animateRows) {
        // animate the rows shown right after opening the screen
        Animation rowAnimation = AnimationUtils
            .loadAnimation(RoosterWijzigingen.this.context, R.anim.row_in);
        // each row starts 60 ms later than the previous
        rowAnimation.setStartOffset(cursor.getPosition() * 60);
        // With 60 ms per position, the row at position 5 starts 300 ms after the first.
        view.startAnimation(rowAnimation);
      }
      return view;
    }
  }


  @Override
  public void onConfigurationChanged(
      Configuration newConfig
      )
  {
    // reapply the chosen language after a configuration change
    super.onConfigurationChanged(newConfig);

    // Uses the context set in onCreate.
    applyLanguage(context);
  }


  @Override
  public void onCreate(
      Bundle savedInstanceState
      )
  {
    // Theme and action bar style are applied around super.onCreate, before setContentView inflates
    // the layout.
    HomeWorkUtils.applyTheme(this);
    super.onCreate(savedInstanceState);
    HomeWorkUtils.applyActionBarStyle(this);
    setContentView(R.layout.rooster_wijzigingen);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    context = this;

    applyLanguage(this);

    setTitle(getString(R.string.wijzigingenTitle));

    // fetch the background view
    background = findViewById(R.id.main_wrapper);

    db = new HuiswerkDbHelper(this);
    // Only changes of the period that contains today are listed.
    int periodId = HomeWorkUtils.findPeriodId(context, HomeWorkUtils.getTodayDate());
    changesCursor = db.getRoosterLesFuture(periodId);
    // Ties the cursor's deactivate and requery to the activity lifecycle.
    startManagingCursor(changesCursor);

    RoosterWijzigingenAdapter adapter = new RoosterWijzigingenAdapter(this,
        android.R.layout.simple_list_item_1, changesCursor,
        new String[] { "lokaal" },
        new int[] { android.R.id.text1 });

    ListView list = findViewById(R.id.rooster_list);
    list.setEmptyView(findViewById(R.id.row_empty));
    list.setAdapter(adapter);

    // enable row animations
    if (HomeWorkUtils.isAnimationsEnabled(context)) {
      // Row animation runs only when the app's animation setting allows it.
      animateRows = true;
    }

    // stop the row animations once the first rows have been shown
    int animationDelay = 1500;
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {

      public void run()
      {
        animateRows = false;
      }
    }, animationDelay);
  }


  @Override
  public boolean onCreateOptionsMenu(
      Menu menu
      )
  {
    super.onCreateOptionsMenu(menu);

    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.rooster_wijzigingen, menu);

    return true;
  }


  @Override
  public void onDestroy(
      )
  {
    // Closes the helper opened in onCreate.
    db.close();
    super.onDestroy();
  }


  @Override
  public boolean onOptionsItemSelected(
      MenuItem item
      )
  {
    int itemId = item.getItemId();
    // Handles the up button, add and delete; other items go to the superclass.
    if (itemId == android.R.id.home) {
      // app icon in action bar clicked; go back
      onBackPressed();
      return true;
    } else if (itemId == R.id.menu_add) {
      addChange();
      return true;
    } else if (itemId == R.id.menu_delete) {
      deletePastChanges();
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


  public void addChange(
      )
  {
    Intent edit = new Intent(this, EditRoosterWijzigingen.class);
    Bundle bundle = new Bundle();
    // Passes 0, not a stored change id as editClickListener does.
    bundle.putInt("_id", 0);
    edit.putExtras(bundle);
    startActivity(edit);
  }


  @Override
  public void onResume(
      )
  {
    // Read on every resume, so a changed background setting shows on return; the default is used
    // when the preference is absent.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    boolean useBackground = prefs.getBoolean("HW_PREF_USE_BACKGROUND", false);
    // The local int shadows the view field, hence the class-qualified name below. It is
    // read on every resume, so a changed preference shows on return.
    int background = prefs.getInt("HW_PREF_BACKGROUND", -3355529);
    if (useBackground) {
      RoosterWijzigingen.this.background.setBackgroundColor(background);
    } else {
      RoosterWijzigingen.this.background.setBackgroundColor(Color.TRANSPARENT);
    }

    super.onResume();
  }
}
