package com.bravivex.lib;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

/**
 * Service base with bound clients and a tick.
 * <ul>
 * <li>Clients bind and send MSG_REGISTER_CLIENT / MSG_UNREGISTER_CLIENT with their Messenger in
 * replyTo; they are kept in mClients. Every other message from a client goes to
 * handleMainMessage.</li>
 * <li>mUpdateHandler receives the service's own messages (server checkers, plugin manager, file
 * downloads) and hands them to service_handleMessage.</li>
 * <li>sendEmptyMessage, sendAMessage and sendBundle send to every registered client, dropping the
 * ones that are gone.</li>
 * <li>TimerTick runs every TICK_MS on the main thread while the service lives.</li>
 * <li>onStartCommand goes to defaultStartCommand.</li>
 * </ul>
 * connecting / disconnected / initializing describe the state of the terminal connection, shared
 * by all instances.
 */
public class BaseService extends Service {
	static final String TAG = "baseService";
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final long TICK_MS = 1000;

	public static boolean connecting = false;
	public static boolean disconnected = false;
	public static boolean initializing = false;

	protected DatabaseHandler mOpenHelper = null;
	public ArrayList<Messenger> mClients = new ArrayList<Messenger>();
	public UpdateHandler mUpdateHandler = new UpdateHandler();
	/**
	 * Client messages, like mUpdateHandler's, are handled on the main looper, one at a time.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	private boolean ticking = false;

	/** The service's own message handler; messages go to service_handleMessage. */
	public class UpdateHandler extends Handler {
		public UpdateHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			service_handleMessage(msg);
		}
	}

	/** Messages from bound clients. */
	class IncomingHandler extends Handler {
		IncomingHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_REGISTER_CLIENT:
					synchronized (mClients) {
						// A register without replyTo is ignored. Registering twice adds the
						// Messenger twice, and each unregister removes only one copy.
						if (msg.replyTo != null)
							mClients.add(msg.replyTo);
					}
					break;
				case MSG_UNREGISTER_CLIENT:
					synchronized (mClients) {
						mClients.remove(msg.replyTo);
					}
					break;
				default:
					handleMainMessage(msg);
					break;
			}
		}
	}

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// A tick still queued when onDestroy runs does nothing.
			if (!ticking)
				return;
			try {
				TimerTick();
			} catch (RuntimeException e) {
				// A RuntimeException from TimerTick is logged and the ticks continue; an Error is
				// not caught.
				Log.e(TAG, "TimerTick: " + e.toString());
			}
			// The next tick is posted TICK_MS after this one ends, so the period grows by the time
			// TimerTick takes.
			if (ticking)
				mUpdateHandler.postDelayed(this, TICK_MS);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mOpenHelper = BravivexApplication.getHelper(this);
		ticking = true;
		// The first tick comes one TICK_MS after creation, not at once.
		mUpdateHandler.postDelayed(tick, TICK_MS);
	}

	@Override
	public void onDestroy() {
		ticking = false;
		// removeCallbacks drops the queued tick; clearing ticking also stops a run that is already
		// in progress.
		mUpdateHandler.removeCallbacks(tick);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system passes a null intent when it restarts the sticky service after its process
		// was killed, so there is no command to handle.
		if (intent == null)
			return START_STICKY;
		return defaultStartCommand(intent, flags, startId);
	}

	/** Handles a start request; the base keeps the service running. */
	public int defaultStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	/** Called every TICK_MS on the main thread. */
	public void TimerTick() {
	}

	/** The intent that starts the concrete service, for commands sent to it; null when none. */
	public Intent getService() {
		return null;
	}

	/** A message from a bound client (other than register / unregister). */
	public void handleMainMessage(Message msg) {
	}

	/** A message posted to mUpdateHandler. */
	public void service_handleMessage(Message msg) {
	}

	/** Sends an empty message what to every client. */
	public void sendEmptyMessage(int what) {
		// Going backwards lets a dead client be removed without skipping the one after it.
		for (int i = mClients.size() - 1; i >= 0; i--) {
			try {
				mClients.get(i).send(Message.obtain(null, what));
			} catch (RemoteException e) {
				mClients.remove(i);
			}
		}
	}

	/** Sends a text message (obj = cht) as message what to every client. */
	public boolean sendAMessage(Chattext cht, int what) {
		for (int i = mClients.size() - 1; i >= 0; i--) {
			try {
				mClients.get(i).send(Message.obtain(null, what, cht));
			} catch (RemoteException e) {
				mClients.remove(i);
			}
		}
		// Always true, whether or not any client got the message.
		return true;
	}

	/** Sends message what carrying data to every client. */
	public void sendBundle(int what, Bundle data) {
		synchronized (mClients) {
			for (int i = mClients.size() - 1; i >= 0; i--) {
				try {
					Message msg = Message.obtain(null, what);
					// Every client's message carries the same Bundle object.
					msg.setData(data);
					mClients.get(i).send(msg);
				} catch (RemoteException e) {
					mClients.remove(i);
				}
			}
		}
	}

	/** versionName of the installed package, "" when unknown. */
	public String getAppVersionName() {
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// versionName is null when the manifest sets none.
			return (packageInfo.versionName != null) ? packageInfo.versionName : "";
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
