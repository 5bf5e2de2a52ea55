/*
 * A preference that stores a color as an int under its key and edits it through an
 * AmbilWarnaDialog, whose view becomes the dialog content. The constructors load the stored value,
 * or white when none is stored. When the positive button is pressed, the picker's HSV is converted
 * to a color and written back to the default shared preferences.
 */
package alsavia.huiswerk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

public class ColorPreference extends DialogPreference implements AmbilWarnaDialog.OnAmbilWarnaListener {

	public ColorPreference(Context context, AttributeSet attrs) 
		{
		super(context, attrs);
		myContext = context;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		// The key comes from the XML attributes already applied by the super constructor, so the
		// stored color can be read here.
		int i = prefs.getInt(getKey(), this.defaultColor());
		this.setColor(i);
		}

	public ColorPreference(Context context, AttributeSet attrs, int defStyle) 
		{
		super(context, attrs, defStyle);
		myContext = context;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		int i = prefs.getInt(getKey(), this.defaultColor());
		this.setColor(i);
		}
    
 	private int iColor;
	private AmbilWarnaDialog colorPicker;
	private Context myContext = null;
    private int changedValueCanBeNull;
    
    @Override
    protected View onCreateDialogView() 
	    {
		// A new picker is built each time the dialog opens, starting from the current color;
		// onClick reads its HSV later.
		colorPicker = new AmbilWarnaDialog(myContext, iColor, this);
		return colorPicker.viewContainer;
    	}

	public void onOk(AmbilWarnaDialog dialog, int color) 
		{
		}
	public void onCancel(AmbilWarnaDialog dialog) 
		{
		}  		

    public int getColor() 
    	{
        int r;
        try 
	        {
	    	r = iColor;
	        } 
        catch(Exception e) 
	        {
	    	r = this.defaultColor();
	        }
        return r;
    	}

    public void setColor(int i)
	    {
		iColor = i;
	    }
    
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object def) 
    	{
		// On restore, the color loaded in the constructor is kept. Otherwise it resets to white,
		// and nothing is written to the preferences.
		if (restoreValue) 
			{
			this.setTheColor(iColor);
			} else {
			this.setColor(this.defaultColor());
			}
    	}
    
    /**
     * Stores the current color to the shared preferences
     * @param shouldSave indicates whether the preference is to be saved
     */
    @Override
    protected void onDialogClosed(boolean shouldSave) 
    	{
        if (shouldSave) 
	        {
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext.getApplicationContext());
    		SharedPreferences.Editor editor = prefs.edit();
    		// iColor already holds the picked color here, because onClick sets it before calling
    		// this method.
    		editor.putInt(getKey(), iColor); 
    		editor.commit();
	        }
    	}
    
    private void setTheColor(int i)
	    {
		setColor(i);
	    }

    public static int defaultColor() 
    	{
		return Color.WHITE;
    	}

	public void onClick(DialogInterface dialog, int which) 
	    {
        super.onClick(dialog, which);
        // The picker's HSV is read only when the positive button was pressed, which also
        // stores it.
        if (which == DialogInterface.BUTTON_POSITIVE)
	        {
	        iColor = Color.HSVToColor(colorPicker.currentColorHsv);
	        }
        this.onDialogClosed(which == DialogInterface.BUTTON_POSITIVE);
	    }	
}
