/*
 * Binds nearby-venue JSON rows to list rows, showing each venue's name and its distance in
 * kilometres; a recycled row view is reused instead of inflating a new one.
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
 * Rows of the "Link to Venue" list: each nearby venue row from the check-in reply shows its
 * name (R.id.venue_name) and its distance (R.id.venue_distance).
 */
public class venueAdapter extends ArrayAdapter<JSONObject> {
	private int layout_id;
	private LayoutInflater inflater;

	public venueAdapter(Context context, int resource, List<JSONObject> items) {
		super(context, resource, items);
		layout_id = resource;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(layout_id, parent, false);
		JSONObject row = getItem(position);
		if (row != null) {
			TextView name = (TextView) convertView.findViewById(R.id.venue_name);
			if (name != null) name.setText(row.optString("name"));
			TextView distance = (TextView) convertView.findViewById(R.id.venue_distance);
			// %6.02f pads to six characters with two decimals: a distance of 1.5 shows as "  1.50
			// km away", and a row without distance shows as "  0.00 km away".
			if (distance != null) distance.setText(String.format("%6.02f km away", row.optDouble("distance", 0)));
		}
		return convertView;
	}
}
