/*
 * Binds CropOption entries to crop_selector rows. getView reuses a recycled row when it gets one
 * and otherwise inflates a new one. It then writes the option's icon and label into that row.
 */
package com.ixremex.lib;

import java.util.ArrayList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * List adapter for the crop-app chooser: each row (R.layout.crop_selector) shows the app icon in
 * R.id.iv_icon and its label in R.id.tv_name.
 */
public class CropOptionAdapter extends ArrayAdapter<CropOption> {
	/**
	 * Kept alongside the superclass copy so getView can index the same list directly.
	 */
	private ArrayList<CropOption> mOptions;
	private LayoutInflater mInflater;

	public CropOptionAdapter(Context context, ArrayList<CropOption> options) {
		super(context, R.layout.crop_selector, options);
		mOptions = options;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group) {
		// A recycled row is reused as-is, and only its icon and label are overwritten.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.crop_selector, null);

		CropOption item = mOptions.get(position);
		// A null entry leaves whatever the recycled row showed before.
		if (item != null) {
			((ImageView) convertView.findViewById(R.id.iv_icon)).setImageDrawable(item.icon);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(item.title);
		}
		return convertView;
	}
}
