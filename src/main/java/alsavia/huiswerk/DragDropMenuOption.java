/*
 * A cell of a drag-and-drop menu that acts as both drag source and drop target and holds an image,
 * a label, a view id and a function number. A drop swaps two cells in two steps. First, onDrop on
 * the target caches the target's own image, text, id and function and takes over the source's.
 * Then onDropCompleted on the source copies the target's cached values back and saves both
 * functions under their preference keys. The second step reads the cached fields, so it relies on
 * onDrop having run first, and setViews must be called before any drag.
 */
package alsavia.huiswerk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DragDropMenuOption extends LinearLayout implements DragSource, DropTarget
	{
	ImageView mImage = null;
	TextView mText = null;
	Drawable mDrawableOld = null;
	/**
	 * Field initialisers run after the LinearLayout constructor, so this captures the background
	 * set from the layout attributes; exit, drop and unselect restore it.
	 */
	Drawable mDrawableBackground = getBackground();
	Resources res = getResources();
	Drawable mDrawableBackgroundDrop = res.getDrawable(R.drawable.menubackgrounddrop);
	Drawable mDrawableBackgroundSelected = res.getDrawable(R.drawable.menubackgroundselected);
	String mTextOld = "";
	int mFunc = 0;
	int mFuncOld = 0;
	int mIdOld = 0;
	/**
	 * Key under which this cell's function number is stored; it stays empty until setPrefString is
	 * called.
	 */
	String mPrefString = "";

	public DragDropMenuOption(Context context) 
		{
	    super(context);
		}

	public DragDropMenuOption(Context context, AttributeSet attrs) 
		{
	    super(context, attrs);
		}

	public void setDragController(DragController dragger) 
		{
	    // Do nothing
		}

	public void setViews(ImageView iv, TextView tv) 
		{
	    mImage = iv;
	    mText = tv;
		}

	public void setFunc(int iFunc) 
		{
	    mFunc = iFunc;
		}

	public void setPrefString(String strPref) 
		{
	    mPrefString = strPref;
		}
	
	public ImageView getImage() 
		{
	    return mImage;
		}
	
	public TextView getText() 
		{
	    return mText;
		}
	
	public Drawable getDrawableOld() 
		{
	    return mDrawableOld;
		}
	
	public String getTextOld() 
		{
	    return mTextOld;
		}
	
	public int getFunc() 
		{
	    return mFunc;
		}
	
	public String getPrefString() 
		{
	    return mPrefString;
		}
	
	public int getFuncOld() 
		{
	    return mFuncOld;
		}
	
	public int getIdOld() 
		{
	    return mIdOld;
		}
	
	public void onDropCompleted(View target, boolean success) 
    	{
        // Copy the old image of the cell where we have dropped a button
        // back into the cell that is the source of the drag.
    	if (success) 
	        {
        	DragDropMenuOption targetCell = (DragDropMenuOption)target;
        	mImage.setImageDrawable(targetCell.getDrawableOld());
        	mText.setText(targetCell.getTextOld());
        	this.setId(targetCell.getIdOld());
        	this.mFunc = targetCell.getFuncOld();
        	
    		// Both cells' functions are written in one commit. If this source held 3 and the
    		// target held 5, this cell's key now gets 5 and the target's key gets 3.
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HuisWerkMain.AppContext);
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putInt(mPrefString, mFunc); 
    		editor.putInt(targetCell.getPrefString(), targetCell.getFunc()); 
    		editor.commit();
        	}
    	}

	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) 
		{
		// A drop ends the hover, so the highlight set by onDragEnter is removed first.
		this.setBackgroundDrawable(mDrawableBackground);

        // Caching which button has been dropped into this cell
		mDrawableOld = mImage.getDrawable();
		mTextOld = mText.getText().toString();
		mIdOld = this.getId();
		mFuncOld = this.mFunc;
		
        // Copying the source button into this target cell
		DragDropMenuOption sourceCell = (DragDropMenuOption) source;
	    mImage.setImageDrawable(sourceCell.getImage().getDrawable());
        mText.setText(sourceCell.getText().getText());
		this.mFunc = sourceCell.getFunc();
		this.setId(sourceCell.getId());
		}

	public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) 
		{
	    // Highlights the cell while a dragged button hovers over it; onDragExit and onDrop put the
	    // normal background back.
	    this.setBackgroundDrawable(mDrawableBackgroundDrop);
		}

	public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
		}

	public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) 
		{
	    this.setBackgroundDrawable(mDrawableBackground);
		}

	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
	    	int yOffset, DragView dragView, Object dragInfo) {

	    // Any source is accepted, but onDrop casts it to DragDropMenuOption, so only these cells
	    // can act as sources.
	    return true;
	}

	@Override
	public Rect estimateDropLocation(DragSource source, int x, int y,
	    	int xOffset, int yOffset, DragView dragView, Object dragInfo,
	    	Rect recycle) {
	    return null;
	}
	
	@Override
	public boolean performClick() {
	    return super.performClick();
	}
	
	@Override
	public boolean performLongClick() {
	    return super.performLongClick();
	}
	
	/**
	 * Lets a caller mark a cell as selected with a background distinct from the drop highlight;
	 * setUnselectedBackground returns it to normal.
	 */
	public void setSelectedBackground() 
		{
	    this.setBackgroundDrawable(mDrawableBackgroundSelected);
		}

	public void setUnselectedBackground() 
		{
	    this.setBackgroundDrawable(mDrawableBackground);
		}
	}
