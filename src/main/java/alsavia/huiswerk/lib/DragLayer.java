/*
 * Frame layout that hands key, touch-intercept, touch and unhandled-move events to its
 * DragController, so a drag in progress sees touches before child views do. setDragController must
 * be called before the first event, because every forwarding method uses the field with no null
 * check. The two DragListener callbacks do nothing.
 */
package alsavia.huiswerk.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DragLayer extends FrameLayout implements DragController.DragListener {
	DragController dragController;

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The controller gets the key first, and normal dispatch runs only if it returns false.
		return dragController.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return dragController.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return dragController.onTouchEvent(ev);
	}

	@Override
	public boolean dispatchUnhandledMove(View focused, int direction) {
		return dragController.dispatchUnhandledMove(focused, direction);
	}

	public void setDragController(DragController dragController) {
		this.dragController = dragController;
	}

	@Override
	public void onDragStart(DragSource source, Object info, int dragAction) {
	}

	@Override
	public void onDragReset() {
	}
}
