package alsavia.huiswerk.lib;

import android.graphics.Rect;

/**
 * Implementations fill the Rect and the int[2] passed to them in place rather than returning new
 * objects. The loc array therefore needs at least two slots. One object combines the geometry
 * queries with the drag callbacks, and every callback takes the same seven arguments. dragView is
 * typed Object, so an implementation must cast it before use. onDropAccepted answers true to
 * accept the drop and false to refuse it.
 */
public interface DragSource2 {
	/**
	 * Tell the drag layout to collect the view's visible hit rect.
	 * @param r  A rect that is owned by the view.  The caller should
	 *           modify it in place.
	 */
	void getHitRect(Rect r);

	/**
	 * Tell the drag layout to collect the view's location on-screen.
	 * @param loc  An int[2] to be filled in with the view's location.  The
	 *             caller should modify the array in place.
	 */
	void getLocationOnScreen(int[] loc);

	/**
	 * @return the left coordinate
	 */
	int getLeft();

	/**
	 * @return the top coordinate
	 */
	int getTop();

	/**
	 * Check whether this drop target would accept a drop of the given source and data.
	 *
	 * @param source    The drag source originating the drop.
	 * @param x			X of touch-position
	 * @param y			Y of touch-position
	 * @param xOffset 	X-offset
	 * @param yOffset 	Y-offset
	 * @param dragInfo	info about drag
	 * @param dragView	the view dropped
	 *
	 * @return A boolean, true indicating that the drop will be accepted
	 *         and false indicating that it won't.
	 */
	boolean onDropAccepted(DragSource source, int x, int y, int xOffset, int yOffset,
				DragInfo dragInfo, Object dragView);

	/**
	 * A drag operation has started
	 *
	 * @param source  An object representing where the drag originated
	 * @param x			X of touch-position
	 * @param y			Y of touch-position
	 * @param xOffset 	X-offset
	 * @param yOffset 	Y-offset
	 * @param dragInfo	info about drag
	 * @param dragView	the view dropped
	 */
	void onDragStarted(DragSource source, int x, int y, int xOffset, int yOffset, 
				DragInfo dragInfo, Object dragView);

	/**
	 * The drag has entered this drop location.
	 *
	 * @param source  An object representing where the drag originated
	 * @param x			X of touch-position
	 * @param y			Y of touch-position
	 * @param xOffset 	X-offset
	 * @param yOffset 	Y-offset
	 * @param dragInfo	info about drag
	 * @param dragView	the view dropped
	 */
	void onDragEntered(DragSource source, int x, int y, int xOffset, int yOffset,
				DragInfo dragInfo, Object dragView);

	/**
	 * The drag has moved over this drop location.
	 *
	 * @param source  An object representing where the drag originated
	 * @param x			X of touch-position
	 * @param y			Y of touch-position
	 * @param xOffset 	X-offset
	 * @param yOffset 	Y-offset
	 * @param dragInfo	info about drag
	 * @param dragView	the view dropped
	 */
	void onDragMoved(DragSource source, int x, int y, int xOffset, int yOffset,
				DragInfo dragInfo, Object dragView);

	/**
	 * The drag has exited this drop location.
	 *
	 * @param source  An object representing where the drag originated
	 * @param x			X of touch-position
	 * @param y			Y of touch-position
	 * @param xOffset 	X-offset
	 * @param yOffset 	Y-offset
	 * @param dragInfo	info about drag
	 * @param dragView	the view dropped
	 */
	void onDragExited(DragSource source, int x, int y, int xOffset, int yOffset,
				DragInfo dragInfo, Object dragView);
}
