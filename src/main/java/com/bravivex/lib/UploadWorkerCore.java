package com.bravivex.lib;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads one file in the background. Input: "svr_url" (a full URL, or a path on the server
 * named in settings, get_nearby_svr()), "querystr" (the request parameters, appended to
 * svr_url), "filepath" or "filename" (absolute, or under the app's files folder), "delete"
 * (remove the file once it is up), "title", "tag" (log tag).
 * The file goes up as the multipart field "uploadedfile"; with no file only the request is sent.
 * The end is broadcast inside the app as "UPLOAD_SERVICE" with "result" (true/false) and the
 * server's "filename", which is also the worker's output.
 */
public class UploadWorkerCore extends Worker {
	protected String TAG = "uploadWorker";
	private static final String BOUNDARY = "*****";

	public UploadWorkerCore(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
	}

	@NonNull
	@Override
	public Result doWork() {
		Data input = getInputData();
		String svr_url = input.getString("svr_url");
		String querystr = input.getString("querystr");
		String filepath = input.getString("filepath");
		String filename = input.getString("filename");
		boolean delete = input.getBoolean("delete", false);
		String tag = input.getString("tag");
		if (tag != null && tag.length() > 0)
			TAG = tag;
		if (svr_url == null) svr_url = "";
		if (querystr == null) querystr = "";

		Context context = getApplicationContext();
		String url = svr_url.startsWith("http") ? svr_url
				: BravivexApplication.getHelper(context).get_nearby_svr() + svr_url;
		if (!url.endsWith("?") && !url.endsWith("&"))
			url += url.contains("?") ? "&" : "?";
		url += querystr;

		// filepath wins over filename when both are given.
		String path = (filepath != null && filepath.length() > 0) ? filepath : filename;
		File file = null;
		if (path != null && path.length() > 0) {
			file = new File(path);
			if (!file.isAbsolute())
				file = new File(BravivexApplication.get_external_path(), path);
		}

		String reply;
		if (file != null) {
			if (!file.exists()) {
				Log.e(TAG, "no file to upload:" + path);
				// A missing file fails at once and is broadcast; no request is sent.
				return finish(context, false, "");
			}
			Log.d(TAG, "upload:" + url);
			reply = upload(url, file);
		} else {
			Log.d(TAG, "send:" + url);
			reply = JSONfunctions.getStringfromURL(url);
		}
		if (reply == null)
			return finish(context, false, "");
		// The file is deleted only after a reply came back (a 2xx status for uploads), so a failed
		// upload keeps it.
		if (file != null && delete)
			file.delete();
		// This counts as success even when the reply is not JSON; filename is then "".
		return finish(context, true, reply_filename(reply));
	}

	private Result finish(Context context, boolean ok, String server_filename) {
		Intent done = new Intent("UPLOAD_SERVICE");
		done.putExtra("result", ok);
		done.putExtra("filename", server_filename);
		// setPackage limits the broadcast to this app.
		done.setPackage(context.getPackageName());
		context.sendBroadcast(done);
		Data output = new Data.Builder().putString("filename", server_filename).build();
		// failure, not retry, so WorkManager does not run this work again.
		return ok ? Result.success(output) : Result.failure(output);
	}

	/** The "filename" of the server's JSON reply, "" when there is none. */
	private String reply_filename(String reply) {
		String text = reply.trim();
		try {
			if (text.startsWith("[")) {
				JSONArray ja = new JSONArray(text);
				if (ja.length() > 0 && ja.optJSONObject(0) != null)
					return ja.getJSONObject(0).optString("filename");
			} else if (text.startsWith("{")) {
				return new JSONObject(text).optString("filename");
			}
		} catch (Exception e) {
			// a reply that is not JSON still means the request went through
		}
		return "";
	}

	/** Posts file as multipart/form-data; returns the reply text, or null on failure. */
	protected String upload(String urlString, File file) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urlString).openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + file.getName() + "\"\r\n");
			dos.writeBytes("\r\n");
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[64 * 1024];
				int n;
				while ((n = in.read(buffer)) > 0)
					dos.write(buffer, 0, n);
			} finally {
				in.close();
			}
			dos.writeBytes("\r\n");
			dos.writeBytes("--" + BOUNDARY + "--\r\n");
			dos.flush();
			dos.close();

			// The body is written and closed before the status is read; this call completes the
			// exchange.
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				Log.e(TAG, "upload failed:" + status);
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			// readLine drops line breaks, so the reply comes back as one line.
			while ((line = reader.readLine()) != null)
				sb.append(line);
			reader.close();
			Log.d(TAG, "reply:" + sb);
			return sb.toString();
		} catch (Exception e) {
			Log.e(TAG, "upload:" + e.toString());
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
