package com.ixremex.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.Contact;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.JSONfunctions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;

/**
 * Background work for the prayer-time area, chosen by the input "action_type":
 * <ul>
 * <li>"check_jakim" (queued by LocationWorkerCore): stores the new position, finds the prayer
 * zone (area code) for it - from the AREAZONES log, else from the server - loads that zone's
 * prayer table into the database and broadcasts "LOCATION_UPDATE".</li>
 * <li>"get_azan_file" (queued by the azan download dialogs): downloads urlpath into
 * adzans/filename, reporting through the "service receiver" broadcast (result 200 with
 * PROGRESS 0..100 while running, 300 when done, 400 on failure, KEY as given).</li>
 * </ul>
 */
public class SolatAreaCore extends Worker {

	static final String TAG = "solatAreaCore";
	public static final int GET_AREA_CODE = 82;
	public static final int GET_SOLAT_DATA = 83;

	public SolatAreaCore(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
	}

	@NonNull
	@Override
	public Result doWork() {
		Data input = getInputData();
		String action_type = input.getString("action_type");
		if (action_type == null) action_type = "";
		Log.d(TAG, "action_type:" + action_type);

		if (action_type.equals("check_jakim")) {
			String areacode = check_jakim(getApplicationContext(),
					input.getDouble("LAT", 2.9), input.getDouble("LONG", 101.7),
					input.getString("locality"), input.getString("country"),
					input.getString("poscode"), input.getString("AREACODE"),
					input.getString("countrycode"),
					input.getBoolean("force_update", false), input.getBoolean("force_config", false));
			// null means the zone lookup got no answer. A place with no zone ("") still counts as
			// success.
			return areacode != null ? Result.success() : Result.failure();
		}
		if (action_type.equals("get_azan_file")) {
			boolean ok = get_azan_file(getApplicationContext(), input.getString("filename"),
					input.getString("SIZE"), input.getString("KEY"), input.getString("urlpath"));
			return ok ? Result.success() : Result.failure();
		}
		// An unknown or missing action_type fails the work.
		return Result.failure();
	}

	/**
	 * Stores the position, resolves its prayer zone and refreshes the zone's prayer table.
	 * Returns the zone code ("" when the place has none), or null when the zone could not be
	 * looked up at all. Ends with the "LOCATION_UPDATE" broadcast in every case.
	 */
	public static String check_jakim(Context context, double lat, double lng, String locality, String country,
			String poscode, String areacode, String countrycode, boolean force_update, boolean force_config) {
		if (locality == null) locality = "";
		if (country == null) country = "";
		if (poscode == null) poscode = "";
		if (areacode == null) areacode = "";
		if (countrycode == null) countrycode = "";

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("LAT", String.valueOf(lat));
		editor.putString("LONG", String.valueOf(lng));
		editor.putFloat("LAST_LAT3", (float) lat);
		editor.putFloat("LAST_LNG3", (float) lng);
		if (locality.length() > 0) editor.putString("CITY", locality);
		if (country.length() > 0) editor.putString("country", country);
		if (countrycode.length() > 0) editor.putString("countrycode", countrycode);
		editor.putString("poscode", poscode);
		// Written before the lookup, so CITY and countrycode are stored even when the lookup
		// fails.
		editor.commit();

		DatabaseHandler db = BravivexApplication.getHelper(context);

		// A zone already logged for this locality within 60 km is reused unless an update is
		// forced; otherwise the server is asked.
		boolean from_log = false;
		if (areacode.length() == 0 && !force_update && locality.length() > 0) {
			// Reusing a logged zone saves a server call, and from_log keeps that zone from being
			// logged again.
			areacode = db.GetNearbyAreaZone(locality, lat, lng, false);
			from_log = areacode.length() > 0;
		}
		boolean lookup_failed = false;
		if (areacode.length() == 0) {
			JSONObject json = null;
			try {
				String url = db.get_solat_svr() + "functions.php?id=" + GET_AREA_CODE
						+ "&lat=" + lat + "&lng=" + lng
						+ "&locality=" + URLEncoder.encode(locality, "UTF-8")
						+ "&country=" + URLEncoder.encode(country, "UTF-8")
						+ "&countrycode=" + URLEncoder.encode(countrycode, "UTF-8")
						+ "&poscode=" + URLEncoder.encode(poscode, "UTF-8");
				Log.d(TAG, url);
				json = JSONfunctions.getJSONObjectfromURL(url);
			} catch (UnsupportedEncodingException e) {
				json = null;
			}
			if (json != null) {
				// "areacode" is preferred and "zone" accepted. A reply with neither means the
				// place has no zone.
				areacode = json.optString("areacode", json.optString("zone", ""));
			} else {
				// A failed lookup keeps the previous LOC_CODE. Only a reply without a zone clears
				// it.
				lookup_failed = true;
				Log.d(TAG, "area code lookup failed:" + JSONfunctions.ErrorStr);
			}
			// LocationWorkerCore and LocationCore force the next lookup while these are set.
			prefs.edit().putBoolean("force_update_failed", lookup_failed)
					.putBoolean("force_config_failed", lookup_failed && force_config).commit();
		}

		if (areacode.length() > 0) {
			// Only zones the server answered are logged, keyed by locality and position.
			if (!from_log && locality.length() > 0)
				db.AddZoneLog(areacode, locality, (float) lat, (float) lng, lat, lng);

			editor = prefs.edit();
			editor.putBoolean("jakimtime", true);
			editor.putString("LOC_CODE", areacode);
			editor.putString("CODE", areacode);
			editor.putBoolean("AUTOLOCATION", true);
			editor.commit();

			String today = today_str();
			// Counts the stored rows from today on.
			int count = db.getSolatTimeCount(areacode, today);
			Log.d(TAG, "zone:" + areacode + " rows from " + today + ":" + count);
			// The same threshold OnceServiceCore uses: 30 days or fewer left, or a forced
			// update, fetch the table again.
			if (count <= 30 || force_update || force_config)
				load_solat_data(db, areacode, today);
		} else if (!lookup_failed) {
			editor = prefs.edit();
			editor.putBoolean("jakimtime", false);
			editor.putString("LOC_CODE", "");
			editor.putBoolean("AUTOLOCATION", true);
			editor.commit();
		}

		// Sent in every case, including a failed lookup, with the area code that was given or "".
		Intent intent = new Intent("LOCATION_UPDATE");
		intent.putExtra("Locality", locality);
		intent.putExtra("checked", true);
		intent.putExtra("prefEnglish", prefs.getBoolean("prefEnglish", false));
		intent.putExtra("AREACODE", areacode);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);

		// null tells callers the lookup should be retried. "" means the place has no zone.
		return lookup_failed ? null : areacode;
	}

	static String today_str() {
		Calendar cal = Calendar.getInstance();
		// Calendar months count from 0, hence the +1: the third month becomes "03".
		return String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Fetches up to 65 days of the zone's prayer table from tarikh on (the GET_SOLAT_DATA request
	 * ChkServer also makes) and inserts or replaces each day by area code and date.
	 */
	static void load_solat_data(DatabaseHandler db, String areacode, String tarikh) {
		String url;
		try {
			// With limit=65, a fresh table stays above the 30-row threshold for about 35 days (65
			// - 30) before the next reload.
			url = db.get_nearby_svr() + "apps/sc_functions.php?function_id=" + GET_SOLAT_DATA
					+ "&limit=65&areacode=" + URLEncoder.encode(areacode, "UTF-8")
					+ "&tarikh=" + URLEncoder.encode(tarikh, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return;
		}
		Log.d(TAG, url);
		JSONArray rows = JSONfunctions.getJSONfromURL(url);
		if (rows == null) return;
		Calendar cal = Calendar.getInstance();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row == null || !row.has("tarikh")) continue;
			String td = row.optString("tarikh");
			Contact contact = new Contact(0, areacode, cal.get(Calendar.DAY_OF_MONTH),
					cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR),
					row.optString("Imsak"), row.optString("Subuh"), row.optString("Syuruk"),
					row.optString("Zohor"), row.optString("Asar"), row.optString("Maghrib"),
					row.optString("Isyak"));
			// An existing day for this zone is updated, so a reload never adds the same date
			// twice.
			Cursor cursor = db.CheckIsDataExist(db.getReadableDB(), areacode, td);
			boolean exist = false;
			if (cursor != null) {
				exist = cursor.moveToFirst();
				cursor.close();
			}
			if (exist)
				db.updateWaktuSolat(contact, td);
			else
				db.addWaktuSolat(contact, td);
		}
		// Cleared whenever the server answered, even when it returned no rows.
		db.save_meta_data("reload", "solat", "0");
	}

	/**
	 * Downloads one azan file into adzans/ of the app's files folder. On success the path is
	 * stored under preference KEY + "AZANFILE".
	 */
	public static boolean get_azan_file(Context context, String filename, String size, String key, String urlpath) {
		if (filename == null || filename.length() == 0 || urlpath == null || urlpath.length() == 0) {
			publish(context, key, 400, 0);
			return false;
		}
		File dir = new File(BravivexApplication.get_external_path(), "adzans");
		File file = new File(dir, filename);
		try {
			// The same check the dialogs make: the name must stay inside adzans/.
			if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
				publish(context, key, 400, 0);
				return false;
			}
		} catch (java.io.IOException e) {
			publish(context, key, 400, 0);
			return false;
		}
		if (!dir.exists()) dir.mkdirs();

		long total = 0;
		try {
			// A missing or non-numeric SIZE counts as unknown (0). The Content-Length header is
			// then used.
			total = Long.parseLong(size == null ? "0" : size.trim());
		} catch (NumberFormatException e) {
			total = 0;
		}

		// The download goes to .part and is renamed at the end, so the real name only ever holds a
		// complete file.
		File part = new File(dir, filename + ".part");
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlpath);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.connect();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				publish(context, key, 400, 0);
				return false;
			}
			// getContentLength is -1 when the server sends no length. Then no 200 progress is
			// broadcast.
			if (total <= 0) total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			long done = 0;
			int last_progress = -1;
			int n;
			try {
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					if (total > 0) {
						// 4096 of 8192 bytes gives 50. Math.min caps the value at 100 when more
						// arrives than SIZE said. Progress is broadcast only on change, so at most
						// 101 times.
						int progress = (int) Math.min(100, done * 100 / total);
						if (progress != last_progress) {
							last_progress = progress;
							publish(context, key, 200, progress);
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// An empty body fails. The old file is deleted first because renameTo may not replace
			// an existing file.
			if (done == 0 || (file.exists() && !file.delete()) || !part.renameTo(file)) {
				part.delete();
				publish(context, key, 400, 0);
				return false;
			}
		} catch (Exception e) {
			Log.e(TAG, "get_azan_file:" + e.toString());
			part.delete();
			publish(context, key, 400, 0);
			return false;
		} finally {
			if (conn != null) conn.disconnect();
		}

		// Without a KEY the file is kept but its path is not recorded.
		if (key != null) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString(key + "AZANFILE", file.getAbsolutePath());
			editor.commit();
		}
		publish(context, key, 300, 100);
		return true;
	}

	private static void publish(Context context, String key, int result, int progress) {
		Intent intent = new Intent("service receiver");
		intent.putExtra("result", result);
		intent.putExtra("PROGRESS", progress);
		intent.putExtra("KEY", key);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
