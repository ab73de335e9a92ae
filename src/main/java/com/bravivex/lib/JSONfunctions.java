package com.bravivex.lib;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a URL with HTTP GET (or POST) and parses the reply as JSON. On any failure (connection, HTTP
 * error status, unparsable text) the result is null and ErrorStr holds the reason. These calls
 * block, so they must run off the UI thread.
 */
public class JSONfunctions {
	static final String TAG = "JSONfunctions";
	/**
	 * Shared by every caller and thread. A later failure overwrites it, and a success never clears
	 * it.
	 */
	public static String ErrorStr = "";

	public JSONfunctions() {
	}

	/**
	 * Returns the body of the reply as text, or null when the request fails.
	 */
	public static String getStringfromURL(String url) {
		return getStringfromURL(url, null);
	}

	/**
	 * With postdata (form-encoded parameters) the request is a POST carrying them, otherwise a
	 * GET. Returns the body of the reply as text, or null when the request fails.
	 */
	public static String getStringfromURL(String url, String postdata) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// A connect limit of 15 s and a read limit of 30 s make an unresponsive server fail
			// instead of blocking forever.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoInput(true);
			if (postdata != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				// The body is sent as UTF-8 bytes. Values must already be URL-encoded by the
				// caller.
				os.write(postdata.getBytes("UTF-8"));
				os.close();
			} else {
				conn.setRequestMethod("GET");
			}
			int status = conn.getResponseCode();
			// A status outside 2xx returns null and the error body is not read.
			if (status < 200 || status >= 300) {
				ErrorStr = "HTTP " + status;
				Log.e(TAG, "Error in http connection " + ErrorStr + " " + url);
				return null;
			}
			InputStream is = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8192);
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line, the last included, gets "\n" appended; the JSON parsers trim it off.
				sb.append(line).append("\n");
			}
			reader.close();
			return sb.toString();
		} catch (IOException | RuntimeException e) {
			ErrorStr = "Error in http connection " + e.toString();
			Log.e(TAG, ErrorStr);
			return null;
		} finally {
			// Also runs after the early return for a bad status.
			if (conn != null)
				conn.disconnect();
		}
	}

	public static JSONArray getJSONfromURL(String url) {
		return getJSONfromURL(url, null);
	}

	/** As getJSONfromURL(url), sent as a POST of postdata when postdata is not null. */
	public static JSONArray getJSONfromURL(String url, String postdata) {
		String result = getStringfromURL(url, postdata);
		if (result == null)
			return null;
		try {
			// The reply must be a JSON array at the top level; an object gives null with ErrorStr
			// set.
			return new JSONArray(result.trim());
		} catch (JSONException e) {
			ErrorStr = "Error parsing data " + e.toString();
			Log.e(TAG, ErrorStr);
			return null;
		}
	}

	public static JSONObject getJSONObjectfromURL(String url) {
		// Always a GET; there is no POST form for an object reply.
		String result = getStringfromURL(url);
		if (result == null)
			return null;
		try {
			return new JSONObject(result.trim());
		} catch (JSONException e) {
			ErrorStr = "Error parsing data " + e.toString();
			Log.e(TAG, ErrorStr);
			return null;
		}
	}
}
