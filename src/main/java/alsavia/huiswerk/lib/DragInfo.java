package alsavia.huiswerk.lib;

/**
 * Type of the drag-info argument of the DragSource2 callbacks. It carries nothing; DragController
 * passes null.
 */
public class DragInfo {
}
