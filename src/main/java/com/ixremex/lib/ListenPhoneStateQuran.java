package com.ixremex.lib;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Pauses the Quran recitation played by PlayQuran while a call rings or is in progress, and resumes it
 * when the phone goes back to idle.
 */
public class ListenPhoneStateQuran extends PhoneStateListener {

	private final PlayQuran service;
	/**
	 * Set on the first RINGING or OFFHOOK of a call, so ringing then answering pauses only once,
	 * and an IDLE report with no call before it never resumes playback.
	 */
	private boolean paused_by_call = false;

	public ListenPhoneStateQuran(PlayQuran service) {
		this.service = service;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (!paused_by_call) {
					Log.d("ListenPhoneStateQuran", "call started, pausing");
					paused_by_call = true;
					service.waitForPhoneCall(true);
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				if (paused_by_call) {
					Log.d("ListenPhoneStateQuran", "call ended, resuming");
					paused_by_call = false;
					service.waitForPhoneCall(false);
				}
				break;
		}
		super.onCallStateChanged(state, incomingNumber);
	}
}
