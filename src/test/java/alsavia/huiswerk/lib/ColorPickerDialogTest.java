/*
 * Shows a ColorPickerDialog over a plain activity, starting from red, touches its colour box and
 * presses OK, then checks that onOk handed the listener white.
 */
package alsavia.huiswerk.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerDialogTest {
	/**
	 * Set by the listener: onOk stores the colour, onCancel stores -1.
	 */
	private int picked;

	@Test
	public void okHandsThePickedColorToTheListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ColorPickerDialog picker = new ColorPickerDialog(activity, Color.RED, new ColorPickerDialog.ColorPickerListener() {
			@Override
			public void onCancel(ColorPickerDialog dialog) {
				picked = -1;
			}

			@Override
			public void onOk(ColorPickerDialog dialog, int color) {
				picked = color;
			}
		});
		picker.show();
		ShadowLooper.idleMainLooper();
		AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The box has to be in the shown dialog's view tree, found through
		// ResourceIds.colorPickerBox.
		assertNotNull(shown.findViewById(ResourceIds.colorPickerBox));
		// A touch on the box at the left edge takes all saturation away: white at the top.
		picker.colorBox.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the OK listener run before picked is checked.
		ShadowLooper.idleMainLooper();
		assertEquals(Color.WHITE, picked);
	}
}
