/*
 * Shows the grades of one subject as a list and offers adding, sharing and deleting them. onCreate
 * reads the subject id and name from the launching extras or from the saved bundle, opens the
 * database and binds the cursor of that subject's grades to CijfersVakDataAdapter, which draws
 * each row in the subject's color. The add, share and clear actions are reachable from the options
 * menu and from three image buttons in a bottom bar that ibShowHide slides in and out. The
 * database, cursor, views and context live in static fields set in onCreate, and the adapter, menu
 * handlers and click listeners all read them afterwards, so none of these may run before onCreate.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.Locale;

public class CijferVakList extends ListActivity 	
	{
		   /**
		    * Opened in onCreate and closed in onDestroy; Share, Opruimen and the adapter's color
		    * lookup all query it in between.
		    */
		   private static HuiswerkDatabase db;
		   
		   /**
		    * Stays 0 until the extras supply an id. It is saved to the instance bundle and read
		    * back from it when the activity is re-created.
		    */
		   private static int mVakId = 0;
		   /**
		    * Subject name, used as the window title and in both the shared message and its subject
		    * line; saved and restored together with mVakId.
		    */
		   private static String mVakNaam = "";
		   
		   private static RelativeLayout rlMain;

		   private static LinearLayout llBottom;
		   private static LinearLayout llShowHide;
		   private static ImageButton ibShowHide;
		   private static ImageButton lblNieuw;
		   private static ImageButton lblShare;
		   private static ImageButton lblOpruimen;
		   /**
		    * True while the bottom button bar is shown; ibShowHideOnClick flips it as soon as a
		    * toggle starts, not when the animation ends.
		    */
		   public boolean mShowButtons = false;
		   
		   private static Context myContext;
		   
		   /**
		    * Cursor over this subject's grades, shared by the list adapter, the item click handler
		    * and Opruimen, which requeries it after deleting.
		    */
		   private static HuiswerkDatabase.CijferVakCursor rwCursor;
		
		   /** Called when the activity is first created. */
		   @Override
		   public void onCreate(Bundle savedInstanceState) 
		   	{
		           // The theme is applied before super.onCreate and setContentView so the inflated
		           // layout already uses it.
		           HwUtl.setPrefTheme(this);
		           super.onCreate(savedInstanceState);
		           setContentView(R.layout.cijfervaklist);
		           
		           // Kept for setLocale and for loading the slide animations in ibShowHideOnClick.
		           myContext = this;
		           setLocale(myContext);
		           
		           rlMain		= (RelativeLayout)findViewById(R.id.rlCijfersMain);
		           ibShowHide	= (ImageButton)findViewById(R.id.ibShowHide);
		           llBottom 	= (LinearLayout)findViewById(R.id.llBottom);
		           llShowHide 	= (LinearLayout)findViewById(R.id.llShowHide);
		           lblNieuw		= (ImageButton)findViewById(R.id.lblNieuw);
		           lblShare		= (ImageButton)findViewById(R.id.lblShare);
		           lblOpruimen	= (ImageButton)findViewById(R.id.lblOpruimen);
		           
		           db = new HuiswerkDatabase(this);
		           
		           // Only a fresh start reads the extras. After re-creation, the id and name are
		           // read back from the saved bundle.
		           if (savedInstanceState == null)
		        	   {
		        		   //When no existing data, retreive from extras
		        		   Bundle bIn =  getIntent().getExtras();
			        	   if (bIn != null)
			        	   	{
			        		   // getInt yields 0 when the extra is absent, so the grades of
			        		   // subject id 0 are queried in that case.
			        		   mVakId = (Integer) bIn.getInt("_vakid");
			        		   // String.valueOf turns a missing name (null) into the text "null"
			        		   // instead of passing null to setTitle.
			        		   mVakNaam = String.valueOf(bIn.getString("_naam"));
			        		}
		        	   }
		           else
		        	   {
		        		   mVakId = savedInstanceState.getInt("_vakid");
		        		   mVakNaam = String.valueOf(savedInstanceState.getString("_naam"));
		        	   }
		           
		           setTitle(mVakNaam);
		           
		           // startManagingCursor ties this cursor to the activity lifecycle, so it is not
		           // closed explicitly here.
		           rwCursor = db.getCijfersVak(mVakId);
		           startManagingCursor(rwCursor);

		           // The from/to mapping only serves the base class; getView below inflates its
		           // own row layout and fills every field by hand.
		           CijfersVakDataAdapter rdAdapter = new CijfersVakDataAdapter(
		                   this,
		                   android.R.layout.simple_list_item_1, 
		                   rwCursor, 
		                   new String[] { "description" }, 
		                   new int[] { android.R.id.text1 }
		                   );
		           
		           setListAdapter(rdAdapter);
		           
		           getListView().setDividerHeight(4);
		           
		           lblNieuw.setOnClickListener(lblNieuwOnClick);
		           lblShare.setOnClickListener(lblShareOnClick);
		           lblOpruimen.setOnClickListener(lblOpruimenOnClick);
		           
		           ibShowHide.setOnClickListener(ibShowHideOnClick);
		   }
		   
		   @Override
		   public void onConfigurationChanged(Configuration newConfig)
		   	{
		           super.onConfigurationChanged(newConfig);
		           // Re-applies the preferred language after any configuration change the activity
		           // handles itself.
		           setLocale(myContext);
		   	}
			/**
			 * Reads HW_PREF_LANGUAGE. An empty value, which is also the default when the
			 * preference is unset, leaves the locale untouched. Any other value becomes both the
			 * JVM default locale and the locale of this context's resources, so later getString
			 * calls resolve against it.
			 */
			private void setLocale(Context ctxt)
		   	{
		   		String strLocale = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("HW_PREF_LANGUAGE", "");
		   		Configuration config = ctxt.getResources().getConfiguration();
		   		if(strLocale.length() > 0)
		   		{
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
		   public void onDestroy()
		   	{
			   // The database is closed before super.onDestroy; nothing in this instance may use
			   // db afterwards.
			   db.close();
		       super.onDestroy();
		   	}

		   @Override
		   public void onSaveInstanceState(Bundle icicle)
		   	{
		       super.onSaveInstanceState(icicle);
		       // Uses the same keys as the extras, so onCreate reads either source the same way.
		       icicle.putInt("_vakid", mVakId);
		       icicle.putString("_naam", mVakNaam);
		   	}
		
		   //Open item detail screen when user selects an item from the list
		   @Override 
		   protected void onListItemClick(ListView l, 
		    		            View v, 
		    		            int position, 
		    		            long id) 
		    	{
                   // Positions the shared cursor on the tapped row so getColId returns that
                   // grade's id, which is passed to EditCijfer as "_id".
                   rwCursor.moveToPosition(position);

    		       Intent i = new Intent(this, EditCijfer.class);

    		       Bundle b = new Bundle();
    		       b.putInt("_id", (int) rwCursor.getColId());
    		       i.putExtras(b);
    		       startActivity(i);
    		       super.onListItemClick(l, v, position, id);
		   	}

		    /**
		     * Starts EditCijfer with "_id" 0, unlike a list click, which passes a row's id, and
		     * adds the current subject id as "_vakid".
		     */
		    public void NieuwCijfer()
		    	{
    		   		Intent i = new Intent(this, EditCijfer.class);

    		   		Bundle b = new Bundle();
    		   		b.putInt("_id", 0);
    		   		b.putInt("_vakid", mVakId);
    		   		i.putExtras(b);
    		   		startActivity(i);
		    	}

		   /**
		    * Builds a plain-text summary of the subject's grades and hands it to a share chooser.
		    * It walks a fresh cursor from getCijfersVak until it is past the last row. For each
		    * grade it writes one line with value, weight, description and date, and it adds grade
		    * times weight and the weight to running sums. The weighted average uses integer
		    * division: grades 6 (weight 1) and 8 (weight 2) give (6 + 16) / 3 = 22 / 3 = 7, with
		    * the fraction truncated. With no rows the weight total is 0, and the average is set to
		    * 0 instead of dividing.
		    */
		   public void Share()
		   	{
		   	    StringBuilder sbBody = new StringBuilder();
		   	    StringBuilder sbCijfers = new StringBuilder();
			   	sbBody.append("\n\n");
			   	sbBody.append(getString(R.string.cijferlist)).append(" ").append(mVakNaam).append(": ");
			   	int iGemiddelde = 0;
			   	int iFactorTotaal = 0;
			   	HuiswerkDatabase.CijferVakCursor cvC = db.getCijfersVak(mVakId);
			   	while (!cvC.isAfterLast())
			   		{
			   		sbCijfers.append(". . . ").append(HwUtl.formatCijfer(cvC.getColCijfer())).append(" (").append(HwUtl.formatCijfer(cvC.getColFactor())).append(" x) ").append(cvC.getColOmschrijving());
		            // getColDatum packs a date as year * 10000 + month * 100 + day, so 20110315
		            // splits into 2011, 3 and 15. Date takes years since 1900, hence the
		            // subtraction.
		            Integer iYear = cvC.getColDatum()/10000;
		            Integer iMonth = (cvC.getColDatum()%10000)/100;
		            Integer iDay = cvC.getColDatum()%100;
		            Date dtDatum = new Date((int)iYear-1900, (int)iMonth, (int)iDay);
		            String strDatum = HwUtl.formatDate(" (dd MMMM)\n", dtDatum);
		            sbCijfers.append(strDatum);
			   		iGemiddelde = iGemiddelde + (cvC.getColCijfer() * cvC.getColFactor());
			   		iFactorTotaal = iFactorTotaal + cvC.getColFactor();
			   		cvC.moveToNext();
			   		}
			   	// This cursor is separate from rwCursor and is not managed, so it is closed here
			   	// once the loop ends.
			   	cvC.close();
			   	sbCijfers.append("\n");
			   	if (iFactorTotaal > 0)
			   		{
			   		iGemiddelde=iGemiddelde/iFactorTotaal;
			   		} else
			   		{
			   		iGemiddelde=0;
			   		}
			   	
			   	sbBody.append(HwUtl.formatCijferGemiddelde(iGemiddelde));
			   	sbBody.append("\n\n");
			   	
			   	// The heading with the average comes first, followed by the per-grade lines.
			   	String strMessageBody = sbBody.toString() + sbCijfers.toString();

			   	Intent emailIntent = new Intent(Intent.ACTION_SEND);
			   	emailIntent.setType("text/html");
			   	emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + getString(R.string.cijferlist) + " " + mVakNaam);
			   	emailIntent.putExtra(Intent.EXTRA_TEXT, strMessageBody);
			   	// The chooser gets an empty title and lists the apps that handle ACTION_SEND for
			   	// this type.
			   	startActivity(Intent.createChooser(emailIntent, ""));
		   	}

		   /**
		    * Asks for confirmation before deleting every grade of the current subject. One
		    * listener serves both buttons, and only the positive button acts.
		    */
		   public void Opruimen()
		    	{
				   DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
	    				{
				       @Override
	    			   public void onClick(DialogInterface dialog, int which)
	    			   	{
				           switch (which)
				           	{
				           case DialogInterface.BUTTON_POSITIVE:
			        		   db.deleteCijfersVak(mVakId);
	        		           // requery refreshes rwCursor so the adapter shows the emptied list
	        		           // without restarting the activity.
	        		           rwCursor.requery();
				               break;

				           case DialogInterface.BUTTON_NEGATIVE:
				               break;
				           	}
	    			   	}
	    				};

				   	AlertDialog.Builder builder = new AlertDialog.Builder(this);
				   	builder.setMessage(getString(R.string.wiscijfers)).setPositiveButton(getString(R.string.ja), dialogClickListener)
				   	    .setNegativeButton(getString(R.string.nee), dialogClickListener).show();
		    	}
		    
			   /* Creates the menu items */
			 @Override
			   public boolean onCreateOptionsMenu(Menu menu)
			   	{
				   // The ids 0, 1 and 2 given here are the cases onOptionsItemSelected switches
				   // on; the result of super is returned unchanged.
				   boolean supRetVal = super.onCreateOptionsMenu(menu);
				   menu.add(0, 0, 0, getString(R.string.toevoegen)).setIcon(R.drawable.nieuw);
				   menu.add(0, 1, 0, getString(R.string.share)).setIcon(R.drawable.share);
				   menu.add(0, 2, 0, getString(R.string.verwijderen)).setIcon(R.drawable.opruimen);

				   return supRetVal;
			   	}

			   /* Handles menu item selections */
			 @Override
			   public boolean onOptionsItemSelected(MenuItem item)
			   	{
			       switch (item.getItemId())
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
			       		// Unknown ids are reported as not handled, leaving them to the framework.
			       		return false;
			       	}
			       
			       return true;
			   	}

		    ////
		    //// DataAdapter class
		    ////
		    public class CijfersVakDataAdapter extends SimpleCursorAdapter
		    	{
		        private Context context;
		        private HuiswerkDatabase.CijferVakCursor localCursor;

		        /**
		         * Keeps the cursor typed as CijferVakCursor so getView can use its column getters;
		         * the cursor passed in must be of that type or the cast fails.
		         */
		        public CijfersVakDataAdapter(Context context, int layout, Cursor c, String[] from, int[] to)
		        	{
		            super(context, layout, c, from, to);
		            this.context = context;
		            localCursor = (HuiswerkDatabase.CijferVakCursor)c;
		        	}
		        
		        // We are overriding the default getView method here.
		        @Override
		        public View getView(int position, View convertView, ViewGroup parent) {

		            // Reuses a recycled row when one is given and inflates cijfervaklistrow only
		            // otherwise.
		            View v = convertView;
		            if (v == null) {
		                LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		                v = vi.inflate(R.layout.cijfervaklistrow, null);
		            }
		            
		            // Set the cursor to point to the row that we want
		            localCursor.moveToPosition(position);

		            // We get the fields specific to this row from the layout
		            TextView txtOmschrijving = (TextView) v.findViewById(R.id.txtOmschrijving);
		            TextView txtDatum = (TextView) v.findViewById(R.id.txtDatum);
		            TextView txtCijfer = (TextView) v.findViewById(R.id.txtCijfer);
		            TextView txtFactor = (TextView) v.findViewById(R.id.txtFactor);
		            
		            int iColor = 0;
		            // Each row queries its subject's info for a color. With no matching row,
		            // iColor stays 0, and 0 still feeds the gradient and text color helpers.
		            HuiswerkDatabase.VakInfoCursor viC = db.getVakInfo(localCursor.getColVakId());
		            if (viC.getCount() > 0)
		            	{
			            iColor = viC.getColKleur();
		            	}
		            viC.close();

		            // Set our cijfers object properties
		            Integer iYear = localCursor.getColDatum()/10000;
		            Integer iMonth = (localCursor.getColDatum()%10000)/100;
		            Integer iDay = localCursor.getColDatum()%100;
		            // Splits the packed date as Share does, e.g. 20110315 into 2011, 3 and 15,
		            // before formatting it with the weekday name.
		            Date dtDatum = new Date((int)iYear-1900, (int)iMonth, (int)iDay);
		            String strDatum = HwUtl.formatDate("EEEE dd MMMM", dtDatum);

		            // Each field is filled only if the row layout contains it. The description
		            // gets a vertical gradient from the subject color to HwUtl's end color, with a
		            // text color chosen for that background.
		            if (txtOmschrijving != null) {
		            	txtOmschrijving.setText(localCursor.getColOmschrijving());
		                int[] iColors = {iColor, HwUtl.getGradientEndColor(iColor)};
		                GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, iColors);
		                txtOmschrijving.setBackgroundDrawable(shape);
		                txtOmschrijving.setTextColor(HwUtl.getTextColor(iColor));
		            }		            
		            if (txtDatum != null) {
		            	txtDatum.setText(strDatum);
		            }		            
		            if (txtCijfer != null) {
		            	txtCijfer.setText(HwUtl.formatCijfer(localCursor.getColCijfer()));
		            }
		            if (txtFactor != null) {
		            	txtFactor.setText("(" + HwUtl.formatCijfer(localCursor.getColFactor()) + " x)");
		            }

		            // the view must be returned to our activity
		            return v;
		        }
		    	}
		    
			/**
			 * Toggles the bottom button bar. Hiding plays buttons_down and sets llBottom to GONE
			 * only when the animation ends, so the bar stays visible while it slides away. Showing
			 * makes llBottom VISIBLE as buttons_up starts, so the slide can be seen. In both cases
			 * the arrow icon flips at the end of the animation.
			 */
			private final View.OnClickListener ibShowHideOnClick = new View.OnClickListener(){
				public void onClick(View v){
		    		if (mShowButtons)
		    			{ // Now visible: hide them
		    			mShowButtons = false;
		        	    Animation animation2 = AnimationUtils.loadAnimation(myContext, R.anim.buttons_down);
		        	    animation2.setAnimationListener(new Animation.AnimationListener() {
		        	        public void onAnimationEnd(Animation animation) {
		        	            llBottom.setVisibility(ViewGroup.GONE);
		        	            ibShowHide.setImageResource(R.drawable.up);
		        	        }
		        	        
		        	        public void onAnimationRepeat(Animation animation) {
		        	        }
		        	        
		        	        public void onAnimationStart(Animation animation) {
		        	        }
		        	    });
		        	    llShowHide.startAnimation(animation2);
		    			} 
		    		else 
		    			{
		    			mShowButtons = true;
		        	    Animation animation2 = AnimationUtils.loadAnimation(myContext, R.anim.buttons_up);
		        	    animation2.setAnimationListener(new Animation.AnimationListener() {
		        	        public void onAnimationEnd(Animation animation) {
				        	    ibShowHide.setImageResource(R.drawable.down);		        	            
		        	        }
		        	        
		        	        public void onAnimationRepeat(Animation animation) {
		        	        }
		        	        
		        	        public void onAnimationStart(Animation animation) {
		        	            llBottom.setVisibility(ViewGroup.VISIBLE);
		        	        }
		        	    });
		        	    llShowHide.startAnimation(animation2);
		    			}
		    		}
				};		
			
			/**
			 * The three bottom-bar buttons run the same actions as menu items 0, 1 and 2.
			 */
			private final View.OnClickListener lblNieuwOnClick = new View.OnClickListener(){
				public void onClick(View v){
					NieuwCijfer();
				}
				};
			private final View.OnClickListener lblShareOnClick = new View.OnClickListener(){
				public void onClick(View v){
					Share();
				}
				};
			private final View.OnClickListener lblOpruimenOnClick = new View.OnClickListener(){
				public void onClick(View v){
					Opruimen();
				}
				};

		
		}// End class CijferVakList
