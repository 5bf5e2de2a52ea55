/*
 * Shows one week of lessons as a grid of day columns whose cells are sized by lesson length, and
 * lets the user move between weeks with buttons or horizontal swipes. Each refresh runs in a fixed
 * order. FindFirstDateOfWeek aligns firstDayOfWeek, FillRooster rebuilds the 7×20 roosterData
 * array from the database and derives the shortest lesson, earliest start and latest end, and
 * ToonRooster turns that array into views. A lesson cell's view id encodes its array slot as
 * day*100 + hour index, which the context menu and the function0 to function4 handlers decode to
 * find the slot again. The shown week is shared with the parent HuisWerkMain through
 * getCurViewDate and setCurViewDate, and onResume reloads it from there.
 */
package alsavia.huiswerk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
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

import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Runs inside a HuisWerkMain parent, whose methods are reached by casting getParent(). It also
 * serves as the touch listener of the week layouts and of every lesson cell, so swipes are
 * detected wherever they start.
 */
public class RoosterWeek extends Activity implements View.OnTouchListener {
    public Context myContext;
    /**
     * Today in the same encoding as VakLokaal.datum (year*10000 + zero-based month*100 + day). It
     * is set in onResume and compared with datum to mark today's header and the running lesson.
     */
    private static int mCurDate = 0;
    /**
     * Clock time as HHMM (1345 for 13:45), set only in onResume, so the running-lesson outline
     * reflects the moment of the last resume.
     */
    private static int mCurTime = 0;
    public static Context MainContext = null;
    /**
     * Numbers of lesson rows and day columns used. The scans and ToonRooster only visit indexes
     * below them, so they must stay within the array bounds of 20 and 7.
     */
    private static int iPrefNumHours = 10;
    private static int iPrefNumDays = 7;
    /**
     * Minutes of the shortest timed lesson on the shown days, or 9999 when there is none. Every
     * cell height is fMinimumCelHeight times duration/iKortsteLes.
     */
    private static int iKortsteLes = 0;
    /**
     * Height in dp of a cell as long as the shortest lesson; it is multiplied by display density
     * when turned into pixels.
     */
    private static float fMinimumCelHeight = (float) 52;
    private static LinearLayout mMain = null;
    private static LinearLayout mWeekData = null;
    private static ScrollView mScrollData = null;
    /**
     * Every non-holiday column starts counting from this HHMM time, which keeps rows aligned
     * across days; it is 9999 when no lesson has a start time.
     */
    private static int iStartVroegsteLes = 0;
    /**
     * Latest HHMM end over the shown slots, 0 when none; holiday columns stretch from
     * iStartVroegsteLes to here.
     */
    private static int iEindeLaatsteLes = 0;
    /**
     * Running end time while one column is laid out; it decides whether a gap filler goes above
     * the next lesson.
     */
    private static int iLastLessonEndTime = 0;

    private ImageButton lblVooruit;
    private ImageButton lblAchteruit;
    private Button roosterDatum;

    /**
     * Indexed [day][hour - 1]. FillRooster overwrites every slot with a fresh VakLokaal, so slots
     * are null only before the first fill.
     */
    VakLokaal[][] roosterData;
    private HuiswerkDatabase db;
    private HuiswerkDatabase.RoosterCursorNu nuCursor = null;
    private HuiswerkDatabase.RoosterWijzigingCursorDatum rwCursor = null;
    private HuiswerkDatabase.HuiswerkVakCursor hwvCursor;
    /**
     * After FindFirstDateOfWeek this falls on the first school day of the week, and NextWeek and
     * PreviousWeek keep that by moving whole weeks of 7 days.
     */
    private Calendar firstDayOfWeek;

    /**
     * Raw screen X of the last ACTION_DOWN, kept until the matching ACTION_UP to measure the
     * swipe.
     */
    private float downXValue = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated layout
        // picks it up.
        HwUtl.setPrefTheme(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.roosterweek);
        myContext = this;
        setLocale(myContext);
        // Stored in a static field; the listeners and onResume cast it to HuisWerkMain.
        MainContext = this.getParent();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        iPrefNumHours = prefs.getInt("HW_PREF_NUMHOURS", 10);
        // Defaults are 10 hours and 5 days. onResume reads the same keys again, so preference
        // changes made elsewhere show up after returning.
        iPrefNumDays = prefs.getInt("HW_PREF_NUMDAYS", 5);

        lblVooruit = (ImageButton) findViewById(R.id.lblVooruit);
        lblAchteruit = (ImageButton) findViewById(R.id.lblAchteruit);
        roosterDatum = (Button) findViewById(R.id.roosterdatum);

        mMain = (LinearLayout) findViewById(R.id.roostermain);
        mWeekData = (LinearLayout) findViewById(R.id.week);
        // Both the inner layout and its ScrollView get this listener, so a swipe is seen whichever
        // of them receives the touch.
        mWeekData.setOnTouchListener(this);
        mScrollData = (ScrollView) findViewById(R.id.scrollweek);
        mScrollData.setOnTouchListener(this);

        lblVooruit.setOnClickListener(lblVooruitOnClick);
        lblAchteruit.setOnClickListener(lblAchteruitOnClick);
        roosterDatum.setOnClickListener(roosterDatumOnClick);

        db = new HuiswerkDatabase(this);

        int[] dimensions = {7, 20};
        // Same shape as new VakLokaal[7][20]; all slots are null until FillRooster runs from
        // onResume.
        roosterData = (VakLokaal[][]) Array.newInstance(VakLokaal.class, dimensions);

        // find first date of the current week
        firstDayOfWeek = Calendar.getInstance();
        // onResume replaces firstDayOfWeek with the parent's date and aligns it again, so this
        // value only holds until then.
        FindFirstDateOfWeek();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the preferred language whenever a configuration change is delivered.
        setLocale(myContext);
    }

    /**
     * An empty HW_PREF_LANGUAGE keeps the system locale. Otherwise both the JVM default locale,
     * used by String.format, and the resource configuration, used by getString, are switched.
     */
    private void setLocale(Context ctxt) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        String strLocale = prefs.getString("HW_PREF_LANGUAGE", "");

        Configuration config = ctxt.getResources().getConfiguration();

        if (strLocale.length() > 0) {
            Locale locale = new Locale(strLocale);
            Locale.setDefault(locale);
            config.locale = locale;
            ctxt.getResources().updateConfiguration(config, ctxt.getResources().getDisplayMetrics());
        }
    }

    /**
     * These are passed as the order argument of menu.add and read back with getOrder, because the
     * item id is already taken by the cell's position.
     */
    static final int HW_ADD_ITEM = 0;
    static final int HW_CANCEL_ITEM = 1;
    static final int HW_REGISTER_ONCE_ITEM = 2;
    static final int PHONE_ITEM = 3;
    static final int EMAIL_ITEM = 4;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The id was set in MaakUurView as day*100 + hour index. For example, 305 gives day 3 and
        // index 5, which is the sixth lesson hour.
        int position = v.getId();

        int idag = position / 100;
        int iuur = position - idag * 100;
        VakLokaal item = roosterData[idag][iuur];

        if (item != null) {
            if (!item.uitval) {
                String strDialogTitle = HwUtl.GetShortWeekDay(this, item.dow);
                String strUur = HwUtl.formatLesuurString(item.uur, false);
                // The header shows the short weekday, day/month (month is one-based here), the
                // hour label and the begin~end times.
                strDialogTitle += String.format(" %d/%d  [%s] %s~%s\n", item.dag, item.month, strUur, HwUtl.Time2String(item.begin), HwUtl.Time2String(item.einde));
                strDialogTitle += item.vaklang + " (" + item.leraar + ")";
                menu.setHeaderTitle(strDialogTitle);
                menu.add(0, position, HW_ADD_ITEM, getString(R.string.huiswerkwijzigen));
                menu.add(0, position, HW_CANCEL_ITEM, getString(R.string.lesuitval));
                menu.add(0, position, HW_REGISTER_ONCE_ITEM, getString(R.string.roostereenmaligwijzigen));
                // Phone and mail entries appear only when the slot has contact data, taken from
                // its own row or from the subject defaults filled in FillRooster.
                if (item.telefoon.length() > 0) {
                    menu.add(0, position, PHONE_ITEM, getString(R.string.contextdial) + item.telefoon);
                }
                if (item.email.length() > 0) {
                    menu.add(0, position, EMAIL_ITEM, getString(R.string.contextmail) + item.email);
                }
            } else {
                String strDialogTitle = HwUtl.GetShortWeekDay(this, item.dow);
                String strUur = HwUtl.formatLesuurString(item.uur, false);
                strDialogTitle += String.format(" %d/%d  [%s] %s~%s\n", item.dag, item.month, strUur, HwUtl.Time2String(item.begin), HwUtl.Time2String(item.einde));
                strDialogTitle += getString(R.string.uitval);
                menu.setHeaderTitle(strDialogTitle);
                menu.add(0, position, HW_CANCEL_ITEM, getString(R.string.geenlesuitval));
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The order chooses the action and the item id carries the cell position to the handler.
        int iOrder = item.getOrder();

        switch (iOrder) {
            case HW_ADD_ITEM:
                function0(item.getItemId());
                break;
            case HW_CANCEL_ITEM:
                function1(item.getItemId());
                break;
            case HW_REGISTER_ONCE_ITEM:
                function2(item.getItemId());
                break;
            case PHONE_ITEM:
                function3(item.getItemId());
                break;
            case EMAIL_ITEM:
                function4(item.getItemId());
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Toggles uitval for a slot. Marking writes a date-specific row whose first argument is -99,
     * which FillRooster reads back through getColDag() == -99. An existing row for the same hour
     * and date is edited rather than adding a second one. Undoing deletes that row, so on refill
     * the slot falls back to the regular timetable.
     */
    public void function1(int position) {
        int idag = position / 100;
        int iuur = position - idag * 100;
        VakLokaal item = roosterData[idag][iuur];

        if (!item.uitval) {
            HuiswerkDatabase.RoosterCursor roosterWijzCursor = db.getRoosterWijziging(item.uur, item.datum);
            if (roosterWijzCursor.getCount() > 0) {
                // Update item
                db.editRooster(roosterWijzCursor.getColRoosterId(), -99L, item.uur, item.begin, item.einde, item.vakid, item.lok, item.datum, item.leraar, item.email, item.telefoon);
            } else {
                db.addRooster(-99L, item.uur, item.begin, item.einde, item.vakid, item.lok, item.datum, item.leraar, item.email, item.telefoon);
            }
            roosterWijzCursor.close();
        } else {
            HuiswerkDatabase.RoosterCursor roosterWijzCursor = db.getRoosterWijziging(item.uur, item.datum);
            if (roosterWijzCursor.getCount() > 0) {
                db.deleteRoosterWijziging(roosterWijzCursor.getColRoosterId());
            }
            roosterWijzCursor.close();
        }

        // The array is refilled before redrawing because ToonRooster only reads roosterData.
        // Widgets and silent alarms are refreshed through the parent so they see the new row.
        FillRooster();
        ToonRooster();
        HuisWerkMain.UpdateWidgets(myContext);
        HuisWerkMain.UpdateSilentAlarms(myContext);
    }

    /**
     * Acts only on real lessons. A non-zero hwid, which is the first open huiswerk row found in
     * FillRooster, is passed as _id so that row is edited. Otherwise _vakid and _datum are passed
     * so the editor can start a new entry for this subject and date.
     */
    public void function0(int position) {
        int idag = position / 100;
        int iuur = position - idag * 100;
        VakLokaal item = roosterData[idag][iuur];

        if (item.les) {
            Intent i = new Intent(this, EditHuiswerk.class);
            Bundle b = new Bundle();
            if (item.hwid != 0) {
                b.putInt("_id", item.hwid);
                i.putExtras(b);
            } else {
                b.putInt("_vakid", item.vakid);
                b.putInt("_datum", item.datum);
                i.putExtras(b);
            }
            startActivity(i);
        }
    }

    /**
     * A slot already filled from a date-specific row is opened by its temproosterid. A regular
     * slot passes its date and hour, so the editor can create a row for exactly that slot.
     */
    public void function2(int position) {
        int idag = position / 100;
        int iuur = position - idag * 100;
        VakLokaal item = roosterData[idag][iuur];

        if (item.tmp) {
            Intent i = new Intent(this, EditRoosterWijzigingen.class);
            Bundle b = new Bundle();
            b.putInt("_id", item.temproosterid);
            i.putExtras(b);
            startActivity(i);
        } else {
            Intent i = new Intent(this, EditRoosterWijzigingen.class);
            Bundle b = new Bundle();
            b.putInt("_datum", item.datum);
            b.putInt("_uur", item.uur);
            i.putExtras(b);
            startActivity(i);
        }
    }

    public void function3(int position) {
        int idag = position / 100;
        int iuur = position - idag * 100;
        VakLokaal item = roosterData[idag][iuur];
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        Intent CallIntent = new Intent(Intent.ACTION_DIAL);
        CallIntent.setData(Uri.parse("tel:" + item.telefoon));
        startActivity(CallIntent);
    }

    /**
     * Builds a plain-text mail to the slot's address with a subject of date, hour label, subject
     * name and room, then lets the user pick a mail app.
     */
    public void function4(int position) {
        int idag = position / 100;
        int iuur = position - idag * 100;
        VakLokaal item = roosterData[idag][iuur];

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        Integer iYear = item.datum / 10000;
        // The month part of datum is zero-based, which matches the zero-based month of the Date
        // constructor, while the year is given minus 1900 as that constructor expects. For
        // example, Y*10000 + 2*100 + 9 gives month index 2 and day 9.
        Integer iMonth = (item.datum % 10000) / 100;
        Integer iDay = item.datum % 100;
        Date dtDatum = new Date(iYear - 1900, iMonth, iDay);

        String strDatum = HwUtl.formatDate("EEEE dd MMMM", dtDatum);
        String strUur = HwUtl.formatLesuurString(item.uur, false);

        String strSubject = strDatum + "  " + this.getString(R.string.lesuur) + ": " + strUur + "  " + item.vaklang + "  " + this.getString(R.string.lokaal) + ": " + item.lok;
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, strSubject);

        String[] recipients = new String[1];
        recipients[0] = item.email;
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);

        startActivity(Intent.createChooser(emailIntent, "Send Email"));
    }

    /**
     * A plain click opens the same context menu as a long press; MaakUurView registers each cell
     * for it.
     */
    private final View.OnClickListener lessonOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            v.showContextMenu();
        }
    };

    /**
     * Jumps back to the week containing today. The parent receives today's date, then
     * FindFirstDateOfWeek moves firstDayOfWeek to the first school day before refilling and
     * redrawing.
     */
    private final View.OnClickListener roosterDatumOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            // Find first date of the current week
            RoosterWeek.this.firstDayOfWeek = Calendar.getInstance();

            ((HuisWerkMain) RoosterWeek.MainContext).setCurViewDate(RoosterWeek.this.firstDayOfWeek);
            FindFirstDateOfWeek();
            FillRooster();
            ToonRooster();
            Animation animation = AnimationUtils.loadAnimation(MainContext, R.anim.top_to_bottom);
            mWeekData.startAnimation(animation);
        }
    };

    private final View.OnClickListener lblVooruitOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            NextWeek();
        }
    };

    private final View.OnClickListener lblAchteruitOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            PreviousWeek();
        }
    };

    /**
     * Moves firstDayOfWeek to the nearest first school day, compared on the Calendar.DAY_OF_WEEK
     * scale (Sunday 1 to Saturday 7). It goes forward at most 2 days and back at most 4, so
     * late-week days jump ahead to the coming week.
     */
    private void FindFirstDateOfWeek() {
        // Vind eerste dag van de week
        int iFirstSchoolDayOfWeek = db.FindFirstSchoolDayOfWeek(this.getApplicationContext());

        Calendar calRoosterDag = (Calendar) firstDayOfWeek.clone();
        int iDay = firstDayOfWeek.get(Calendar.DAY_OF_WEEK);
        // For example, with a first school day of 2, Sunday (1) differs by 1 and moves forward 1
        // day. With a first school day of 6 and today 2, the difference of 4 is over 2, so it
        // moves 4 - 7 = -3 days back to the previous week's day 6.
        if (iFirstSchoolDayOfWeek > iDay) {
            if (iFirstSchoolDayOfWeek - iDay <= 2) {
                calRoosterDag.add(Calendar.DATE, iFirstSchoolDayOfWeek - iDay);
            } else {
                calRoosterDag.add(Calendar.DATE, (iFirstSchoolDayOfWeek - iDay) - 7);
            }
        }
        // For example, with a first school day of 2, Wednesday (4) differs by 2 and moves back 2
        // days. Saturday (7) differs by 5, which is over 4, so it moves forward 7 - 5 = 2 days to
        // the next week's day 2.
        if (iFirstSchoolDayOfWeek < iDay) {
            if (iDay - iFirstSchoolDayOfWeek > 4) {
                calRoosterDag.add(Calendar.DATE, 7 - (iDay - iFirstSchoolDayOfWeek));
            } else {
                calRoosterDag.add(Calendar.DATE, iFirstSchoolDayOfWeek - iDay);
            }
        }
        // The field now refers to a new Calendar rather than the one it held before.
        firstDayOfWeek = (Calendar) calRoosterDag.clone();
    }

    /**
     * Rebuilds every slot for the seven days from firstDayOfWeek onward. It sets the title, resets
     * each slot, then overlays regular lessons, date-specific rows and subject defaults in that
     * order. It finishes with the three scans that ToonRooster relies on.
     */
    private void FillRooster() {
        Date dtDatum = new Date(firstDayOfWeek.get(Calendar.YEAR) - 1900, firstDayOfWeek.get(Calendar.MONTH), firstDayOfWeek.get(Calendar.DAY_OF_MONTH));
        int iWeekNr = firstDayOfWeek.get(Calendar.WEEK_OF_YEAR);
        // The title is the week number plus the month name of the week's first day.
        String strTitle = getString(R.string.week) + String.format(" %d", iWeekNr) + HwUtl.formatDate(" (MMMM)", dtDatum);

        Calendar calRoosterDag = (Calendar) firstDayOfWeek.clone();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        int iPrefTimetableType = prefs.getInt("HW_PREF_TIMETABLETYPE", 0);
        // For these timetable types, the template week number from GetWeekNr is shown one-based (0
        // becomes "#1"); a negative number adds nothing.
        if ((iPrefTimetableType == 1) || (iPrefTimetableType == 3) || (iPrefTimetableType == 4)
                || (iPrefTimetableType == 5)) {
            int iTemplateWeekNr = db.GetWeekNr(this.getApplicationContext(), calRoosterDag);
            if (iTemplateWeekNr >= 0) {
                strTitle += String.format(" #%d", iTemplateWeekNr + 1);
            }
        }
        roosterDatum.setText(strTitle);

        for (int iDag = 0; iDag < 7; iDag++) {
            int idayofweek = calRoosterDag.get(Calendar.DAY_OF_WEEK);
            int idayofmonth = calRoosterDag.get(Calendar.DAY_OF_MONTH);
            // imonth is one-based for display, while iDatum below uses the zero-based MONTH so it
            // matches mCurDate and the decoding in function4.
            int imonth = calRoosterDag.get(Calendar.MONTH) + 1;

            // For example, year Y, month index 2 and day 9 give Y*10000 + 209.
            Integer iDatum = calRoosterDag.get(Calendar.YEAR) * 10000 + calRoosterDag.get(Calendar.MONTH) * 100 + calRoosterDag.get(Calendar.DAY_OF_MONTH);
            boolean bVakantie = VakantieDagen.IsVakantieDag(calRoosterDag);
            String strVakantie = VakantieDagen.GetVakantieNaam(calRoosterDag);
            int iuur;
            // Eerst alles leegmaken!
            for (iuur = 0; iuur < 20; iuur++) {
                // Defaults are: no lesson, klaar true, hwid 0, dark grey, empty texts and uur =
                // index + 1. Only the holiday flag, holiday name and date fields carry real
                // values.
                roosterData[iDag][iuur] = new VakLokaal(false, false, bVakantie, strVakantie, imonth, idayofmonth, idayofweek, iuur + 1, 0, 0, "", "", "", 0, iDatum,
                        0, true, false, 0, Color.DKGRAY, "", "", "", false);
            }

            // Holiday days skip every database lookup, so their slots keep only the holiday flag
            // and name for ToonRooster.
            if (!bVakantie) {
                // Dan eerst het reguliere rooster...
                nuCursor = db.getRoosterNu(db.GetRoosterDagLong(this.getApplicationContext(), calRoosterDag));
                // The cursor is read from its current row without moveToFirst. Each hour number
                // must be 1 to 20 because it is stored at index uur - 1.
                while (!nuCursor.isAfterLast()) {
                    int iUur = nuCursor.getColUur();
                    roosterData[iDag][iUur - 1].les = true;
                    roosterData[iDag][iUur - 1].kleur = Color.WHITE;
                    roosterData[iDag][iUur - 1].uur = iUur;
                    roosterData[iDag][iUur - 1].tmp = false;
                    roosterData[iDag][iUur - 1].begin = nuCursor.getColBegin();
                    roosterData[iDag][iUur - 1].einde = nuCursor.getColEinde();
                    roosterData[iDag][iUur - 1].vakkort = nuCursor.getColVakKort();
                    roosterData[iDag][iUur - 1].vaklang = nuCursor.getColVakNaam();
                    roosterData[iDag][iUur - 1].vakid = (int) nuCursor.getColVakId();
                    roosterData[iDag][iUur - 1].lok = nuCursor.getColLokaal();
                    roosterData[iDag][iUur - 1].leraar = nuCursor.getColLeraar();
                    roosterData[iDag][iUur - 1].telefoon = nuCursor.getColPhone();
                    roosterData[iDag][iUur - 1].email = nuCursor.getColEmail();
                    // Any huiswerk row with klaar not 1 clears klaar, and the first such row
                    // supplies hwid. Any row with toets 1 sets toets, whether it is done or not.
                    hwvCursor = db.getHuiswerkVak(iDatum, nuCursor.getColVakId());
                    if (hwvCursor.getCount() > 0) {
                        while (!hwvCursor.isAfterLast()) {
                            if (hwvCursor.getColKlaar() != 1) {
                                if (roosterData[iDag][iUur - 1].hwid == 0) {
                                    roosterData[iDag][iUur - 1].hwid = (int) hwvCursor.getColHuiswerkId();
                                }
                                roosterData[iDag][iUur - 1].klaar = false;
                            }
                            if (hwvCursor.getColToets() == 1) {
                                roosterData[iDag][iUur - 1].toets = true;
                            }
                            hwvCursor.moveToNext();
                        }
                    }
                    hwvCursor.close();
                    nuCursor.moveToNext();
                }
                nuCursor.close();

                // Dan RoosterWijzigingen...
                rwCursor = db.getRoosterWijzigingDatum(iDatum);
                while (!rwCursor.isAfterLast()) {
                    int iUur = rwCursor.getColUur();
                    // A date-specific row overwrites the regular slot for the same hour. klaar,
                    // toets and hwid are reset and then recomputed for its subject.
                    roosterData[iDag][iUur - 1].les = true;
                    roosterData[iDag][iUur - 1].kleur = Color.LTGRAY;
                    roosterData[iDag][iUur - 1].uur = iUur;
                    roosterData[iDag][iUur - 1].tmp = true;
                    roosterData[iDag][iUur - 1].begin = rwCursor.getColBegin();
                    roosterData[iDag][iUur - 1].einde = rwCursor.getColEinde();
                    roosterData[iDag][iUur - 1].temproosterid = (int) rwCursor.getColRoosterId();
                    roosterData[iDag][iUur - 1].vakid = (int) rwCursor.getColVakId();
                    roosterData[iDag][iUur - 1].klaar = true;
                    roosterData[iDag][iUur - 1].toets = false;
                    roosterData[iDag][iUur - 1].hwid = 0;
                    roosterData[iDag][iUur - 1].vakkort = rwCursor.getColVakKort();
                    roosterData[iDag][iUur - 1].vaklang = rwCursor.getColVakNaam();
                    // The room is replaced only when the row gives one, so an empty room keeps the
                    // regular slot's room.
                    if (rwCursor.getColLokaal().length() > 0) {
                        roosterData[iDag][iUur - 1].lok = rwCursor.getColLokaal();
                    }
                    roosterData[iDag][iUur - 1].leraar = rwCursor.getColLeraar();
                    roosterData[iDag][iUur - 1].telefoon = rwCursor.getColPhone();
                    roosterData[iDag][iUur - 1].email = rwCursor.getColEmail();
                    // Uitval?
                    if (rwCursor.getColDag() == -99) {
                        roosterData[iDag][iUur - 1].uitval = true;
                    }
                    hwvCursor = db.getHuiswerkVak(iDatum, rwCursor.getColVakId());
                    if (hwvCursor.getCount() > 0) {
                        while (!hwvCursor.isAfterLast()) {
                            if (hwvCursor.getColKlaar() != 1) {
                                if (roosterData[iDag][iUur - 1].hwid == 0) {
                                    roosterData[iDag][iUur - 1].hwid = (int) hwvCursor.getColHuiswerkId();
                                }
                                roosterData[iDag][iUur - 1].klaar = false;
                            }
                            if (hwvCursor.getColToets() == 1) {
                                roosterData[iDag][iUur - 1].toets = true;
                            }
                            hwvCursor.moveToNext();
                        }
                    }
                    hwvCursor.close();
                    rwCursor.moveToNext();
                }
                rwCursor.close();

                // The subject colour replaces the white or light grey set above, which therefore
                // remains only when no subject info is found. Teacher, phone and mail come from
                // the subject only when the slot's own value is empty.
                for (iuur = 0; iuur < 20; iuur++) {
                    if (roosterData[iDag][iuur].vakid > 0) {
                        HuiswerkDatabase.VakInfoCursor viC = db.getVakInfo(roosterData[iDag][iuur].vakid);
                        if (viC.getCount() > 0) {
                            roosterData[iDag][iuur].kleur = viC.getColKleur();
                            if (roosterData[iDag][iuur].leraar.length() == 0) {
                                roosterData[iDag][iuur].leraar = viC.getColLeraar();
                            }
                            if (roosterData[iDag][iuur].telefoon.length() == 0) {
                                roosterData[iDag][iuur].telefoon = viC.getColTelefoon();
                            }
                            if (roosterData[iDag][iuur].email.length() == 0) {
                                roosterData[iDag][iuur].email = viC.getColEmail();
                            }
                        }
                        viC.close();
                    }
                }
            }
            // Moves to the next calendar day, so index iDag follows consecutive dates.
            calRoosterDag.add(Calendar.DATE, 1);
        }
        // All three read the filled array and must run before ToonRooster, which uses their
        // results for heights and alignment.
        ZoekKortsteLes();
        ZoekEersteLes();
        ZoekLaatsteLes();
    }

    /**
     * Start and end times are HHMM, converted to minutes since midnight. For example, 830 and 915
     * become 510 and 555, a duration of 45. Slots with a zero time or an end not after the start
     * are ignored.
     */
    private void ZoekKortsteLes() {
        iKortsteLes = 9999;

        int iBegin;
        int iEinde;
        int iDuur;

        for (int iDag = 0; iDag < iPrefNumDays; iDag++) {
            for (int iUur = 0; iUur < iPrefNumHours; iUur++) {
                if ((roosterData[iDag][iUur].les) && (roosterData[iDag][iUur].begin != 0) && (roosterData[iDag][iUur].einde != 0)
                        && (roosterData[iDag][iUur].begin < roosterData[iDag][iUur].einde)) {
                    iBegin = (roosterData[iDag][iUur].begin / 100) * 60 + (roosterData[iDag][iUur].begin % 100);
                    iEinde = (roosterData[iDag][iUur].einde / 100) * 60 + (roosterData[iDag][iUur].einde % 100);
                    iDuur = iEinde - iBegin;
                    if (iDuur < iKortsteLes) {
                        iKortsteLes = iDuur;
                    }
                }
            }
        }
    }

    /**
     * HHMM integers compare in time order. For each day, the first slot in hour order that has a
     * non-zero start below the running minimum is taken, then the scan moves to the next day.
     */
    private void ZoekEersteLes() {
        iStartVroegsteLes = 9999; // time that the first lesson of a week starts!

        for (int iDag = 0; iDag < iPrefNumDays; iDag++) {
            for (int iUur = 0; iUur < iPrefNumHours; iUur++) {
                if ((roosterData[iDag][iUur].les) && (roosterData[iDag][iUur].begin < iStartVroegsteLes) && (roosterData[iDag][iUur].begin != 0)) {
                    iStartVroegsteLes = roosterData[iDag][iUur].begin;
                    break;
                }
            }
        }
    }

    /**
     * Takes the maximum non-zero end over every shown slot.
     */
    private void ZoekLaatsteLes() {
        iEindeLaatsteLes = 0; // time that this week ends...

        for (int iDag = 0; iDag < iPrefNumDays; iDag++) {
            for (int iUur = 0; iUur < iPrefNumHours; iUur++) {
                if ((roosterData[iDag][iUur].les) && (roosterData[iDag][iUur].einde > iEindeLaatsteLes) && (roosterData[iDag][iUur].einde != 0)) {
                    iEindeLaatsteLes = roosterData[iDag][iUur].einde;
                }
            }
        }
    }

    private void ToonRooster() {
        for (int iDag = 0; iDag < 7; iDag++) {
            int id_coldag = 0;
            int id_kopdag = 0;
            // Maps the day index to the header and column view ids of the layout.
            switch (iDag) {
                case 0:
                    id_kopdag = R.id.kopdag1;
                    id_coldag = R.id.coldag1;
                    break;
                case 1:
                    id_kopdag = R.id.kopdag2;
                    id_coldag = R.id.coldag2;
                    break;
                case 2:
                    id_kopdag = R.id.kopdag3;
                    id_coldag = R.id.coldag3;
                    break;
                case 3:
                    id_kopdag = R.id.kopdag4;
                    id_coldag = R.id.coldag4;
                    break;
                case 4:
                    id_kopdag = R.id.kopdag5;
                    id_coldag = R.id.coldag5;
                    break;
                case 5:
                    id_kopdag = R.id.kopdag6;
                    id_coldag = R.id.coldag6;
                    break;
                case 6:
                    id_kopdag = R.id.kopdag7;
                    id_coldag = R.id.coldag7;
                    break;
            }

            LinearLayout llKop = (LinearLayout) findViewById(id_kopdag);
            LinearLayout llCol = (LinearLayout) findViewById(id_coldag);
            // Both containers are emptied first because this runs on every refresh.
            llKop.removeAllViews();
            llCol.removeAllViews();

            // Columns from iPrefNumDays onward are set to GONE so they take no width.
            if (iDag < iPrefNumDays) {
                llKop.setVisibility(View.VISIBLE);
                llCol.setVisibility(View.VISIBLE);
                llKop.addView(MaakKopView(iDag));

                // Counting starts at the week's earliest start, so a day whose first lesson is
                // later gets a filler on top and rows line up across columns.
                iLastLessonEndTime = iStartVroegsteLes;

                if (roosterData[iDag][0].vakantie) {
                    // A holiday day gets one cell spanning the week's earliest start to its latest
                    // end.
                    View rlv = MaakVakantieView(iStartVroegsteLes, iEindeLaatsteLes, (roosterData[iDag][0].vakantieNaam));
                    llCol.addView(rlv);
                } else {
                    for (int iUur = 0; iUur < iPrefNumHours; iUur++) {
                        if (roosterData[iDag][iUur].les) {
                            // Eventuele lege ruimte vullen...
                            if ((iLastLessonEndTime > 0) && (roosterData[iDag][iUur].begin > iLastLessonEndTime)) {
                                View rlv = MaakLegeView(iLastLessonEndTime, roosterData[iDag][iUur].begin);
                                llCol.addView(rlv);
                            }
                            View rl = MaakUurView(iDag, iUur);
                            llCol.addView(rl);
                            // When the lesson does not end later, as with einde 0 or an overlap,
                            // the running end advances by the shortest lesson, since MaakUurView
                            // draws such a cell at least that tall.
                            if (roosterData[iDag][iUur].einde > iLastLessonEndTime) {
                                iLastLessonEndTime = roosterData[iDag][iUur].einde;
                            } else {
                                int iLastMin = (iLastLessonEndTime / 100) * 60 + (iLastLessonEndTime % 100) + iKortsteLes;
                                // For example, 1050 plus 45 minutes is 650 + 45 = 695 minutes,
                                // which gives 11*100 + 35 = 1135.
                                iLastLessonEndTime = (iLastMin / 60) * 100 + (iLastMin % 60);
                            }
                        }
                    }
                }
            } else {
                llKop.setVisibility(View.GONE);
                llCol.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sizes an empty cell for the gap from iBeginTime to iEndTime. For example, a 15-minute gap
     * with a 45-minute shortest lesson is 52/3 ≈ 17.3 dp, which at density 2 rounds to 35 px.
     * setMinimumHeight lets the cell still grow with its content.
     */
    private View MaakLegeView(int iBeginTime, int iEndTime) {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.roosterweekcelleeg, null);

        RelativeLayout rlcel = (RelativeLayout) v.findViewById(R.id.rlcel);

        if (rlcel != null) {
            int iBegin = (iBeginTime / 100) * 60 + (iBeginTime % 100);
            int iEinde = (iEndTime / 100) * 60 + (iEndTime % 100);
            float fDuur = iEinde - iBegin;
            final float scale = getResources().getDisplayMetrics().density;

            rlcel.setMinimumHeight((int) ((fDuur / (float) iKortsteLes) * fMinimumCelHeight * scale + 0.5f));
        }
        return v;
    }

    /**
     * Builds the holiday cell, sized for the span between the two HHMM times in the same way as
     * MaakLegeView but set through layout params.
     */
    private View MaakVakantieView(int iBeginTime, int iEndTime, String strVakantieNaam) {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.roosterweekcelvakantie, null);

        LinearLayout llcel = (LinearLayout) v.findViewById(R.id.rlcel);

        if (llcel != null) {
            int iBegin = (iBeginTime / 100) * 60 + (iBeginTime % 100);
            int iEinde = (iEndTime / 100) * 60 + (iEndTime % 100);
            float fDuur = iEinde - iBegin;
            final float scale = getResources().getDisplayMetrics().density;

            int iHeight = (int) ((fDuur / (float) iKortsteLes) * fMinimumCelHeight * scale + 0.5f);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, /* width */
                    iHeight /* height */);
            // A week with no timed lesson (all holiday) gives no height, and the layout's own is kept.
            if (iHeight > 0) {
                llcel.setLayoutParams(lp);
            }

            // one character per line, so the holiday name reads vertically
            for (int i = 0; i < strVakantieNaam.length(); i++) {
                TextView textView = new TextView(myContext);
                textView.setText(strVakantieNaam.substring(i, i + 1));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                textView.setLayoutParams(lparams);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                llcel.addView(textView);
            }
        }
        return v;
    }

    /**
     * Builds one lesson cell. It sets the colour, outline, height, the id used by the context
     * menu, the labels, the status icon and, for a toets, a blink.
     */
    private View MaakUurView(int iDag, int iUur) {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.roosterweekcel, null);
        VakLokaal item = roosterData[iDag][iUur];

        RelativeLayout rlcel = (RelativeLayout) v.findViewById(R.id.rlcel);
        ImageView ivImagetop = (ImageView) v.findViewById(R.id.imagetop);
        TextView tvVak = (TextView) v.findViewById(R.id.vak);
        TextView tvLokaal = (TextView) v.findViewById(R.id.lokaal);
        TextView tvBegin = (TextView) v.findViewById(R.id.begin);
        TextView tvEinde = (TextView) v.findViewById(R.id.einde);

        if (rlcel != null) {
            getResources();

            // A top-to-bottom gradient from the subject colour to the end colour HwUtl derives
            // from it.
            int[] iColors = {item.kleur, HwUtl.getGradientEndColor(item.kleur)};
            GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, iColors);

            if (item.uitval) {
                // setColor replaces the gradient with solid white for a slot marked uitval.
                shape.setColor(Color.WHITE);
            }
            // Als het huidige datum en tijd zijn, laat dan een bockellijn maken!
            if ((mCurDate == item.datum) && (mCurTime >= item.begin) && (mCurTime < item.einde)) {
                shape.setStroke(5, Color.RED);
            }
            rlcel.setBackgroundDrawable(shape);

            int iBegin = (item.begin / 100) * 60 + (item.begin % 100);
            int iEinde = (item.einde / 100) * 60 + (item.einde % 100);

            float fDuur = iEinde - iBegin;
            // Short, zero or inverted durations are raised to the shortest lesson, so every cell
            // is at least one base height. For example, a 90-minute lesson with a 45-minute
            // shortest gives 2 × 52 = 104 dp.
            if (fDuur < iKortsteLes) {
                fDuur = iKortsteLes;
            }
            final float scale = getResources().getDisplayMetrics().density;

            int iHeight = (int) ((fDuur / (float) iKortsteLes) * fMinimumCelHeight * scale + 0.5f);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, /* width */
                    iHeight /* height */);

            rlcel.setLayoutParams(lp);
            rlcel.setOnClickListener(lessonOnClick);

            // The same day*100 + hour encoding is decoded in onCreateContextMenu and the function
            // handlers. Registering enables the long-press menu, and the touch listener keeps
            // swipes working on top of cells.
            rlcel.setId((iDag * 100) + iUur);
            registerForContextMenu(rlcel);
            rlcel.setOnTouchListener(this);
        }

        if (tvVak != null && tvLokaal != null && ivImagetop != null) {
            // Black text is used on the white background of an uitval slot; otherwise HwUtl picks
            // a text colour for the subject colour.
            int iTxtColor = Color.BLACK;
            if (!item.uitval) {
                iTxtColor = HwUtl.getTextColor(item.kleur);
            }
            tvVak.setTextColor(iTxtColor);
            tvLokaal.setTextColor(iTxtColor);
            tvBegin.setTextColor(iTxtColor);
            tvEinde.setTextColor(iTxtColor);

            // A date-specific slot shows the uitval text or "*" plus the short name, and a regular
            // slot shows the short name alone.
            if (item.tmp) {
                if (item.uitval) {
                    tvVak.setText(getString(R.string.uitval));
                } else {
                    tvVak.setText("*" + item.vakkort);
                }
            } else {
                tvVak.setText(item.vakkort);
            }
            if (item.uitval) {
                tvLokaal.setText(":-)");
            } else {
                tvLokaal.setText(item.lok);
            }

            if (item.les) {
                if (tvBegin != null) {
                    tvBegin.setText(HwUtl.Time2String(item.begin));
                }
                if (tvEinde != null) {
                    tvEinde.setText(HwUtl.Time2String(item.einde));
                }
                // There are four icon states: toets with open huiswerk, toets only, open huiswerk
                // only, and no icon.
                if (item.toets) {
                    if (!item.klaar) {
                        ivImagetop.setBackgroundResource(R.drawable.grid_huiswerk_toets);
                    } else {
                        ivImagetop.setBackgroundResource(R.drawable.grid_toets);
                    }
                } else {
                    if (!item.klaar) {
                        ivImagetop.setBackgroundResource(R.drawable.grid_huiswerk);
                    } else {
                        ivImagetop.setBackgroundResource(0);
                    }
                }
                if (item.toets) {
                    // The fade takes 100 ms and runs 9 passes (1 plus 8 repeats) alternating
                    // direction, about 0.9 s in total.
                    AlphaAnimation blinkanimation = new AlphaAnimation(0.0f, 1.0f);

                    blinkanimation.setDuration(100); // duration - 100 ms
                    blinkanimation.setInterpolator(new LinearInterpolator());
                    blinkanimation.setRepeatCount(8); // Repeat animation 8 times
                    blinkanimation.setRepeatMode(Animation.REVERSE);

                    rlcel.setAnimation(blinkanimation);
                }
            } else {
                ivImagetop.setBackgroundResource(0);
                if (tvBegin != null) {
                    tvBegin.setText("");
                }
                if (tvEinde != null) {
                    tvEinde.setText("");
                }
            }
        }
        return v;
    }

    /**
     * Uses slot 0 because every slot of a day carries the same date fields. Today's header is
     * drawn in red.
     */
    private View MaakKopView(int iDag) {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.roosterweekkop, null);

        TextView tvDag = (TextView) v.findViewById(R.id.dag);

        if (tvDag != null) {
            String strDag = HwUtl.GetShortWeekDay(this, roosterData[iDag][0].dow) + String.format("-%d", roosterData[iDag][0].dag);
            tvDag.setText(strDag);
            if (mCurDate == roosterData[iDag][0].datum) {
                tvDag.setTextColor(Color.RED);
            }
        }
        return v;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        ((HuisWerkMain) this.getParent()).ShowMainMenu();

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        // find current date and time
        Calendar cal = Calendar.getInstance();
        mCurDate = cal.get(Calendar.YEAR) * 10000 + cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DAY_OF_MONTH);
        mCurTime = cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        iPrefNumHours = prefs.getInt("HW_PREF_NUMHOURS", 10);
        iPrefNumDays = prefs.getInt("HW_PREF_NUMDAYS", 5);

        ((HuisWerkMain) MainContext).setHuisWerkCount(db.getHuiswerkCountNietAf());
        ((HuisWerkMain) MainContext).setToetsCount(db.getToetsCountNietAf());

        firstDayOfWeek = (Calendar) ((HuisWerkMain) MainContext).getCurViewDate().clone();
        FindFirstDateOfWeek();
        FillRooster();
        ToonRooster();

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        db.close();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);
    }

    /**
     * A horizontal move of more than 200 raw pixels between down and up turns the week: rightward
     * goes back a week and leftward goes forward. It returns true only when a week was turned, so
     * ordinary taps and long presses still reach the cell.
     */
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downXValue = event.getRawX();
                break;
            }
            case MotionEvent.ACTION_UP: {
                float currentX = event.getRawX();
                // Plus: left to right
                if (downXValue < currentX) {
                    if (currentX - downXValue > 200) {
                        PreviousWeek();
                        return true;
                    }
                }
                // Min: right to left
                if (downXValue > currentX) {
                    if (downXValue - currentX > 200) {
                        NextWeek();
                        return true;
                    }
                }
                break;
            }
        }
        return false;
    }

    /**
     * firstDayOfWeek is already aligned, so moving 7 days keeps it on the first school day. The
     * parent is told so onResume returns to this week.
     */
    public void NextWeek() {
        firstDayOfWeek.add(Calendar.DATE, 7);
        ((HuisWerkMain) MainContext).setCurViewDate(firstDayOfWeek);
        FillRooster();
        ToonRooster();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
        mWeekData.startAnimation(animation);
    }

    /**
     * Mirror of NextWeek, moving 7 days back with the opposite slide animation.
     */
    public void PreviousWeek() {
        firstDayOfWeek.add(Calendar.DATE, -7);
        ((HuisWerkMain) MainContext).setCurViewDate(firstDayOfWeek);
        FillRooster();
        ToonRooster();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.left_to_right);
        mWeekData.startAnimation(animation);
    }

    /**
     * One hour slot of one day. FillRooster creates it with defaults and overlays database values;
     * ToonRooster, MaakUurView and the menu handlers read it.
     */
    private class VakLokaal {
        public boolean les;
        public boolean tmp;
        public boolean vakantie;
        public String vakantieNaam;
        /**
         * dag is the day of the month, dow is a Calendar.DAY_OF_WEEK value passed to
         * GetShortWeekDay, and month is one-based, unlike the month part of datum.
         */
        public int dag;
        public int dow;
        public int month;
        /**
         * uur is the one-based lesson hour, equal to the slot index + 1. begin and einde are HHMM,
         * and 0 means no time.
         */
        public int uur;
        public int begin;
        public int einde;
        public String vakkort;
        public String vaklang;
        public String lok;
        public int vakid;
        /**
         * datum is year*10000 + zero-based month*100 + day; hwid is the first open huiswerk row,
         * or 0 when none.
         */
        public int datum;
        public int hwid;
        /**
         * klaar stays true unless an open huiswerk row was found; temproosterid is set only when
         * tmp is true.
         */
        public boolean klaar;
        public boolean toets;
        public int temproosterid;
        public int kleur;
        public String leraar;
        public String telefoon;
        public String email;
        public boolean uitval;

        /**
         * The constructor takes month before dag and dow, which is not the field order;
         * FillRooster passes its arguments in this constructor order.
         */
        VakLokaal(boolean les, boolean tmp, boolean vakantie, String vakantieNaam, int month, int dag, int dow, int uur, int begin, int einde, String vakkort,
                  String vaklang, String lok, int vakid, int datum, int hwid, boolean klaar, boolean toets, int temproosterid, int kleur, String leraar, String telefoon,
                  String email, boolean uitval) {
            this.les = les;
            this.tmp = tmp;
            this.vakantie = vakantie;
            this.vakantieNaam = vakantieNaam;
            this.dag = dag;
            this.dow = dow;
            this.month = month;
            this.uur = uur;
            this.begin = begin;
            this.einde = einde;
            this.vakkort = vakkort;
            this.vaklang = vaklang;
            this.lok = lok;
            this.vakid = vakid;
            this.datum = datum;
            this.hwid = hwid;
            this.klaar = klaar;
            this.toets = toets;
            this.temproosterid = temproosterid;
            this.kleur = kleur;
            this.leraar = leraar;
            this.telefoon = telefoon;
            this.email = email;
            this.uitval = uitval;
        }
    }
}
