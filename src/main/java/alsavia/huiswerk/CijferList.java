/*
 * Shows each subject that has grades as a list row with its grades and weighted average, and shows
 * the average over all subjects in a header label. The static database and list cursor are set in
 * onCreate, read by the row adapter, Share, Opruimen and CalcTotalAverage, and the database is
 * closed in onDestroy, so onCreate must run before any of them. Tapping a row opens CijferVakList
 * for that subject. The buttons and the options menu both lead to the same three actions: adding a
 * grade, sharing a text report through ACTION_SEND, and deleting all grades after a confirmation.
 */
package alsavia.huiswerk;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.Locale;

public class CijferList extends ListActivity 
{
	/**
	 * Static references assigned in onCreate; they point at whichever instance was created last
	 * and are shared with the listeners and the inner adapter.
	 */
	private static Context			myContext;
	private static HuiswerkDatabase	db;
	private static TextView			lblAverage;
	public boolean 					mShowButtons = false;
	private static ImageButton		lblNieuw;
	private static ImageButton		lblShare;
	private static ImageButton		lblOpruimen;
	private static RelativeLayout	rlMain;
	/**
	 * Backs the list; onListItemClick moves it to read the tapped row, and Opruimen requeries it
	 * after deleting.
	 */
	private static HuiswerkDatabase.CijferCursor		rwCursor;


	/** Called when activity is first created. */
   	@Override
    public void onCreate(Bundle icicle) 
    {
   		// Runs before super.onCreate and setContentView, so whatever it applies to this activity
   		// is in place before the layout is inflated.
   		HwUtl.setPrefTheme(this);
        super.onCreate(icicle);
        setContentView(R.layout.cijferlist);

    	myContext = this;
    	// The language is applied before setTitle, so the title string is looked up in the chosen
    	// language.
    	setLocale( myContext );
        setTitle( getString( R.string.cijferlist ) );
    	
        rlMain = (RelativeLayout) findViewById(R.id.rlCijfersMain);
        
        lblNieuw = (ImageButton) findViewById(R.id.lblNieuw);
        lblShare = (ImageButton) findViewById(R.id.lblShare);
        lblOpruimen = (ImageButton) findViewById(R.id.lblOpruimen);
        lblAverage = (TextView) findViewById(R.id.lblAverage);
        
    	db = new HuiswerkDatabase(this);

        rwCursor = db.getCijfers();
        // Lets the activity handle this cursor across its lifecycle instead of closing it by hand.
        startManagingCursor(rwCursor);
        
        // Rows are drawn by CijfersDataAdapter.getView, which inflates its own row layout; the
        // base adapter mainly supplies the cursor and row count.
        CijfersDataAdapter rdAdapter = new CijfersDataAdapter(
        		this,
        		android.R.layout.simple_list_item_1, 
        		rwCursor, 
        		new String[]
        				{
        					"naam"
        				}, 
	            new int[]
	             		{
	            			android.R.id.text1
	            		}
        );
        setListAdapter(rdAdapter);
        getListView().setDividerHeight( 4 );

        lblNieuw.setOnClickListener(lblNieuwOnClick);
        lblShare.setOnClickListener(lblShareOnClick);
        lblOpruimen.setOnClickListener(lblOpruimenOnClick);
    }

   	@Override
   	public void onConfigurationChanged(Configuration newConfig) 
   	{
   	    super.onConfigurationChanged(newConfig);
      	// The incoming configuration carries the device locale, so the preferred language is
      	// applied again on top of it.
      	setLocale( myContext );
   	}
    
    private void setLocale( Context ctxt )
    {
    	// Taal uit de voorkeuren toepassen, indien ingesteld
    	String strLocale = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("HW_PREF_LANGUAGE", "" );
		Configuration config = ctxt.getResources().getConfiguration();

		// An empty preference (the default) means no language was chosen, and the device locale is
		// left alone; otherwise the string is used as a language code, e.g. "nl" gives new
		// Locale("nl").
		if ( strLocale.length() > 0 )
		{
			Locale locale = new Locale( strLocale );
			// Also changes the JVM default, which affects later String.format and date formatting,
			// not just resource lookup.
			Locale.setDefault(locale);
			config.locale = locale;
			ctxt.getResources().updateConfiguration(config, ctxt.getResources().getDisplayMetrics());	
		}
    }
    
    @Override 
    public void onResume( )
    {
    	// Recomputed on every resume, so grades changed in screens started from here show once the
    	// user returns.
    	String strAvg = String.format( "( %s:  %s )", getString( R.string.average ), HwUtl.formatCijferGemiddelde( CalcTotalAverage() ) );
    	lblAverage.setText( strAvg );
    	super.onResume();
    }
    
    @Override 
    public void onPause( )
    {
    	super.onPause();
    }
    
    @Override 
    public void onDestroy( )
    {
		db.close();
    	super.onDestroy();
    }

    @Override
	public void onSaveInstanceState( Bundle icicle )
	{
    	super.onSaveInstanceState( icicle );
	}

    @Override
	protected void onListItemClick( ListView l, View v, int position, long id )
	{
    	// Haal het cijfer op
    	rwCursor.moveToPosition( position );

        // Ga naar de cijferlijst van het vak
        Intent i = new Intent(this, CijferVakList.class);                        	
    	Bundle b = new Bundle();
        // The subject id is narrowed from long to int to fit the "_vakid" extra.
        b.putInt( "_vakid", (int) rwCursor.getColVakId() );
        b.putString( "_naam", rwCursor.getColVakNaam() );
        i.putExtras(b);
    	
        startActivity(i);
    	
		super.onListItemClick( l, v, position, id );
	}

    /**
     * Kept as fields so the buttons and the options menu call the same three methods.
     */
    private final View.OnClickListener lblNieuwOnClick = new View.OnClickListener() 
    {
    	@Override
    	public void onClick( View v )
    	{
    		NieuwCijfer();
    	}
    };
    
    private final View.OnClickListener lblShareOnClick = new View.OnClickListener() 
    {
    	@Override
    	public void onClick( View v )
    	{
    		Share();
    	}
    };
     
    private final View.OnClickListener lblOpruimenOnClick = new View.OnClickListener() 
    {
    	@Override
    	public void onClick( View v )
    	{
    		Opruimen();
    	}
    };
    
    public void NieuwCijfer()
    {
    	Intent i = new Intent( this, EditCijfer.class );             	
    	Bundle b = new Bundle();
        // Both extras are 0 here, unlike a row tap, which passes a real subject id under "_vakid".
        b.putInt( "_id", 0 );
        b.putInt( "_vakid", 0 );
        i.putExtras(b);
         	
        startActivity(i);
    }   
    
    public void Share()
    {
      	// sbBody collects one summary line per subject and sbCijfers the grade details, so one
      	// pass over the subjects builds both; they are joined with the summary first.
      	StringBuilder	sbBody = new StringBuilder();
      	StringBuilder	sbCijfers = new StringBuilder();
      	
      	sbBody.append( "\n\n" );
      	sbBody.append( getString( R.string.cijferlist ) );
      	sbBody.append( "\n\n" );
      	
    	HuiswerkDatabase.CijferCursor cijferCursor = db.getCijfers();
    	// Reads before moving, so it expects getCijfers to return a cursor already on its first
    	// row.
    	while ( !cijferCursor.isAfterLast() )
    	{
        	// Onthoud de de cijfers per vak zodat er niet nog een aparte lus gedaan hoeft te worden
    		sbBody.append( cijferCursor.getColVakNaam() );
    		sbBody.append( ":" );
    		
    		if ( cijferCursor.getColVakNaam().length() < 25 )
    		{
        		String strPad = ". . . . . . . . . . . . . . . . . . . . . . . . . . . . . . ";
    			// Names shorter than 25 characters are padded with two characters per missing one,
    			// e.g. a 6-character name gets (25 - 6) * 2 = 38 characters of dots and spaces, so
    			// the averages line up.
    			sbBody.append( strPad.substring( 0, ( 25 - cijferCursor.getColVakNaam().length() ) * 2 ) );
    		}
    		
       		// Een cijferlijst bij elk vak ophalen.
        	int	iGemiddelde = 0;
        	int	iFactorTotaal = 0;

        	sbCijfers.append( cijferCursor.getColVakNaam() );
        	sbCijfers.append( ":\n" );
        	
        	HuiswerkDatabase.CijferVakCursor cvC = db.getCijfersVak( cijferCursor.getColVakId() );
        	while ( !cvC.isAfterLast() )
        	{
        		sbCijfers.append( ". . . " );
        		sbCijfers.append( HwUtl.formatCijfer( cvC.getColCijfer() ) );
        		sbCijfers.append( " (" );
        		sbCijfers.append( HwUtl.formatCijfer( cvC.getColFactor() ) );
        		sbCijfers.append( " x) " );
        		sbCijfers.append( cvC.getColOmschrijving() );
        		// The date is stored as one integer of year * 10000 + month * 100 + day; the
        		// deprecated Date constructor takes years counted from 1900.
        		Integer iYear = cvC.getColDatum() / 10000;
        		Integer iMonth = ( cvC.getColDatum() % 10000 ) / 100;
        		Integer iDay = ( cvC.getColDatum() % 100 );
        		Date dtDatum = new Date( iYear - 1900, iMonth, iDay );
        		String strDatum = HwUtl.formatDate( " (dd MMMM)\n", dtDatum );
        		sbCijfers.append( strDatum );

        		// Weighted sum of grade times factor; integer division later truncates, e.g.
        		// grades 70 (factor 1) and 80 (factor 2) give 230 / 3 = 76.
        		iGemiddelde += ( cvC.getColCijfer() * cvC.getColFactor() );
        		iFactorTotaal += cvC.getColFactor();
        	
        		cvC.moveToNext();
        	}
        	cvC.close();
    
        	sbCijfers.append( "\n" );
        	// A total factor of zero, such as a subject with no grades, gives 0 instead of a
        	// division by zero.
        	if ( iFactorTotaal > 0 )
        		iGemiddelde = iGemiddelde / iFactorTotaal;
        	else
        		iGemiddelde = 0;

        	sbBody.append( HwUtl.formatCijferGemiddelde( iGemiddelde ) );
      		sbBody.append( "\n\n" );
    		
    		cijferCursor.moveToNext();
    	}		
    	cijferCursor.close();
        	
    	sbBody.append( "======================================\n" );

    	sbCijfers.append( "\n\n======================================\n" );
      	sbCijfers.append( getString( R.string.app_name) );
      	sbCijfers.append( " by appmaker.example\n" );
    	sbCijfers.append( "======================================\n" );

      	// The report holds the summary block first and then the per-grade details with the footer.
      	String strMessageBody = sbBody.toString() + sbCijfers.toString();

      	Intent emailIntent = new Intent( android.content.Intent.ACTION_SEND );
      	emailIntent.setType( "text/html" );
      	emailIntent.putExtra( android.content.Intent.EXTRA_SUBJECT, getString( R.string.app_name ) + " " + getString( R.string.cijferlist ) );
      	emailIntent.putExtra( android.content.Intent.EXTRA_TEXT, strMessageBody );
      	// The chooser lets the user pick any app that accepts ACTION_SEND; its title is empty.
      	startActivity( Intent.createChooser( emailIntent, "" ) );
    }
 
    public void Opruimen()
    {
        // Shared by both dialog buttons; only the positive button acts, and the negative one just
        // closes the dialog.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
        {
    	    @Override
    	    public void onClick(DialogInterface dialog, int which) 
    	    {
    	        switch (which)
    	        {
    	        case DialogInterface.BUTTON_POSITIVE:
    	            //Yes button clicked
    	            db.deleteCijfers();
    	            // Requery refreshes the list after the delete, and the header average is then
    	            // recomputed in the same format used by onResume.
    	            rwCursor.requery();
    	            lblAverage.setText( String.format( "( %s:  %s )", getString( R.string.average ), HwUtl.formatCijferGemiddelde( CalcTotalAverage() ) ) );
    	            break;
    	        }
    	    }
    	};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.wiscijfers))
        	.setPositiveButton(getString(R.string.ja), dialogClickListener)
        	.setNegativeButton(getString(R.string.nee), dialogClickListener).show();
    }
    
    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
      boolean supRetVal = super.onCreateOptionsMenu( menu );
      
      // Item ids 0, 1 and 2 are matched in onOptionsItemSelected; changing one here means changing
      // it there too.
      menu.add( 0, 0, 0, getString( R.string.toevoegen ) ).setIcon( R.drawable.nieuw );     
      menu.add( 0, 1, 0, getString( R.string.share ) ).setIcon( R.drawable.share );     
      menu.add( 0, 2, 0, getString( R.string.verwijderen ) ).setIcon( R.drawable.opruimen );     
      return supRetVal;
    }
    
    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
      boolean result = true;
      
      switch ( item.getItemId() )
      {
      case 0:
          NieuwCijfer();
          break;
      case 1:
          Share();
          break;
      case 2:
          Opruimen();
          break;
      default:
          // Unknown ids return false so the system can handle them further.
          result = false;
          break;
      }
      return result;
    }
      
	/**
	 * Unweighted mean of the per-subject weighted averages, truncated twice by integer division;
	 * subjects with no grades or a zero total factor are skipped so they do not pull the result
	 * down, e.g. averages 76 and 60 plus one empty subject give (76 + 60) / 2 = 68. The sort order
	 * of the subjects does not affect the result.
	 */
	public int CalcTotalAverage()
	{
	   	int	iGemiddelde;
    	int	iFactorTotaal;
    	int	iTotaalGemiddelde;
    	int	iTotaalAantalPunten = 0;
    	int	iTotaalAantalVakken = 0;
    	boolean	bHeeftCijfers;
        
        //Samengevoegde gemiddelde voor ieder vak ophalen.
        HuiswerkDatabase.VakkenCursor vc = db.getVakken( HuiswerkDatabase.VakkenCursor.SortBy.naam );
        
        while ( !vc.isAfterLast() )
        {
        	iGemiddelde = 0;
        	iFactorTotaal = 0;
        	bHeeftCijfers = false;

        	HuiswerkDatabase.CijferVakCursor cvC = db.getCijfersVak( vc.getColVakkenId() );
        	while ( !cvC.isAfterLast() )
        	{
        		bHeeftCijfers = true;
        		iGemiddelde += ( cvC.getColCijfer() * cvC.getColFactor() );
        		iFactorTotaal += cvC.getColFactor();
        		cvC.moveToNext();
        	}
        	cvC.close();
        	
        	if ( bHeeftCijfers && ( iFactorTotaal > 0 ) )
        	{
        		iTotaalAantalVakken++;
        		iGemiddelde = iGemiddelde / iFactorTotaal;
               	iTotaalAantalPunten += iGemiddelde;
        	}

        	vc.moveToNext();
        }
        vc.close();
        
        // With no graded subjects the header shows the formatted 0.
        if ( iTotaalAantalVakken > 0 )
        	iTotaalGemiddelde = iTotaalAantalPunten / iTotaalAantalVakken;
        else
        	iTotaalGemiddelde = 0;
        
        return iTotaalGemiddelde;
	}
    
    //----------------------------------------------------------------------------------------------------------
    // Klasse CijfersDataAdapter
    //----------------------------------------------------------------------------------------------------------
	public class CijfersDataAdapter extends SimpleCursorAdapter
	{
		private Context				context;
		/**
		 * The same cursor object as rwCursor, cast so the typed getters can be used; the
		 * constructor therefore needs a CijferCursor.
		 */
		private HuiswerkDatabase.CijferCursor	localCursor;

		public CijfersDataAdapter(
				Context context, 
				int layout, 
				Cursor c, 
				String[] from, 
				int[] to) 
		{
			super(context, layout, c, from, to );
			this.context = context;
			localCursor =  (HuiswerkDatabase.CijferCursor) c;
		}
		
		@Override
		public View getView( int position, View convertView, ViewGroup parent ) 
		{
			View v = convertView;
			// A recycled row view is reused; only a new one is inflated, without a parent.
			if ( v == null )
			{
				LayoutInflater vi;
				vi = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				v = vi.inflate( R.layout.cijferlistrow, null );
			}

			// Set value for the first text field
			localCursor.moveToPosition( position );
			
        	int	iGemiddelde = 0;
        	int	iFactorTotaal = 0;

        	String strCijfers = "";
        	
        	// Queried on every call, so the grades and average are recomputed each time a row is
        	// drawn, including while scrolling.
        	HuiswerkDatabase.CijferVakCursor cvC = db.getCijfersVak( localCursor.getColVakId() );
        	while ( !cvC.isAfterLast() )
        	{
        		// Grades are joined with a space after each one.
        		strCijfers += HwUtl.formatCijfer( cvC.getColCijfer() ) + " ";
        		iGemiddelde += ( cvC.getColCijfer() * cvC.getColFactor() );
        		iFactorTotaal += cvC.getColFactor();
        	
        		cvC.moveToNext();
        	}
        	cvC.close();
    
        	if ( iFactorTotaal > 0 )
        		iGemiddelde = iGemiddelde / iFactorTotaal;
        	else
        		iGemiddelde = 0;

			TextView txtVak = (TextView) v.findViewById( R.id.txtVak );
			TextView txtCijfers = (TextView) v.findViewById( R.id.txtCijfers );
			TextView txtGemiddelde = (TextView) v.findViewById( R.id.txtGemiddelde );

			// Each view is null-checked, so the row layout may leave any of the three out.
			if ( txtVak != null ) 
			{
				txtVak.setText( localCursor.getColVakNaam() );  

				HuiswerkDatabase.VakInfoCursor viC = db.getVakInfo( localCursor.getColVakId() );
				// The colour is applied only when the subject info query returns a row: a
				// top-to-bottom gradient from the subject colour to HwUtl.getGradientEndColor,
				// with the text colour from HwUtl.getTextColor.
				if ( viC.getCount() > 0 )
				{
			        int[] iColors = new int[]{ viC.getColKleur(), HwUtl.getGradientEndColor( viC.getColKleur() ) };
			        GradientDrawable shape = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM, iColors );
			        txtVak.setBackgroundDrawable( shape );
			       	txtVak.setTextColor( HwUtl.getTextColor( viC.getColKleur().intValue() ) );
				}
				// Closed whether or not it returned a row.
				viC.close();
			}

			if ( txtCijfers != null ) 
			{
				txtCijfers.setText( strCijfers );  
			}
			
			if ( txtGemiddelde != null ) 
			{
				txtGemiddelde.setText( HwUtl.formatCijferGemiddelde( iGemiddelde ) );  
			}
			
			return v;
		}

	}

}
