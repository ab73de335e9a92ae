package com.ixremex.lib;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Pauses the azan played by AzanPlayCore while a call rings or is in progress, and resumes it
 * when the phone goes back to idle.
 */
public class ListenToPhoneState extends PhoneStateListener {

	private final AzanPlayCore service;
	/**
	 * One pause per call, covering ringing then off-hook. Playback resumes only after a pause this
	 * listener made, so an IDLE report without a call changes nothing.
	 */
	private boolean paused_by_call = false;

	public ListenToPhoneState(AzanPlayCore service) {
		this.service = service;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (!paused_by_call) {
					Log.d("ListenToPhoneState", "call started, pausing");
					paused_by_call = true;
					service.waitForPhoneCall(true);
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				if (paused_by_call) {
					Log.d("ListenToPhoneState", "call ended, resuming");
					paused_by_call = false;
					service.waitForPhoneCall(false);
				}
				break;
		}
		super.onCallStateChanged(state, incomingNumber);
	}
}
