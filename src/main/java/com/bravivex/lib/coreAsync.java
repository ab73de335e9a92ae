package com.bravivex.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the server requests. A subclass builds the request for each command id in getUrl: it
 * returns the server URL (taken from the server address the caller configured, e.g. nearby_svr)
 * and leaves the parameters in querystr. The request is sent off the calling thread as
 * url?querystr (or as a POST of querystr when post_method is set). The reply, a JSON array of
 * rows, is handed to onPreAction (all rows), onPreprocess and InsertItems (row by row) and
 * finally onPostAction(cmd, view, ok), where ok tells whether a reply came back. A null URL sends
 * nothing and goes straight to onPostAction(cmd, view, false).
 * <p>
 * The hooks run on the UI thread, unless thread_safe is set: then they run on the request thread
 * (services and other callers without a UI use that, and report through mHandler); a caller on
 * another thread then sets querystr and sends while holding the instance's lock.
 * One request runs at a time: do_server_action returns false while busy; do_svr_action can queue
 * the request instead, with the querystr it was given, and runs it when the current one ends.
 */
public class coreAsync {
	public Context context;
	public String querystr = "";
	public String TAG = "coreAsync";
	public String atag = "";
	public boolean thread_safe = false;
	public boolean bloading = false;
	public Handler mHandler = null;
	public String userid = "";
	public String keyid = "id";
	public boolean data_loaded = false;
	/** When set (getUrl may set it), querystr goes in the body of a POST instead of the URL. */
	public boolean post_method = false;
	protected boolean bSameActivity = true;
	/** Requests waiting for the running one to end. */
	protected Vector<ActionQueue> action_queue = new Vector<ActionQueue>();

	public coreAsync(Context context, boolean bSameActivity) {
		this.context = context;
		this.bSameActivity = bSameActivity;
	}

	public coreAsync(Context context, boolean bSameActivity, Handler handler) {
		this(context, bSameActivity);
		this.mHandler = handler;
	}

	/**
	 * Returns the URL for command id and sets querystr; null sends no request.
	 */
	protected String getUrl(int id, View v) {
		return null;
	}

	/**
	 * Called on the calling thread when request id starts (not while it waits in the queue); orig
	 * is the view passed as extra, if any.
	 */
	protected void onInitAction(int id, View v, View orig) {
	}

	/** Receives all rows of a reply, before they are handled one by one. */
	protected void onPreAction(int id, View v, JSONArray rows) {
	}

	/**
	 * Called for each row before InsertItems, with the value it returned for the previous row
	 * (false for the first row); the value returned for the last row is not used further.
	 */
	protected boolean onPreprocess(int id, View v, JSONObject row, boolean value) {
		return value;
	}

	/** Handles row i of the reply. */
	protected void InsertItems(int id, View v, JSONArray rows, int i) {
	}

	/** Called once the request has ended; ok is false when no reply came back. */
	protected void onPostAction(int id, View v, boolean ok) {
	}

	/**
	 * Called on the request thread for each row of a reply, before the reply goes to the other
	 * hooks; for work (e.g. database writes) that must stay off the UI thread.
	 */
	protected void do_background_process(int id, JSONObject row, int position) {
	}

	/**
	 * Sends request id with the querystr getUrl leaves; false when another request is running.
	 */
	public boolean do_server_action(int id, View v, Object extra) {
		return do_svr_action(id, v, extra, false);
	}

	/**
	 * Same as do_server_action, but when bqueue is set and a request is running, this one is
	 * queued with the current querystr and true is returned.
	 */
	public boolean do_svr_action(int id, View v, Object extra, boolean bqueue) {
		return start_action(new ActionQueue(id, v, (extra instanceof View) ? (View) extra : null, querystr), bqueue);
	}

	/**
	 * Sends request id with the given query string (getUrl may still change it); queued when a
	 * request is running.
	 */
	public boolean do_svr_action(int id, View v, Object extra, String querystr) {
		return start_action(new ActionQueue(id, v, (extra instanceof View) ? (View) extra : null, querystr), true);
	}

	/** Sends request id at once, as do_server_action does. */
	public boolean execute(int id, View v) {
		return do_server_action(id, v, null);
	}

	private synchronized boolean start_action(ActionQueue action, boolean bqueue) {
		if (bloading) {
			if (!bqueue)
				return false;
			action_queue.add(action);
			return true;
		}
		bloading = true;
		onInitAction(action.cmd, action.obj, action.orig);
		ServerTask task = new ServerTask(action);
		Thread th = new Thread(task);
		th.start();
		return true;
	}

	/**
	 * Starts the next queued request, if any and if none is running.
	 */
	private synchronized void next_action() {
		if (!bloading && !action_queue.isEmpty()) {
			ActionQueue action = action_queue.remove(0);
			start_action(action, true);
		}
	}

	/**
	 * Hands a reply to the hooks, ends the request and starts the next queued one.
	 */
	private void process_result(ActionQueue action, JSONArray rows, boolean sent) {
		int id = action.cmd;
		View v = action.obj;
		boolean ok = sent && (rows != null);
		try {
			if (ok) {
				onPreAction(id, v, rows);
				boolean value = false;
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.optJSONObject(i);
					if (row != null)
						value = onPreprocess(id, v, row, value);
					InsertItems(id, v, rows, i);
				}
				data_loaded = true;
			}
		} finally {
			synchronized (this) {
				bloading = false;
			}
		}
		onPostAction(id, v, ok);
		next_action();
	}

	/**
	 * Runs one request on its own thread: getUrl, the HTTP request, do_background_process, then
	 * process_result on the UI thread (or here when thread_safe).
	 */
	class ServerTask extends IQRunnableJson {
		final ActionQueue action;
		boolean sent = false;

		ServerTask(ActionQueue action) {
			this.action = action;
			this.thread_safe = coreAsync.this.thread_safe;
			if (!this.thread_safe) {
				mCoreHandler = new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						process_result(ServerTask.this.action, (JSONArray) msg.obj, sent);
					}
				};
			}
		}

		@Override
		protected JSONArray doInBackground() {
			String url;
			String query;
			try {
				// A thread-safe instance's callers set querystr on other threads under its lock
				// (ChkServer's helpers). A UI instance's is not taken: its getUrl may download.
				synchronized (thread_safe ? coreAsync.this : this) {
					querystr = action.querystr;
					url = getUrl(action.cmd, action.obj);
					query = querystr;
				}
			} catch (RuntimeException e) {
				Log.e(TAG, "getUrl " + action.cmd + ": " + e.toString());
				return null;
			}
			if (url == null)
				return null;
			if (query == null)
				query = "";
			sent = true;
			JSONArray rows;
			if (post_method) {
				rows = JSONfunctions.getJSONfromURL(url, query);
			} else {
				// querystr values go in unencoded (e.g. EventList's "date=yyyy-MM-dd HH:mm:00"); a
				// raw space would end the request line.
				if (query.length() > 0)
					url = url + (url.contains("?") ? "&" : "?") + query.replace(" ", "%20");
				rows = JSONfunctions.getJSONfromURL(url);
			}
			if (rows != null) {
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.optJSONObject(i);
					if (row != null)
						do_background_process(action.cmd, row, i);
				}
			}
			return rows;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			process_result(action, result, sent);
		}
	}

	/**
	 * Posts a message to mHandler: obj goes in msg.obj, or the view when obj is null.
	 */
	public void send_message(int what, View v, Object obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = (obj != null) ? obj : v;
		post_message(msg);
	}

	public void send_message(int what, int arg1, Object obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.arg1 = arg1;
		msg.obj = obj;
		post_message(msg);
	}

	public void send_message(int what, int arg1, int arg2, Object obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		post_message(msg);
	}

	private void post_message(Message msg) {
		if (mHandler != null)
			mHandler.sendMessage(msg);
		else
			Log.d(TAG, "send_message: no handler for " + msg.what);
	}

	/**
	 * Shows a short toast on the UI thread.
	 */
	public void showMsg(final String msg) {
		Log.d(TAG, "showMsg: " + msg);
		if (context == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** Drops the requests still waiting in the queue. */
	public void Clear() {
		action_queue.clear();
	}
}
