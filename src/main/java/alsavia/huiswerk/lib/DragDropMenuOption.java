/*
 * Menu option view that serves both as the thing dragged and as the place it is dropped, so two
 * options can swap places. While a dragged option moves over it, this view saves its own icon,
 * text, tag and function number in the *Old fields and shows the dragged option's values instead.
 * When the drop succeeds, onDropCompleted copies the target's saved values into this option. It
 * then writes both function numbers to default shared preferences, each under its option's key.
 * setViews has to be called first, since image and text start null.
 */
package alsavia.huiswerk.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DragDropMenuOption extends LinearLayout implements DragSource, DragSource2 {
	Context context = null;
	ImageView image = null;
	TextView text = null;
	Drawable defaultBackground = null;
	Drawable selectedBackground = null;
	Drawable highlightBackground = null;
	/**
	 * These fields are filled by onDragMoved and read by the dragged option in onDropCompleted.
	 * They hold this option's values from before it took on the dragged one's.
	 */
	Drawable drawableOld = null;
	String textOld = "";
	int func = 0;
	int funcOld = 0;
	int idOld = 0;
	/**
	 * Preference key for func; it stays empty until setPrefString is called.
	 */
	String prefString = "";
	
	@Override
	public void onDragStarted(DragSource source, int x, int y, int xOffset, int yOffset, DragInfo dragInfo, Object extra) {
	}

	@Override
	public boolean onDropAccepted(DragSource source, int x, int y, int xOffset, int yOffset, DragInfo dragInfo, Object extra) {
		return true;
	}
	
	@Override
	public void onDropCompleted(View dropTarget, boolean success) {
		if (success)
		{
			// The drop target must be another DragDropMenuOption, or this cast throws.
			DragDropMenuOption ddmo = (DragDropMenuOption) dropTarget;
			image.setImageDrawable(ddmo.getDrawableOld());
			text.setText(ddmo.getTextOld());
			setTag(ddmo.getIdOld());
			func = ddmo.getFuncOld();

			// Store in preferences

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor edit = prefs.edit();

			// ddmo.getFunc() now holds the function this option had before the drag, so these two
			// writes record the swapped layout in one commit.
			edit.putInt(getPrefString(), func);
			edit.putInt(ddmo.getPrefString(), ddmo.getFunc());

			edit.commit();

		}
	}
	
	@Override
	public void onDragMoved(DragSource source, int x, int y, int xOffset, int yOffset, DragInfo dragInfo, Object extra) {
		// Undoes the selected background set by onDragEntered.
		setBackgroundDrawable(defaultBackground);
		drawableOld = image.getDrawable();
		textOld = text.getText().toString();
		// The tag must hold an Integer, or this unboxing cast throws.
		idOld = (Integer)getTag();
		funcOld = func;
		DragDropMenuOption ddmo = (DragDropMenuOption)source;
		image.setImageDrawable(ddmo.getImage().getDrawable());
		text.setText(ddmo.getText().getText());
		func = ddmo.getFunc();
		setTag(ddmo.getTag());
	}

	@Override
	public void onDragEntered(DragSource source, int x, int y, int xOffset, int yOffset, DragInfo dragInfo, Object extra) {
		setBackgroundDrawable(selectedBackground);
	}

	@Override
	public void onDragExited(DragSource source, int x, int y, int xOffset, int yOffset, DragInfo dragInfo, Object extra) {
		setBackgroundDrawable(defaultBackground);
	}

	public DragDropMenuOption(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		Resources res = context.getResources();

		defaultBackground = getBackground();
		selectedBackground = res.getDrawable(DrawableIds.menuOptionSelected);
		highlightBackground = res.getDrawable(DrawableIds.menuOptionHighlight);
	}
	
	public void setDragController(DragController controller) {
	}
	
	public void setViews(ImageView image, TextView text) {
		this.image = image;
		this.text = text;
	}
	
	public Drawable getDrawableOld() {
		return drawableOld;
	}
	
	public int getFunc() {
		return func;
	}
	
	public int getFuncOld() {
		return funcOld;
	}
	
	public int getIdOld() {
		return idOld;
	}
	
	public ImageView getImage() {
		return image;
	}
	
	public String getPrefString() {
		return prefString;
	}

	public void setPrefString(String opt) {
		prefString = opt;
	}
	
	public TextView getText() {
		return text;
	}

	public String getTextOld() {
		return textOld;
	}
	
	@Override
	public boolean performClick() {
		return super.performClick();
	}
	
	@Override
	public boolean performLongClick() {
		return super.performLongClick();
	}
	
	public void setFunc(int function) {
		func = function;
	}

}
