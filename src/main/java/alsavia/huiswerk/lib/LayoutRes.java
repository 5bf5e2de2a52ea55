package alsavia.huiswerk.lib;

/**
 * Layout ids of the library's screens, dialogs and widgets; each names its R entry.
 */
public abstract class LayoutRes {
	public static final int colorPickerDialog = R.layout.colorpickerdialog;
}
