/*
 * Answers place-name lookups as a read-only content provider. query checks the last path segment,
 * runs Geocoder.getFromLocationName on the first selection argument, and copies each Address into
 * a MatrixCursor row. getType and the write methods do nothing.
 */
package com.ixremex.lib;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The place search of the map screens (SearchByMap, NewQiblatDirection):
 * content://<place_provider>/search and /details, with the place's name in the first selection
 * argument, answer rows of title, latitude and longitude (as text) from the device's Geocoder.
 * A search lists up to five places, details the first one.
 */
public class PlaceProvider extends ContentProvider {
	private static final String[] COLUMNS = {"title", "latitude", "longitude"};

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String segment = uri.getLastPathSegment();
		// Any other path returns null rather than an empty cursor.
		if (!"search".equals(segment) && !"details".equals(segment))
			return null;
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		// A missing name gives an empty cursor, not null.
		if (selectionArgs == null || selectionArgs.length == 0 || selectionArgs[0] == null)
			return cursor;
		int max = "search".equals(segment) ? 5 : 1;
		try {
			// The lookup is synchronous, so query blocks its caller's thread until the geocoder
			// answers.
			List<Address> places = new Geocoder(getContext(), Locale.getDefault()).getFromLocationName(selectionArgs[0], max);
			if (places != null)
			for (Address place : places) {
				// getMaxAddressLineIndex is -1 when there are no address lines; the feature name
				// is then used instead.
				String title = place.getMaxAddressLineIndex() >= 0 ? place.getAddressLine(0) : place.getFeatureName();
				cursor.addRow(new Object[] {title, String.valueOf(place.getLatitude()), String.valueOf(place.getLongitude())});
			}
		} catch (IOException e) {
			// no geocoder service or no network: no places
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
