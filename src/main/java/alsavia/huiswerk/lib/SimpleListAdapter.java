/*
 * Extends ArrayAdapter, handing context, resource and items to the superclass while keeping its
 * own references, plus a gray placeholderColor and a dirty flag starting false.
 */
package alsavia.huiswerk.lib;

import android.content.Context;
import android.graphics.Color;
import android.widget.ArrayAdapter;

import java.util.List;

public class SimpleListAdapter extends ArrayAdapter {
	List items;
	int placeholderColor = Color.GRAY;
	int resource;
	Context context;
	boolean dirty = false;
	
	@SuppressWarnings("unchecked")
	public SimpleListAdapter(Context context, int resource, List items) {
		super(context, resource, items);
		
		this.resource = resource;
		this.context = context;
		this.items = items;
	}

}
