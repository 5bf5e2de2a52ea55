/*
 * Lists the subjects of one grade set, one row per subject. Each row shows that subject's grades
 * and its weighted average, and a text line shows the overall average. The menu offers add, share
 * and delete-all. onCreate resolves the set id, opens the database helper and binds a subject
 * cursor to VakAdapter; its getView runs one grade query and one colour query for each row. The
 * helper, the cursor, the set id and the animation flag are static, so the adapter, the listeners
 * and the menu actions all read whatever the latest onCreate stored. onResume recomputes the
 * background and the overall average each time the screen comes back.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Date;
import java.util.Locale;

import alsavia.huiswerk.lib.HuiswerkDbHelper.CijferListCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.CijferSetCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.CijferVakCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.VakCursor;
import alsavia.huiswerk.lib.HuiswerkDbHelper.VakInfoNewCursor;

public class CijferList extends AppCompatActivity {

    /**
     * This is true only during the first 1500 ms after onCreate, and only when animations are
     * enabled. getView reads it to decide whether to slide rows in.
     */
    private static boolean showAnimations;
    private final View.OnClickListener rowClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the Integer subject id that getView sets on each row. The long set id is
            // narrowed to int for the extras.
            int vakId = (Integer) v.getTag();

            Intent i = new Intent(CijferList.this, CijferVakList.class);
            Bundle extras = new Bundle();
            extras.putInt("_setid", (int) setId);
            extras.putInt("_vakid", vakId);
            i.putExtras(extras);
            startActivity(i);
        }
    };
    public boolean adsVisible = false;
    /**
     * This stays null until onCreate, so onPause, onResume and onDestroy all check for null before
     * using it.
     */
    private AdView adView = null;
    /**
     * The statics here are shared by every instance of this screen, and each onCreate overwrites
     * them. appContext holds this activity.
     */
    private Context appContext;
    private static HuiswerkDbHelper db;
    private static CijferVakCursor vakCursor;
    private static long setId;
    private RelativeLayout backgroundLayout;
    private TextView averageView;

    /**
     * An empty language preference, which is also the default, leaves the configuration alone.
     * Otherwise both the JVM default locale and the resource configuration are switched, so later
     * getString calls use that language. onConfigurationChanged calls this again so the choice is
     * reapplied after each configuration change.
     */
    private void applyLanguage(Context context) {
        final String fileName = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("HW_PREF_LANGUAGE", "");
        Configuration config = context.getResources().getConfiguration();

        if (fileName.length() > 0) {
            Locale languageLocale = new Locale(fileName);
            Locale.setDefault(languageLocale);
            config.locale = languageLocale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }

    /**
     * Opens EditCijfer with this set id and with 0 for both _id and _vakid. The overall average
     * refreshes in onResume when the user returns.
     */
    public void addCijfer() {
        Intent i = new Intent(this, EditCijfer.class);
        Bundle extras = new Bundle();
        extras.putInt("_id", 0);
        extras.putInt("_setid", (int) setId);
        extras.putInt("_vakid", 0);
        i.putExtras(extras);
        startActivity(i);
    }

    public void confirmDelete() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button acts. The requery refreshes the list and the average
                // after every grade in the set is deleted.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The deletion covers the whole set. The static vakCursor is requeried
                        // right after, so the list rebuilds from the emptied data.
                        db.deleteCijfersForSet(setId);
                        vakCursor.requery();
                        // Uses the same text format as onResume, so both paths show the average
                        // identically.
                        averageView.setText(String.format("( %s:  %s )", getString(R.string.average), HomeWorkUtils.formatGradeRounded(calculateAverage())));
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.getString(R.string.confirm_delete_cijfers)).setPositiveButton(this.getString(R.string.yes), dialogClickListener)
                .setNegativeButton(this.getString(R.string.no), dialogClickListener).show();
    }

    /**
     * Builds two text sections. sb holds one padded summary line per subject with its rounded
     * weighted average; hwsb holds a detail line for each weighted grade. The two are concatenated
     * with the summary first and sent through an ACTION_SEND chooser.
     */
    public void shareReport() {
        StringBuilder sb = new StringBuilder();
        StringBuilder hwsb = new StringBuilder();
        CijferSetCursor cijferSetCursor = db.getCijferSet(setId);
        String setName = cijferSetCursor.getName();
        // Only the set name is needed, so this cursor is closed at once.
        cijferSetCursor.close();

        CijferVakCursor dc;
        CijferListCursor cc;
        int vakCount, gewichtCount, average;
        sb.append("\n\n").append(this.getString(R.string.cijferset)).append(": ").append(setName).append("\n\n");
        dc = db.getCijferVakList(setId);

        // No moveToFirst is called, so this loop relies on the helper returning cursors already on
        // their first row. The same holds for every cursor loop in this class.
        while (!dc.isAfterLast()) {
            vakCount = 0;
            gewichtCount = 0;
            sb.append(dc.getNaam()).append(":");

            // Padding takes (25 - name length) * 2 characters of the dotted string. A 4-character
            // name gets 42 characters, and a 24-character name gets ". ". Names of 25 or more
            // characters get no padding.
            if ((dc.getNaam().length()) < 25) {
                sb.append(". . . . . . . . . . . . . . . . . . . . . . . . . . . . . . ".substring(0, (25 - dc.getNaam().length()) * 2));
            }

            hwsb.append(dc.getNaam()).append(":").append("\n");

            cc = db.getCijfersForSetVak(setId, dc.getVakId());

            while (!cc.isAfterLast()) {
                // Grades with factor 0 are left out of both the detail text and the average.
                if (cc.getFactor() != 0) {
                    hwsb.append(". . . ").append(
                            HomeWorkUtils.formatGrade(cc.getCijfer())).append(" ");

                    // The weight is printed, as formatGrade of the factor followed by "x", only
                    // when the factor differs from 100.
                    if (cc.getFactor() != 100) {
                        hwsb.append("(").append(
                                HomeWorkUtils.formatGrade(cc
                                        .getFactor())).append("x) ");
                    }
                    // The datum digits are split up as follows: datum / 10000 minus 1900 becomes
                    // the Date year, (datum % 10000) / 100 is passed as the month argument, and
                    // datum % 100 is the day.
                    hwsb.append(cc.getDescription()).append(
                            HomeWorkUtils.formatDate(" (dd MMMM)\n",
                                    new Date(cc.getDatum() / 10000 - 1900, cc
                                            .getDatum()
                                            % 10000 / 100, cc
                                            .getDatum() % 100)));
                    // Example: grade 70 with factor 100 plus grade 80 with factor 200 gives
                    // vakCount 23000 and gewichtCount 300. Integer division then yields an average
                    // of 76.
                    vakCount += cc.getCijfer()
                            * cc
                            .getFactor();
                    gewichtCount += cc.getFactor();
                }
                cc.moveToNext();
            }

            cc.close();

            hwsb.append("\n");
            // A subject with no weighted grades reports 0 instead of dividing by zero.
            average = (gewichtCount > 0) ? vakCount / gewichtCount : 0;

            sb.append(HomeWorkUtils.formatGradeRounded(average)).append("\n\n");
            dc.moveToNext();
        }
        dc.close();

        sb.append("======================================\n");
        hwsb.append("\n\n").append("======================================\n").append(
                "HomeWork by developer.example\n").append(
                "======================================\n");

        String totalReport = sb.toString() + hwsb.toString();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/*");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "HomeWork " + this.getString(R.string.cijfers));
        sendIntent.putExtra(Intent.EXTRA_TEXT, totalReport);
        startActivity(Intent.createChooser(sendIntent, ""));
    }

    /**
     * Loops over every subject returned by getVakkenSorted, not just the rows in the list. Each
     * subject with grades and a nonzero total weight contributes its weighted average, and the
     * result is the plain integer mean of those. For example, 76 and 60 give 68. Factor-0 grades
     * are not skipped here, but they add nothing to either sum. The result is 0 when no subject
     * qualifies.
     */
    public int calculateAverage() {
        VakCursor dc = db.getVakkenSorted(VakCursor.VakSortOrder.naam);
        CijferListCursor cc;
        int average = 0, vakken = 0;

        while (!dc.isAfterLast()) {
            int count = 0, vakCount = 0, gewichtCount = 0;
            cc = db.getCijfersForSetVak(setId, dc.getId());

            while (!cc.isAfterLast()) {
                vakCount += cc.getCijfer() * cc.getFactor();
                gewichtCount += cc.getFactor();
                cc.moveToNext();
                count++;
            }

            cc.close();

            if ((count > 0) && (gewichtCount > 0)) {
                vakken++;
                average += vakCount / gewichtCount;
            }
            dc.moveToNext();
        }

        return vakken > 0 ? average / vakken : 0;
    }


    @Override
    public void onConfigurationChanged(Configuration _newConfig) {
        super.onConfigurationChanged(_newConfig);
        applyLanguage(appContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the inflated views
        // pick it up.
        HomeWorkUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        HomeWorkUtils.applyActionBarStyle(this);
        setContentView(R.layout.cijftestlist);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        appContext = this;

        // Ads
        if (HomeWorkUtils.isProFlavorStrict(this)) {
            adView = (AdView) findViewById(R.id.adview);
            final AdRequest adRequest = new AdRequest.Builder().build();
            Handler seconds5 = new Handler();

            seconds5.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adView.isShown()) {
                        adView.loadAd(adRequest);
                    }
                }
            }, 3000);

            RelativeLayout adHolder = (RelativeLayout) findViewById(R.id.adholder);
            Animation adsAnim = AnimationUtils.loadAnimation(appContext, R.anim.ads_in);
            adHolder.startAnimation(adsAnim);
        } else {
            // Otherwise both the ad view and its holder are hidden.
            adView = (AdView) findViewById(R.id.adview);
            adView.setVisibility(View.GONE);
            RelativeLayout adHolder = (RelativeLayout) findViewById(R.id.adholder);
            adHolder.setVisibility(View.GONE);
        }

        // Language
        applyLanguage(appContext);

        // Views
        backgroundLayout = (RelativeLayout) findViewById(R.id.background);
        averageView = (TextView) findViewById(R.id.average);

        // Db
        db = new HuiswerkDbHelper(this);

        // On recreation setId is not read again, so the static value from the earlier instance
        // stays, unless the process was restarted and it is back at 0. With no extras the set is 0.
        if (savedInstanceState == null || setId == 0) {
            Bundle extras = getIntent().getExtras();
            setId = 0;

            if (extras != null) {
                setId = extras.getLong("_id");
            }
        }

        CijferSetCursor ttc = db.getCijferSet(setId);
        // The screen title is the set's name.
        setTitle(ttc.getName());
        ttc.close();

        // The cursor is stored statically so confirmDelete can requery it. startManagingCursor
        // hands the cursor's lifecycle to the activity.
        vakCursor = db.getCijferVakList(setId);
        startManagingCursor(vakCursor);

        // The from/to mapping goes to the superclass, but VakAdapter.getView never calls super.
        // Each row is filled by hand from its own layout instead.
        VakAdapter vakAdapter = new VakAdapter(this,
                android.R.layout.simple_list_item_1, vakCursor, new String[]{
                "naam"}, new int[]{
                android.R.id.text1});
        ListView cijftesttList = (ListView) findViewById(R.id.cijferlist);
        // The empty view shows when the set has no subjects.
        cijftesttList.setEmptyView(findViewById(R.id.empty));
        cijftesttList.setAdapter(vakAdapter);
        cijftesttList.setDividerHeight(4);
        if (HomeWorkUtils.isAnimationsEnabled(appContext)) {
            showAnimations = true;
        }

        // Stop animations - animate each item the very first time the screen is shown
        Handler seconds2 = new Handler();
        // After 1500 ms, rows drawn later, for example while scrolling, no longer animate.
        seconds2.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAnimations = false;
            }
        }, 1500);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.cijferlist, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        db.close();
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action bar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.menu_add) {
            addCijfer();
            return true;
        }

        if (id == R.id.menu_share) {
            shareReport();
            return true;
        }

        if (id == R.id.menu_delete) {
            confirmDelete();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        // Color / Background
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The background is re-read on every resume, so a change made in settings shows when the
        // user returns.
        boolean currentUseBackground = settings.getBoolean("HW_PREF_USE_BACKGROUND", false);
        int currentBackground = settings.getInt("HW_PREF_BACKGROUND", -3355529);

        if (currentUseBackground) {
            backgroundLayout.setBackgroundColor(currentBackground);
        } else {
            backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        // Average
        String average = String.format("( %s:  %s )", getString(R.string.average), HomeWorkUtils.formatGradeRounded(calculateAverage()));
        averageView.setText(average);

        // Ads
        if (adView != null) {
            adView.resume();
        }

        // super.onResume runs last, after the views and the ad have been updated.
        super.onResume();
    }

    /**
     * Fills each subject row by hand: its name on the subject's colour gradient, all its grades,
     * and its weighted average.
     */
    public class VakAdapter extends SimpleCursorAdapter {
        private Context context;
        /**
         * A typed reference to the same cursor that was passed to the superclass. Inside the
         * adapter it shadows the outer static vakCursor.
         */
        private CijferVakCursor vakCursor;

        public VakAdapter(Context _context, int _layout, Cursor _cursor,
                          String[] _from, int[] _to) {
            super(_context, _layout, _cursor, _from, _to);
            context = _context;
            vakCursor = (HuiswerkDbHelper.CijferVakCursor) _cursor;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Recycled rows are reused; a new row is inflated only when there is nothing to
            // recycle.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.cijftesttrow, null);
            }

            // The shared cursor must be moved to this row's position before getNaam or getVakId is
            // read.
            vakCursor.moveToPosition(position);

            CijferListCursor cc = db.getCijfersForSetVak(setId, vakCursor.getVakId());

            int count = 0, gewichtCount = 0;
            String cgs = "";
            int gewichtAverage = 0;

            while (!cc.isAfterLast()) {
                // Factor-0 grades still appear in the grade text (cgs) but are left out of the
                // average.
                if (cc.getFactor() != 0) {
                    count += cc.getCijfer() * cc.getFactor();
                    gewichtCount += cc.getFactor();
                }
                cgs += HomeWorkUtils.formatGrade(cc.getCijfer()) + " ";
                cc.moveToNext();
            }
            cc.close();

            gewichtAverage = (gewichtCount > 0) ? count / gewichtCount : 0;

            View rl = (RelativeLayout) v.findViewById(R.id.row);
            TextView vakText = null;
            TextView aText = null;
            TextView avText = null;

            vakText = (TextView) v.findViewById(R.id.vak);
            aText = (TextView) v.findViewById(R.id.cijfers);
            avText = (TextView) v.findViewById(R.id.row_average);

            if (vakText != null) {
                vakText.setText(vakCursor.getNaam());

                VakInfoNewCursor vic = db.getVakInfoNew(vakCursor.getVakId());
                // Colouring applies only when a subject info row exists. The gradient runs from
                // the subject colour to a lighter version of it, and the text colour is chosen to
                // contrast with that colour.
                if (vic.getCount() > 0) {
                    int items[] = {vic.getKleur(), HomeWorkUtils.lightenColor(vic.getKleur())};
                    GradientDrawable layoutDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, items);
                    vakText.setBackgroundDrawable(layoutDrawable);
                    vakText.setTextColor(HomeWorkUtils.getContrastTextColor(vic.getKleur()));
                }
                vic.close();
            }

            if (aText != null) {
                aText.setText(cgs);
            }

            if (avText != null) {
                // An average of 0, whether because nothing was weighted or because the real
                // average is 0, shows as blank.
                avText.setText(gewichtAverage > 0 ? HomeWorkUtils.formatGradeRounded(gewichtAverage) : "");
            }

            if (rl != null) {
                // rowClickListener reads this tag to know which subject to open.
                rl.setTag(Integer.valueOf((int) vakCursor.getVakId()));
                rl.setOnClickListener(rowClickListener);
            }

            // Do some row / item animations
            if (showAnimations) {
                Animation anim = AnimationUtils.loadAnimation(appContext, R.anim.row_in);
                // Each row starts 60 ms after the one above it, so the row at position 3 starts
                // 180 ms late.
                anim.setStartOffset(vakCursor.getPosition() * 60);
                v.startAnimation(anim);
            }

            return v;
        }
    }
}
