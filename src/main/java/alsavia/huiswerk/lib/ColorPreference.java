/*
 * Stores a colour under the preference's key, picked in a ColorPickerDialog whose container is
 * used as the dialog's view. The constructors load the stored value or the default resource
 * colour. On OK the picker's HSV values become the colour, which is committed to default
 * SharedPreferences and then passed to callChangeListener.
 */
package alsavia.huiswerk.lib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import alsavia.huiswerk.lib.ColorPickerDialog.ColorPickerListener;

public class ColorPreference extends DialogPreference implements
		ColorPickerListener {

	private Context context;

	private int color;
	private ColorPickerDialog colorDialog;

	private int getDefaultColor() {
		return context.getResources().getColor(
				ColorRes.defaultColor);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
		boolean positive = which == DialogInterface.BUTTON_POSITIVE;
		if (positive)
			color = Color.HSVToColor(colorDialog.hsv);
		onDialogClosed(positive);
		if (positive)
			callChangeListener(color);
	}

	/**
	 * The picker's own callbacks stay empty; the preference dialog's buttons decide the result.
	 */
	@Override
	public void onOk(ColorPickerDialog dialog, int color) {}

	@Override
	protected View onCreateDialogView() {
		// A fresh picker is built each time the dialog opens, starting from the current colour,
		// and kept so onClick can read its hsv values.
		colorDialog = new ColorPickerDialog(context, color, this);
		return colorDialog.container;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Save to storage only if the user clicked OK
		if (positiveResult) {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context
							.getApplicationContext());
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(getKey(), color);
			editor.commit();
			Log.e("==========================", getKey() + " " + color);
		}
	}

	private void restoreColor(int color) {
		setColor(color);
	}

	public void setColor(int color) {
		this.color = color;
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		if (restore)
			restoreColor(color);
		else
			setColor(this.getDefaultColor());
	}

	public ColorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		// getKey already returns the key here because the superclass constructor has read it from
		// attrs.
		setColor(sp.getInt(getKey(), getDefaultColor()));
	}

	@Override
	public void onCancel(ColorPickerDialog dialog) {}

	public ColorPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		setColor(sp.getInt(getKey(), getDefaultColor()));
	}
}
