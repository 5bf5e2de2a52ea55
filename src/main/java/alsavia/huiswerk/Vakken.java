/*
 * Shows each subject from db.getVakken as a colored list row, and lets the user open, recolor,
 * phone or mail a subject. onCreate loads the subject cursor sorted by name and hands it to
 * VakkenAdapter. VakkenAdapter's getView looks up each row's info record, paints the row and
 * stores the subject id as the row's view id. The row click listener and the context menu read
 * that view id back, so a row must have passed through getView before either can act on it. A
 * copied color is kept in iCopyColor and bCopyColor until a later paste.
 */
package alsavia.huiswerk;

import static android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.Locale;

import alsavia.huiswerk.HuiswerkDatabase.VakDetailCursor;
import alsavia.huiswerk.HuiswerkDatabase.VakInfoCursor;
import alsavia.huiswerk.HuiswerkDatabase.VakkenCursor;
import alsavia.huiswerk.HuiswerkDatabase.VakkenCursor.SortBy;

public class Vakken extends ListActivity {

    /**
     * Static view references shared with the show/hide listener; onCreate assigns them each time
     * the activity is created.
     */
    private static ImageButton ibShowHide;
    private static LinearLayout llShowHide;
    private static LinearLayout llBottom;
    private static ImageButton lblNieuw;

    public Context myContext;

    private HuiswerkDatabase db;
    private VakkenCursor cursorVakken;
    /**
     * The copied color; it only means something once bCopyColor is true, and both are instance
     * fields that onSaveInstanceState does not save.
     */
    private int iCopyColor = 0;
    private boolean bCopyColor = false;

    /**
     * Whether the bottom button bar is currently shown; it starts hidden, and ibShowHideOnClick
     * flips it on each tap.
     */
    public boolean mShowButtons = false;

    @Override
    public void onCreate(Bundle icicle) {
        // Determine theme
        HwUtl.setPrefTheme(this);

        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // it up.
        super.onCreate(icicle);

        setContentView(R.layout.vakken);

        myContext = this;
        // The locale is set before the getString calls below, so the title uses the chosen
        // language.
        setLocale(myContext);

        ibShowHide = (ImageButton) findViewById(R.id.ibShowHide);
        llBottom = (LinearLayout) findViewById(R.id.llBottom);
        llShowHide = (LinearLayout) findViewById(R.id.llShowHide);
        lblNieuw = (ImageButton) findViewById(R.id.lblNieuw);
        lblNieuw.setOnClickListener(lblNieuwOnClick);

        ibShowHide.setOnClickListener(ibShowHideOnClick);

        if (HuisWerkMain.isAppModeDocent())
            setTitle(getString(R.string.klassen_name));
        else
            setTitle(getString(R.string.vakken_name));

        db = new HuiswerkDatabase(this);
        cursorVakken = db.getVakken(SortBy.naam);
        // Letting the activity manage the cursor ties its deactivate and requery steps to the
        // activity lifecycle.
        startManagingCursor(cursorVakken);

        // The "naam" to text1 mapping is what the base adapter receives, but getView builds every
        // row itself.
        VakkenAdapter adapter = new VakkenAdapter(this, android.R.layout.simple_list_item_1, cursorVakken,
                new String[] { "naam" }, new int[] { android.R.id.text1 });

        setListAdapter(adapter);
    }

    // Reapply the chosen language after a configuration change
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLocale(myContext);
    }

    /**
     * Reads HW_PREF_LANGUAGE. When it holds a value, that value becomes both the JVM default
     * locale and the locale in this context's resource configuration, so later getString calls
     * resolve in that language. When it is empty, the configuration is left unchanged.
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
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Contextmenu of one of the listview items was opened
        int iVakId = v.getId();
        // v is a row from getView, whose id was set to the subject id, so getId yields the subject
        // to look up.
        VakDetailCursor vdC = db.getVakDetails(iVakId);
        VakInfoCursor viC = db.getVakInfo(iVakId);
        // When either the detail row or the info row is missing, the menu gets no header and no
        // items. Both cursors are closed on every exit path.
        if (vdC.getCount() == 0) {
            vdC.close();
            viC.close();
            return;
        }

        if (viC.getCount() == 0) {
            vdC.close();
            viC.close();
            return;
        }

        menu.setHeaderTitle(vdC.getColNaam() + " (" + viC.getColLeraar() + ")");

        // Add menu items
        menu.add(0, iVakId, 0, getString(R.string.kopieren) + " " + getString(R.string.kleur));
        // Paste is offered only after a copy has been made in this activity instance.
        if (bCopyColor)
            menu.add(0, iVakId, 1, getString(R.string.plakken) + " " + getString(R.string.kleur));
        // Dial and mail entries appear only when the info row has a non-empty phone number or
        // address.
        if (viC.getColTelefoon().length() > 0)
            menu.add(0, iVakId, 2, getString(R.string.contextdial) + viC.getColTelefoon());
        if (viC.getColEmail().length() > 0)
            menu.add(0, iVakId, 3, getString(R.string.contextmail) + viC.getColEmail());

        vdC.close();
        viC.close();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Which context menu was selected
        switch (item.getOrder()) {
        // These order values must match the ones assigned in onCreateContextMenu; any other order
        // returns false, leaving the item unhandled here.
        case 0: // "Kopieren kleur"
            functionCopyColor(item.getItemId());
            break;
        case 1: // "Plakken kleur"
            functionPasteColor(item.getItemId());
            break;
        case 2: // "Bellen"
            functionTelefoon(item.getItemId());
            break;
        case 3: // "Mail"
            functionEmail(item.getItemId());
            break;
        default:
            return false;
        }

        return true;
    }

    /**
     * Reads the subject's stored color into iCopyColor and turns on the paste entry for later
     * context menus.
     */
    public void functionCopyColor(int iVakId) {
        VakInfoCursor viC = db.getVakInfo(iVakId);

        // Remember the color
        iCopyColor = viC.getColKleur();

        // Color available for pasting
        bCopyColor = true;

        viC.close();
    }

    /**
     * Rewrites the target subject's info with the copied color, keeping the teacher, phone and
     * email just read. requery then makes getView repaint the rows with the new color. When
     * nothing has been copied, the cursor is only opened and closed.
     */
    public void functionPasteColor(int iVakId) {
        VakInfoCursor viC = db.getVakInfo(iVakId);
        if (bCopyColor) {
            // Set the stored color into VakInfo
            db.editVakInfo(iVakId, iCopyColor, viC.getColLeraar(), viC.getColTelefoon(), viC.getColEmail());

            // Update list
            cursorVakken.requery();
        }
        viC.close();
    }

    public void functionTelefoon(int iVakId) {
        VakInfoCursor viC = db.getVakInfo(iVakId);
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        Intent CallIntent = new Intent(Intent.ACTION_DIAL);
        CallIntent.setData(Uri.parse("tel:" + viC.getColTelefoon()));
        startActivity(CallIntent);
        viC.close();
    }

    public void functionEmail(int iVakId) {
        VakDetailCursor vdC = db.getVakDetails(iVakId);
        VakInfoCursor viC = db.getVakInfo(iVakId);

        // Sends a plain-text mail whose subject line is the subject's name. EXTRA_EMAIL takes an
        // array, here with the single stored address, and the chooser lets the user pick the mail
        // app.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        // Create the email
        String strSubject = vdC.getColNaam();
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, strSubject);
        String[] recipients = new String[] { viC.getColEmail() };
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
        startActivity(Intent.createChooser(emailIntent, "Send Email"));

        vdC.close();
        viC.close();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Call super first
        boolean supRetVal = super.onCreateOptionsMenu(menu);
        String str;
        if (HuisWerkMain.isAppModeDocent())
            str = getString(R.string.klassen_menu_toevoegen);
        else
            str = getString(R.string.vakken_menu_toevoegen);

        // Item id 0 is the value onOptionsItemSelected matches.
        menu.add(Menu.NONE, 0, Menu.NONE, str).setIcon(R.drawable.nieuw);
        return supRetVal;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Return true = operation handled
        boolean bHandled = false;

        // Handle item selection
        switch (item.getItemId()) {
        // Opens EditVak without extras, the same as the lblNieuw button does.
        case 0:
            // Add subject
            Intent intent = new Intent(this, EditVak.class);
            startActivity(intent);
            bHandled = true;
            break;
        }

        return (bHandled);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The database helper is closed before super.onDestroy runs.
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

                    // llBottom is removed from layout only after the slide ends, so it stays
                    // visible while it moves down.
                    public void onAnimationEnd(Animation arg0) {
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
                        // llBottom is made visible when the animation starts, otherwise the slide
                        // up would show nothing.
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
            // Add subject
            Intent intent = new Intent(Vakken.this, EditVak.class);
            startActivity(intent);
        }
    };

    /**
     * localCursor is the same cursor as cursorVakken, so after a requery the adapter reads the
     * refreshed rows.
     */
    public class VakkenAdapter extends SimpleCursorAdapter {

        private Context context;
        private VakkenCursor localCursor;

        public VakkenAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            super(context, layout, c, from, to);
            this.context = context;
            this.localCursor = (VakkenCursor) c;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(R.layout.vakkenrow, null);

            // Move curor to current position
            localCursor.moveToPosition(position);

            // Get controls
            RelativeLayout row = (RelativeLayout) v.findViewById(R.id.rlRow);
            TextView txtVak = (TextView) v.findViewById(R.id.lblVak);
            TextView txtLeraar = (TextView) v.findViewById(R.id.lblLeraar);
            TextView txtTelefoon = (TextView) v.findViewById(R.id.lblTelefoon);
            TextView txtEmail = (TextView) v.findViewById(R.id.lblEmail);

            // Get VakInfo cursor
            VakInfoCursor viC = db.getVakInfo(localCursor.getColVakkenId());

            // Default text color
            int iVakColor = Color.WHITE;
            // A subject without an info row gets a white background and black text. Otherwise the
            // stored color is used, with HwUtl.getTextColor supplying the contrasting text color.
            int iTxtColor = Color.BLACK;

            if (viC.getCount() > 0) {
                iVakColor = viC.getColKleur();

                iTxtColor = HwUtl.getTextColor(iVakColor);
            }

            // Color the text
            if (txtVak != null) {
                txtVak.setText(localCursor.getColNaam());
                // First column uses contrast color
                txtVak.setTextColor(iTxtColor);

                // Set background color gradient
                int[] iColors = { iVakColor, HwUtl.getGradientEndColor(iVakColor) };
                // The name cell gets a vertical gradient running from the stored color down to
                // HwUtl.getGradientEndColor of that color.
                GradientDrawable shape = new GradientDrawable(TOP_BOTTOM, iColors);
                txtVak.setBackgroundDrawable(shape);
            }

            // Now set text/color for other columns
            if (viC.getCount() > 0) {
                // Only the phone text gets the contrast color; the teacher and email labels keep
                // their layout color.
                txtLeraar.setText(viC.getColLeraar());

                txtTelefoon.setText(viC.getColTelefoon());

                txtEmail.setText(viC.getColEmail());

                // Color it
                txtTelefoon.setTextColor(iTxtColor);
            } else {
                // No info, so no coloring
                txtLeraar.setText("-");
                // "-" placeholders fill the columns when no info row exists.
                txtTelefoon.setText("-");
                txtEmail.setText("-");
            }

            // Register row
            if (row != null) {
                // The subject id is cast to int and stored as the view id, which vakkenOnClick and
                // onCreateContextMenu read back. Each row is registered for the context menu here.
                row.setOnClickListener(vakkenOnClick);
                row.setId((int) localCursor.getColVakkenId());
                registerForContextMenu(row);
            }

            // getView runs for every row shown, so each per-row info cursor is closed before
            // returning.
            viC.close();

            return v;
        }
    }

    private final OnClickListener vakkenOnClick = new OnClickListener() {
        public void onClick(View v) {
            int iVakId = v.getId();

            // Start new edit
            Intent i = new Intent(Vakken.this, EditVak.class);
            Bundle b = new Bundle();
            // The view id is widened to long and sent as "_id" to EditVak.
            b.putLong("_id", iVakId);
            i.putExtras(b);
            startActivity(i);
        }
    };

}
