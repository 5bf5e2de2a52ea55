package alsavia.huiswerk.lib;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;

/**
 * Runs the drag of a menu tile inside a DragLayer. MenuFragment starts it on a long press. While
 * the finger moves, the drop target under it (hit-tested through getHitRect and
 * getLocationOnScreen) gets onDragEntered and the one it leaves onDragExited. On release the
 * target under the finger is asked onDropAccepted; if it accepts, it gets onDragMoved once, where
 * DragDropMenuOption caches its own values and takes over the source's, and then the source gets
 * onDropCompleted and takes over the cached values. onDragMoved is sent only at that point, since
 * a second call would cache the source's values instead of the target's. All x and y arguments
 * are raw screen coordinates of the finger; the offsets are the finger's position inside the
 * dragged view.
 */
public class DragController {
	/** The only kind of drag: the tile moves to the target and the target's tile moves back. */
	public static final int DRAG_ACTION = 0;

	/** Told when a drag starts and when it has ended. */
	public interface DragListener {
		void onDragStart(DragSource source, Object info, int dragAction);

		void onDragReset();
	}

	private DragLayer dragLayer;
	private final ArrayList<DragSource2> dropTargets = new ArrayList<DragSource2>();
	private boolean dragging = false;
	private View dragView;
	private DragSource dragSource;
	private Object dragInfo;
	private DragSource2 lastTarget;
	private int touchX, touchY;
	private int xOffset, yOffset;
	private final Rect hitRect = new Rect();
	private final int[] location = new int[2];

	/**
	 * The controller works in screen coordinates and needs nothing from the context.
	 */
	public DragController(Context context) {
	}

	public void setDragLayer(DragLayer layer) {
		dragLayer = layer;
	}

	public void addDropTarget(DragSource2 target) {
		dropTargets.add(target);
	}

	public void startDrag(View v, DragSource source, Object info, int dragAction) {
		v.getLocationOnScreen(location);
		xOffset = touchX - location[0];
		yOffset = touchY - location[1];
		dragView = v;
		dragSource = source;
		dragInfo = info;
		lastTarget = null;
		dragging = true;
		// The dragged tile is shown faded until the drag ends.
		v.setAlpha(0.5f);
		// Keeps the pager and the drawer around the layer from taking over the finger.
		ViewParent parent = dragLayer.getParent();
		if (parent != null)
			parent.requestDisallowInterceptTouchEvent(true);
		for (DragSource2 target : dropTargets)
			target.onDragStarted(source, touchX, touchY, xOffset, yOffset, null, info);
		dragLayer.onDragStart(source, info, dragAction);
	}

	/** Keys are swallowed while a drag runs. */
	public boolean dispatchKeyEvent(KeyEvent event) {
		return dragging;
	}

	/**
	 * Sees every event before the tiles do, so it always knows where the finger is; once a drag
	 * runs it takes the gesture over from the tile.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return handleTouch(ev);
	}

	public boolean onTouchEvent(MotionEvent ev) {
		return handleTouch(ev);
	}

	public boolean dispatchUnhandledMove(View focused, int direction) {
		return false;
	}

	private boolean handleTouch(MotionEvent ev) {
		touchX = (int) ev.getRawX();
		touchY = (int) ev.getRawY();
		if (!dragging)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			track();
			break;
		case MotionEvent.ACTION_UP:
			drop();
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		}
		return true;
	}

	private DragSource2 findTarget() {
		for (DragSource2 target : dropTargets) {
			target.getHitRect(hitRect);
			target.getLocationOnScreen(location);
			hitRect.offset(location[0] - target.getLeft(), location[1] - target.getTop());
			if (hitRect.contains(touchX, touchY))
				return target;
		}
		return null;
	}

	private void track() {
		DragSource2 target = findTarget();
		if (target != lastTarget) {
			if (lastTarget != null)
				lastTarget.onDragExited(dragSource, touchX, touchY, xOffset, yOffset, null, dragInfo);
			if (target != null)
				target.onDragEntered(dragSource, touchX, touchY, xOffset, yOffset, null, dragInfo);
			lastTarget = target;
		}
	}

	private void drop() {
		track();
		DragSource2 target = lastTarget;
		if (target != null) {
			target.onDragExited(dragSource, touchX, touchY, xOffset, yOffset, null, dragInfo);
			lastTarget = null;
			boolean accepted = target.onDropAccepted(dragSource, touchX, touchY, xOffset, yOffset, null, dragInfo);
			if (accepted)
				target.onDragMoved(dragSource, touchX, touchY, xOffset, yOffset, null, dragInfo);
			dragSource.onDropCompleted((View) target, accepted);
		}
		endDrag();
	}

	private void endDrag() {
		if (lastTarget != null)
			lastTarget.onDragExited(dragSource, touchX, touchY, xOffset, yOffset, null, dragInfo);
		lastTarget = null;
		dragView.setAlpha(1f);
		dragging = false;
		dragLayer.onDragReset();
	}
}
