/*
 * Lists holidays from HuiswerkDbHelper.getVakanties and opens EditVakantie for a chosen holiday or
 * a new one. onCreate opens the helper and cursor, hands the cursor to VakantieDataAdapter and
 * wires the show/hide toggle for the bottom bar; onDestroy closes the helper. A row's begin date,
 * read with getId, is both what the adapter formats for display and what a row tap sends as
 * "_begin". The new-holiday paths send 0 instead. The adapter and the click handler share one
 * cursor, so each moves it to the wanted position before reading.
 */
package alsavia.huiswerk.lib;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.Locale;

import alsavia.huiswerk.lib.HuiswerkDbHelper.VakantieListCursor;

/**
 * Lists the holidays from the database, one row per holiday. Tapping a row or choosing "new" opens
 * EditVakantie, passing the holiday's begin date under "_begin".
 */
public class VakantieList extends ListActivity {

    /**
     * The click listeners and the adapter use the context and views; onCreate sets them.
     */
    private Context myContext;

    /**
     * Whether the bottom button bar is shown; it starts hidden, and ibShowHideOnClick flips it on
     * each tap.
     */
    public boolean mShowButtons = false;
    private ImageButton ibShowHide;
    private ImageButton lblNieuw;
    private LinearLayout llShowHide;
    private LinearLayout llBottom;

    /**
     * These are static, so they are shared across instances, and the latest onCreate replaces
     * them.
     */
    private static HuiswerkDbHelper db;
    private static VakantieListCursor vakantieCursor;

    @Override
    public void onCreate(Bundle icicle) {
        // Determine theme
        HomeWorkUtils.applyTheme(this);

        super.onCreate(icicle);

        setContentView(R.layout.vakantielist);

        myContext = this;
        setLocale(myContext);

        setTitle(getString(R.string.vakantie));

        ibShowHide = (ImageButton) findViewById(R.id.ibShowHide);
        llBottom = (LinearLayout) findViewById(R.id.llBottom);
        llShowHide = (LinearLayout) findViewById(R.id.llShowHide);
        lblNieuw = (ImageButton) findViewById(R.id.lblNieuw);
        lblNieuw.setOnClickListener(lblNieuwOnClick);

        db = new HuiswerkDbHelper(this);
        vakantieCursor = db.getVakanties();
        // Managing the cursor ties its deactivate and requery steps to the activity lifecycle.
        startManagingCursor(vakantieCursor);

        // The "_id" mapping is what the base adapter receives, while getView fills every row field
        // itself.
        VakantieDataAdapter vakantieAdapter = new VakantieDataAdapter(this,
                android.R.layout.simple_list_item_1, vakantieCursor, new String[] { "_id" },
                new int[] { android.R.id.text1 });
        setListAdapter(vakantieAdapter);
        // A zero divider height removes the gaps between rows.
        getListView().setDividerHeight(0);

        ibShowHide.setOnClickListener(ibShowHideOnClick);
    }

    // Reapply the chosen language after a configuration change
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLocale(myContext);
    }

    /**
     * When HW_PREF_LANGUAGE is empty, the configuration is left as it is; otherwise that value
     * becomes both the default locale and the resources' locale, so later getString calls use it.
     */
    private void setLocale(Context ctxt) {
        // Get language setting from preferences
        String strLocale = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(
                "HW_PREF_LANGUAGE", "");

        // Set configuration
        Configuration config = ctxt.getResources().getConfiguration();
        if (strLocale.length() > 0) {
            Locale locale = new Locale(strLocale);
            Locale.setDefault(locale);
            config.locale = locale;
            ctxt.getResources().updateConfiguration(config, ctxt.getResources().getDisplayMetrics());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The helper is closed before super.onDestroy; the static cursor was opened from it.
        db.close();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);
    }

    private final View.OnClickListener ibShowHideOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (mShowButtons == true) {
                mShowButtons = false;

                // Hiding plays buttons_down on the whole llShowHide block.
                Animation animation = AnimationUtils.loadAnimation(myContext, R.anim.buttons_down);
                animation.setAnimationListener(new AnimationListener() {
                    public void onAnimationStart(Animation arg0) {
                        // DO NOTHING
                    }

                    public void onAnimationRepeat(Animation arg0) {
                        // DO NOTHING
                    }

                    public void onAnimationEnd(Animation arg0) {
                        // llBottom is removed only after the slide ends, so it stays visible while
                        // it moves down.
                        llBottom.setVisibility(View.GONE);
                        ibShowHide.setImageResource(R.drawable.up);
                    }
                });
                llShowHide.startAnimation(animation);
            } else {
                mShowButtons = true;

                Animation animation = AnimationUtils.loadAnimation(myContext, R.anim.buttons_up);
                animation.setAnimationListener(new AnimationListener() {
                    public void onAnimationStart(Animation arg0) {
                        // llBottom is made visible as the slide starts, so the upward motion can
                        // be seen.
                        llBottom.setVisibility(View.VISIBLE);
                    }

                    public void onAnimationRepeat(Animation arg0) {
                        // DO NOTHING
                    }

                    public void onAnimationEnd(Animation arg0) {
                        ibShowHide.setImageResource(R.drawable.down);
                    }
                });
                llShowHide.startAnimation(animation);
            }

        }
    };

    private final View.OnClickListener lblNieuwOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            Intent i = new Intent(VakantieList.this, EditVakantie.class);
            Bundle b = new Bundle();
            // 0 is sent in place of a begin date, the same value the options menu item sends.
            b.putInt("_begin", 0);
            i.putExtras(b);
            startActivity(i);
        }
    };

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The cursor must be on the clicked row before its begin date is read; that date is what
        // identifies the holiday to EditVakantie.
        vakantieCursor.moveToPosition(position);

        // Start new picker
        Intent i = new Intent(VakantieList.this, EditVakantie.class);
        Bundle b = new Bundle();
        b.putInt("_begin", vakantieCursor.getId());
        i.putExtras(b);
        startActivity(i);

        // The base handler runs after EditVakantie has been started.
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Call super first
        boolean supRetVal = super.onCreateOptionsMenu(menu);

        // Item id 0 is what onOptionsItemSelected matches.
        menu.add(Menu.NONE, 0, Menu.NONE, getString(R.string.vakantie_menu_nieuw)).setIcon(R.drawable.nieuw);

        return supRetVal;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean bHandled = false;
        switch (item.getItemId()) {
        case 0:
            Intent i = new Intent(VakantieList.this, EditVakantie.class);
            Bundle b = new Bundle();
            b.putInt("_begin", 0);
            i.putExtras(b);
            startActivity(i);
            bHandled = true;
            break;
        }
        return (bHandled);
    }

    /**
     * getView reuses convertView when one is offered. A reused row keeps its earlier text and
     * visibility, so every branch below sets visibility explicitly.
     */
    public class VakantieDataAdapter extends SimpleCursorAdapter {
        private Context context;
        private VakantieListCursor localCursor;

        public VakantieDataAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            super(context, layout, c, from, to);
            this.context = context;
            this.localCursor = (VakantieListCursor) c;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // Inflate a new row when no view can be reused
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A row is inflated only when the list has no old view to recycle.
                v = vi.inflate(R.layout.vakantielistrow, null);
            }

            // Move curor to current position
            localCursor.moveToPosition(position);

            // Get controls
            RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.row);
            TextView txtNaam = (TextView) v.findViewById(R.id.lblNaam);
            TextView txtDatumBegin = (TextView) v.findViewById(R.id.lblDatumBegin);
            TextView txtTotEnMet = (TextView) v.findViewById(R.id.lblTotEnMet);
            TextView txtDatumEinde = (TextView) v.findViewById(R.id.lblDatumEinde);

            if (txtNaam != null) {
                // The name label is collapsed when the name is empty, so the date line moves up.
                txtNaam.setText(localCursor.getNaam());

                // The name
                if (localCursor.getNaam().length() > 0)
                    txtNaam.setVisibility(View.VISIBLE);
                else
                    txtNaam.setVisibility(View.GONE);
            }

            // Format date / day
            if (txtDatumBegin != null) {
                // The begin date is an int read as digits: year = value / 10000, month = value %
                // 10000 / 100, day = value % 100. The year is passed minus 1900 because the
                // java.util.Date constructor counts years from 1900.
                Integer iDatum = localCursor.getId();
                Integer iYear = iDatum.intValue() / 10000;
                Integer iMonth = iDatum.intValue() % 10000 / 100;
                Integer iDay = iDatum.intValue() % 100;
                Date dtDatum = new Date(iYear - 1900, iMonth, iDay);
                // The date is shown with the weekday and month written out in full.
                String strDatum = HomeWorkUtils.formatDate("EEEE dd MMMM yyyy", dtDatum);
                txtDatumBegin.setText(strDatum);
            }

            // End date?
            if (localCursor.getDatumeinde() > 0 && localCursor.getDatumeinde() != localCursor.getId()) {
                if (txtDatumEinde != null) {
                    // The end date is split into year, month and day with the same digit
                    // arithmetic used for the begin date.
                    Integer iDatum = localCursor.getDatumeinde();
                    Integer iYear = iDatum.intValue() / 10000;
                    Integer iMonth = iDatum.intValue() % 10000 / 100;
                    Integer iDay = iDatum.intValue() % 100;
                    Date dtDatum = new Date(iYear - 1900, iMonth, iDay);
                    String strDatum = HomeWorkUtils.formatDate("EEEE dd MMMM yyyy", dtDatum);
                    txtDatumEinde.setText(strDatum);

                    // The day
                    txtDatumEinde.setVisibility(View.VISIBLE);
                }
                // "Tot en met"
                if (txtTotEnMet != null)
                    txtTotEnMet.setVisibility(View.VISIBLE);
            } else {
                // Both end-date labels are hidden, so a recycled row does not keep another
                // holiday's date range.
                if (txtDatumEinde != null)
                    txtDatumEinde.setVisibility(View.GONE);
                if (txtTotEnMet != null)
                    txtTotEnMet.setVisibility(View.GONE);
            }

            return v;
        }
    }
}
