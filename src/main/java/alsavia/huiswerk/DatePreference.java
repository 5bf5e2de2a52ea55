/*
 * A preference that stores a date as one int, year * 10000 + month * 100 + day, with the month
 * zero-based as DatePicker reports it, and shows that date as its summary. The constructors load
 * the stored value, or 20110001 when none is stored. The dialog's DatePicker reports changes into
 * a pending value. Closing with the positive button moves that value into iDatum and the summary,
 * then writes iDatum to the default shared preferences.
 */
package alsavia.huiswerk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import alsavia.huiswerk.lib.HomeWorkUtils;

import java.util.Date;

public class DatePreference extends DialogPreference implements DatePicker.OnDateChangedListener {

	public DatePreference(Context context, AttributeSet attrs) 
		{
		super(context, attrs);
		myContext = context;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		int i = prefs.getInt(getKey(), this.defaultDatum());
		this.setDate(i);
		}

	public DatePreference(Context context, AttributeSet attrs, int defStyle) 
		{
		super(context, attrs, defStyle);
		myContext = context;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		int i = prefs.getInt(getKey(), this.defaultDatum());
		this.setDate(i);
		}
    
 	private int iDatum;
	private DatePicker datePicker;
	private Context myContext = null;
    /** Date picked in the dialog, 0 when there is none pending. */
    private int changedValueCanBeNull;
    
    @Override
    protected View onCreateDialogView() 
	    {
	    datePicker = new DatePicker(getContext());
	    int i = this.getDate();
	    // Decodes the stored int, e.g. 20110315 gives year 2011, month index 3 and day 15, in the
	    // zero-based month form that init expects.
	    int iYear = i/10000;
	    int iMonth = (i%10000)/100;
	    int iDay = i%100;
	    datePicker.init(iYear, iMonth, iDay, this);
		return datePicker;
    	}

    public int getDate() 
    	{
        int r;
        try 
	        {
	    	r = iDatum;
	        } 
        catch(Exception e) 
	        {
	    	r = this.defaultDatum();
	        }
        return r;
    	}

    /**
     * Every call also refreshes the summary, so the constructors, restore and dialog close all
     * keep the shown date in step with iDatum.
     */
    public void setDate(int i)
	    {
		iDatum = i;
		int iYear = iDatum/10000;
		int iMonth = (iDatum%10000)/100;
		int iDay = iDatum%100;
        Date dtDatum = new Date((int)iYear-1900, (int)iMonth, (int)iDay);
        String strDatum = HomeWorkUtils.formatDate("EEEE dd MMMM yyyy", dtDatum);
		setSummary(strDatum);
	    }
    
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object def) 
    	{
		// On restore, the date loaded in the constructor is kept, and only its summary is rendered
		// again.
		if (restoreValue) 
			{
			this.setTheDate(iDatum);
			} else {
			this.setDate(this.defaultDatum());
			}
    	}
    
	public void onDateChanged(DatePicker view, int year, int month, int day) {
        // Kept until the dialog is closed, then taken over into the summary.
		changedValueCanBeNull = year * 10000 + month * 100 + day;
	}
    
    /**
     * Stores the current date to the shared preferences
     * @param shouldSave indicates whether the preference is to be saved
     */
    @Override
    protected void onDialogClosed(boolean shouldSave) 
    	{
		// A pending value of 0 means nothing was picked, so the current date is saved unchanged.
		// An applied pending value is cleared so it cannot be applied again.
		if (shouldSave && changedValueCanBeNull != 0) 
			{
            this.setTheDate(changedValueCanBeNull);
            changedValueCanBeNull = 0;
			}

	    if (shouldSave) 
	        {
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext.getApplicationContext());
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putInt(getKey(), iDatum); 
    		editor.commit();
	        }
    	}
    
    private void setTheDate(int i)
	    {
		this.setDate(i);
	    }

    public static int defaultDatum() 
    	{
		return 20110001; // 1st of January of 2011
    	}

	public void onClick(DialogInterface dialog, int which) 
	    {
        super.onClick(dialog, which);
        datePicker.clearFocus();
        // Feeds the picker's current values through onDateChanged so a pending value exists even
        // when no change event fired, e.g. when the shown date is confirmed as it is.
        this.onDateChanged(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        this.onDialogClosed(which == DialogInterface.BUTTON_POSITIVE);
	    }	
}
