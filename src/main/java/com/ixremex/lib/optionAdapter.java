/*
 * Adapts a list of option JSON rows to rows of the given layout, showing each row's type where a
 * venue name would go and hiding the distance view that layout may carry.
 */
package com.ixremex.lib;

import java.util.List;

import org.json.JSONObject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Rows of the "Link to" list: each option row ({"type": "Event"} or {"type": "Menu"}) shows its
 * type in R.id.venue_name.
 */
public class optionAdapter extends ArrayAdapter<JSONObject> {
	private int layout_id;
	private LayoutInflater inflater;

	public optionAdapter(Context context, int resource, List<JSONObject> items) {
		super(context, resource, items);
		layout_id = resource;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a missing row view is inflated; parent supplies layout params, but the list
		// attaches the row itself.
		if (convertView == null)
			convertView = inflater.inflate(layout_id, parent, false);
		JSONObject row = getItem(position);
		if (row != null) {
			TextView name = (TextView) convertView.findViewById(R.id.venue_name);
			if (name != null) name.setText(row.optString("type"));
			TextView distance = (TextView) convertView.findViewById(R.id.venue_distance);
			// Hidden on every bind, recycled rows included, since options have no distance.
			if (distance != null) distance.setVisibility(View.GONE);
		}
		return convertView;
	}
}
