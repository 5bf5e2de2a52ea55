/*
 * Shows an AlertDialog for picking a color in HSV form, with a vertical hue strip and a
 * saturation/value box. The hsv array is the one piece of state that touch handlers, cursor
 * placement and the result all share. Each touch writes into it, then the box hue, the cursor
 * positions and the new-color swatch are refreshed from it. Cursors are first placed by a one-shot
 * layout listener, because their positions depend on measured view sizes. OK reports the current
 * color to the listener, while the Cancel button and a dismiss-cancel both call onCancel; a null
 * listener is skipped.
 */
package alsavia.huiswerk.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Simple color picker dialog.
 * <p>
 * This is a class to be instantiated and then call the show() method.
 */
public class ColorPickerDialog {
	final AlertDialog dialog;
	final ColorPickerListener listener;
	final View hueArea, newColorView;
	final AmbilWarnaKotak colorBox;
	final ImageView hueCursor, colorCursor;
	final View originalColorView;
	final ViewGroup container;
	final TextView hintView;
	/**
	 * Hue is in degrees [0, 360); saturation and value are in [0, 1]. This array is the whole
	 * selection, and getColor turns it into an ARGB int.
	 */
	final float[] hsv = new float[3];

	private int getColor() {
		return Color.HSVToColor(hsv);
	}

	private float getHue() {
		return hsv[0];
	}

	private float getSaturation() {
		return hsv[1];
	}

	private float getValue() {
		return hsv[2];
	}

	private void setHue(float hue) {
		hsv[0] = hue;
	}

	private void setSaturation(float sat) {
		hsv[1] = sat;
	}

	private void setValue(float val) {
		hsv[2] = val;
	}

	/**
	 * Maps hue to a y offset with higher hues nearer the top: on a 300px strip, hue 120 gives y =
	 * 300 - 120*300/360 = 200. Hue 0 would land at the bottom edge, so it wraps to y 0, the same
	 * place as 360.
	 */
	protected void moveHueCursor() {
		float y = hueArea.getMeasuredHeight() - (getHue() * hueArea.getMeasuredHeight() / 360);
		if (y == hueArea.getMeasuredHeight()) y = 0.f;

		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) hueCursor.getLayoutParams();
		// Margins are measured from the container's content area, which is why its padding is
		// subtracted; subtracting half the cursor size centres it on the point.
		p.leftMargin = (int) (hueArea.getLeft() - Math.floor(hueCursor.getMeasuredWidth() / 2) - container.getPaddingLeft());
		p.topMargin = (int) (hueArea.getTop() + y - Math.floor(hueCursor.getMeasuredHeight() / 2) - container.getPaddingTop());
		hueCursor.setLayoutParams(p);
	}

	/**
	 * Saturation grows from left to right and value falls from top to bottom: in a 200x200 box,
	 * saturation 0.5 and value 0.25 give x 100, y 150.
	 */
	protected void moveColorCursor() {
		float x = getSaturation() * colorBox.getMeasuredWidth();
		float y = (1.f - getValue()) * colorBox.getMeasuredHeight();

		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) colorCursor.getLayoutParams();
		p.leftMargin = (int) (colorBox.getLeft() + x - Math.floor(colorCursor.getMeasuredWidth() / 2) - container.getPaddingLeft());
		p.topMargin = (int) (colorBox.getTop() + y - Math.floor(colorCursor.getMeasuredHeight() / 2) - container.getPaddingTop());
		colorCursor.setLayoutParams(p);
	}

    /**
     * Show the dialog.
     */
	public void show() {
		dialog.show();
	}

    /**
     * Interface for result/cancel handler.
     */
	public interface ColorPickerListener {
        /**
         * Called when the user clicked 'Cancel' or cancelled the dialog
         * @param dialog the dialog
         */
		void onCancel(ColorPickerDialog dialog);

        /**
         * Called when the user clicked 'OK'
         * @param dialog the dialog
         * @param color the color selected
         */
		void onOk(ColorPickerDialog dialog, int color);
	}

    /**
     * Constructor
     * @param context the context to use
     * @param color the initial color to show
     * @param listener call back for the selected color
     */
	public ColorPickerDialog(Context context, int color, ColorPickerListener listener) {
		this.listener = listener;
		// The hsv array must be filled before the box hue and the cursors are read from it.
		Color.colorToHSV(color, hsv);

		LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(LayoutRes.colorPickerDialog, null);

		hueArea = view.findViewById(ResourceIds.colorPickerHue);
		colorBox = (AmbilWarnaKotak) view.findViewById(ResourceIds.colorPickerBox);
		hueCursor = (ImageView) view.findViewById(ResourceIds.colorPickerHueCursor);
		originalColorView = view.findViewById(ResourceIds.colorPickerOldColor);
		newColorView = view.findViewById(ResourceIds.colorPickerNewColor);
		colorCursor = (ImageView) view.findViewById(ResourceIds.colorPickerCursor);
		container = (ViewGroup) view.findViewById(ResourceIds.colorPickerContainer);
		hintView = (TextView) view.findViewById(ResourceIds.colorPickerHint);

		colorBox.setHue(getHue());
		// Both swatches start at the initial color; only the new one changes later, so the old one
		// stays for comparison.
		originalColorView.setBackgroundColor(color);
		newColorView.setBackgroundColor(color);

		hueArea.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down, move and up are all handled, so both taps and drags select; any other
				// action is not consumed.
				if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
					float y = event.getY();
					// A touch above the strip clamps to y 0, which gives hue 360, and that is
					// wrapped to 0 below.
					if (y < 0.f) y = 0.f;
					if (y > hueArea.getMeasuredHeight()) y = hueArea.getMeasuredHeight() - 0.001f; // to avoid looping to 360 again
					// This inverts the cursor mapping: on a 300px strip, y 200 gives 360 - 1.2*200
					// = 120.
					float hue = 360f - ((360f / hueArea.getMeasuredHeight()) * y);
					if (hue == 360f) hue = 0;
					setHue(hue);

					// update view
					colorBox.setHue(getHue());
					moveHueCursor();
					newColorView.setBackgroundColor(getColor());
					return true;
				}
				return false;
			}
		});

		colorBox.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
					float x = event.getX();
					float y = event.getY();
					if (x < 0.f) x = 0.f;
					// Coordinates are clamped to the box so that saturation and value stay within
					// [0, 1].
					if (x > colorBox.getMeasuredWidth()) x = colorBox.getMeasuredWidth();
					if (y < 0.f) y = 0.f;
					if (y > colorBox.getMeasuredHeight()) y = colorBox.getMeasuredHeight();

					// With a 200x200 box, x 100 gives saturation 0.5 and y 150 gives value 1 -
					// 0.75 = 0.25.
					setSaturation(1.f / colorBox.getMeasuredWidth() * x);
					setValue(1.f - (1.f / colorBox.getMeasuredHeight() * y));

					// update view
					moveColorCursor();
					newColorView.setBackgroundColor(getColor());
					return true;
				}
				return false;
			}
		});

		dialog = new AlertDialog.Builder(context)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// The color is read when the click happens, so it reflects the last touch.
				if (null != ColorPickerDialog.this.listener) ColorPickerDialog.this.listener.onOk(ColorPickerDialog.this, getColor());
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				if (null != ColorPickerDialog.this.listener) ColorPickerDialog.this.listener.onCancel(ColorPickerDialog.this);
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Back or outside-touch cancellation is reported through the same onCancel as the
				// Cancel button.
				if (null != ColorPickerDialog.this.listener) ColorPickerDialog.this.listener.onCancel(ColorPickerDialog.this);
			}
		}).create();
		dialog.setView(view, 0, 0, 0, 0);

		// Measured sizes are zero until the first layout pass, so the cursors are placed then; the
		// listener removes itself so it runs only once.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				moveHueCursor();
				moveColorCursor();
				view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}


}
