/*
 * Adapter for CourseItem lists that shows each row's text view with the item's name on the item's
 * own color, using HomeWorkUtils to pick a contrasting text color. Both the closed view and the
 * drop-down rows take the row from super.getView and then recolor its text view. A row without
 * that view is returned unchanged. Items are cast to CourseItem, so the list must hold only
 * CourseItem objects.
 */
package alsavia.huiswerk.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Array adapter that shows the name of each CourseItem
 * on its own color as background.
 */
public class ColoredItemAdapter extends ArrayAdapter {
	Context context;
	List items = null;
	int placeholderColor = Color.GRAY;
	boolean enabled = false;

	public ColoredItemAdapter(Context context, int layoutResourceId, int textViewResourceId, List items) {
		super(context, layoutResourceId, textViewResourceId, items);
		this.context = context;
	}

	public ColoredItemAdapter(Context context, int textViewResourceId, List items) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.items = items;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		CourseItem item = (CourseItem) getItem(position);
		TextView tv = (TextView) row.findViewById(ResourceIds.coloredItemText);
		// Name, background and text color are all set on every call, so a recycled convertView
		// never keeps another item's colors.
		if (tv != null) {
			tv.setText(item.name);
			tv.setBackgroundColor(item.color);
			tv.setTextColor(HomeWorkUtils.getContrastTextColor(item.color));
		}
		return row;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		CourseItem item = (CourseItem) getItem(position);
		TextView tv = (TextView) row.findViewById(ResourceIds.coloredItemText);
		if (tv != null) {
			tv.setText(item.name);
			tv.setBackgroundColor(item.color);
			tv.setTextColor(HomeWorkUtils.getContrastTextColor(item.color));
		}
		return row;
	}
}
