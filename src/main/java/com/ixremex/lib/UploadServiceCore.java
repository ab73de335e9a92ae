/*
 * Uploads one file per intent on the IntentService worker thread and reports the outcome by
 * broadcast. onHandleIntent resolves the file and the full URL. upload streams a multipart POST
 * while show_progress updates notification 3, and the filename in the JSON reply becomes the
 * result. The notification is cancelled and UPLOAD_SERVICE is broadcast whether or not the upload
 * worked. startFore and stopFore are empty hooks called from onCreate and onDestroy.
 */
package com.ixremex.lib;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bravivex.lib.BravivexApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Background upload of one file per start. Extras: "filename" (absolute path, or a path under
 * the app's files folder), "svr_url" (a path on the server from settings, e.g.
 * "apps/sc_functions.php?"), "querystr" (the request parameters), "delete" (remove the file once
 * uploaded), "title" (progress notification text), "id" (returned in the result broadcast).
 * The file goes up as the multipart field "uploadedfile" (as UploadFileSvr sends it); the end
 * is broadcast as "UPLOAD_SERVICE" with "id", "result" (true/false) and the server's "filename".
 */
public class UploadServiceCore extends IntentService {

	protected String TAG = "uploadService";
	/**
	 * Used in the Content-Type header and in the opening and closing delimiters that upload
	 * writes.
	 */
	private static final String BOUNDARY = "*****";

	public UploadServiceCore() {
		super("UploadService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		startFore();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopFore();
	}

	public void startFore() {
	}

	public void stopFore() {
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		String filename = intent.getStringExtra("filename");
		String svr_url = intent.getStringExtra("svr_url");
		String querystr = intent.getStringExtra("querystr");
		boolean delete = intent.getBooleanExtra("delete", false);
		String title = intent.getStringExtra("title");
		int id = intent.getIntExtra("id", 0);
		if (svr_url == null) svr_url = "";
		if (querystr == null) querystr = "";
		if (title == null) title = "Uploading...";

		String server_filename = "";
		boolean ok = false;
		File file = null;
		if (filename != null && filename.length() > 0) {
			file = new File(filename);
			// A relative name is resolved under get_external_path, e.g. "a.png" becomes that
			// folder's a.png.
			if (!file.isAbsolute())
				file = new File(BravivexApplication.get_external_path(), filename);
		}

		if (file != null && file.exists()) {
			// A svr_url starting with http is used as given; any other value is appended to the
			// nearby server base.
			String url = svr_url.startsWith("http") ? svr_url
					: BravivexApplication.getHelper(this).get_nearby_svr() + svr_url;
			// Picks the separator: "x.php" gets "?", "x.php?a=1" gets "&", and a URL already
			// ending in ? or & gets nothing.
			if (!url.endsWith("?") && !url.endsWith("&")) url += url.contains("?") ? "&" : "?";
			url += querystr;
			Log.d(TAG, url);
			server_filename = upload(url, file, id, title);
			// upload returns null on failure; an empty string still counts as success.
			ok = server_filename != null;
			// The file is removed only after a successful upload, and only when asked.
			if (ok && delete) file.delete();
		} else {
			Log.e(TAG, "no file to upload:" + filename);
		}

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) nm.cancel(3);

		Intent done = new Intent("UPLOAD_SERVICE");
		done.putExtra("id", id);
		done.putExtra("result", ok);
		done.putExtra("filename", server_filename == null ? "" : server_filename);
		// setPackage limits the broadcast to this app's own receivers.
		done.setPackage(getPackageName());
		sendBroadcast(done);
	}

	/** Returns the server's "filename" reply ("" when there is none), or null on failure. */
	private String upload(String urlString, File file, int id, String title) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urlString).openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

			String head = "--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + file.getName() + "\"\r\n"
					+ "\r\n";
			String tail = "\r\n" + "--" + BOUNDARY + "--\r\n";
			// Fixed-length mode streams the body without buffering it all. The string lengths
			// equal their byte counts because writeBytes writes one byte per char.
			conn.setFixedLengthStreamingMode(head.length() + file.length() + tail.length());

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.writeBytes(head);

			FileInputStream in = new FileInputStream(file);
			long total = file.length();
			long sent = 0;
			int last_percent = -1;
			byte[] buffer = new byte[64 * 1024];
			int n;
			try {
				while ((n = in.read(buffer)) > 0) {
					dos.write(buffer, 0, n);
					sent += n;
					// A zero-length file reports 0 percent rather than dividing by zero.
					int percent = total > 0 ? (int) (sent * 100 / total) : 0;
					// Updates only when the tens digit changes; -1/10 is 0 in Java, so nothing
					// shows below 10 percent. A 1 MiB file read in full 64 KiB chunks updates at
					// 12, 25, 31, 43, 50 and on up to 100.
					if (percent / 10 != last_percent / 10) {
						last_percent = percent;
						show_progress(title, percent);
					}
				}
			} finally {
				in.close();
			}
			dos.writeBytes(tail);
			dos.flush();
			dos.close();

			// Any status other than 200, including other 2xx codes, counts as failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "upload failed:" + conn.getResponseCode());
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) sb.append(line);
			reader.close();
			Log.d(TAG, "reply:" + sb);

			String reply = sb.toString().trim();
			try {
				// An array uses its first object's filename. An empty array, a reply without that
				// key, or a reply that is not JSON gives "".
				if (reply.startsWith("[")) {
					JSONArray ja = new JSONArray(reply);
					if (ja.length() > 0) return ja.getJSONObject(0).optString("filename");
				} else if (reply.startsWith("{")) {
					return new JSONObject(reply).optString("filename");
				}
			} catch (Exception e) {
				// a reply that is not JSON still means the file went up
			}
			return "";
		} catch (Exception e) {
			Log.e(TAG, "upload:" + e.toString());
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	private void show_progress(String title, int percent) {
		String channelId = "";
		try {
			// getIdentifier returns 0 if the resource is missing; getString then throws, and the
			// empty channel id is kept.
			int resId = getResources().getIdentifier("default_notification_channel_id", "string", getPackageName());
			channelId = getString(resId);
		} catch (Exception e) {
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
				.setContentTitle(title)
				.setContentText(percent + "%")
				.setSmallIcon(android.R.drawable.stat_sys_upload)
				.setOnlyAlertOnce(true)
				.setProgress(100, percent, false);
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Same id 3 as the cancel in onHandleIntent, so each update replaces the last and the
		// final cancel removes it.
		if (nm != null) nm.notify(3, builder.build());
	}
}
