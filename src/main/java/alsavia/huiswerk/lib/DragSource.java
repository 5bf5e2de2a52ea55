package alsavia.huiswerk.lib;

import android.view.View;

/**
 * Implemented by views a drag can start from. The source is told the drop target and outcome once
 * the drop ends.
 */
public interface DragSource 
{
    /**
     * Notification when a drop from this source has completed.
     */
    void onDropCompleted(View target, boolean success);

    /**
     * Hands the drag controller to this source.
     */
    void setDragController(DragController controller);

}
