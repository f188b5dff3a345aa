/*
 * Handles phone-state broadcasts during a call-back started from the CallUp_Main screen. A ringing
 * state records the caller's number and may answer the call automatically; the next idle state
 * rewrites the newest call-log row for that number so it shows as an outgoing call to
 * CallUp_Main.callNum, then sets CallUp_Main.isUpdateCallLog. Nothing happens until
 * setFromCallUp(true) is called, and the exit action turns that flag off again.
 */
package com.dorratia.contentobserver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.dorratia.activity.dialing.CallUp_Main;
import com.dorratia.utils.SharedPrenfenceUtil;

/**
 * Follows the call-back while the calling screen is up: answers the server's incoming call when
 * the user chose to ("is_listen_by_self"), and when it ends writes that call into the call log as
 * the call to the dialled number. "exit_app" ends this role.
 */
public class PhoneStatReceiver extends BroadcastReceiver {

	private boolean fromCallUp;
	private String incomingNumber;

	public void setFromCallUp(boolean fromCallUp) {
		this.fromCallUp = fromCallUp;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (CallUp_Main.EXIT_APP.equals(intent.getAction())) {
			fromCallUp = false;
			return;
		}
		// Both this receiver's flag and CallUp_Main.isCallUpMain must be true; phone states
		// outside that screen's call-back are left alone.
		if (!fromCallUp || !CallUp_Main.isCallUpMain) {
			return;
		}
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
			incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			// Answers only when the preference is true; a missing key counts as false, so the call
			// keeps ringing.
			if (new SharedPrenfenceUtil(context).getBleanValue("is_listen_by_self", false)) {
				try {
					((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).acceptRingingCall();
				} catch (SecurityException e) {
					// acceptRingingCall throws SecurityException without the answer-calls
					// permission; the exception is logged and the call keeps ringing.
					e.printStackTrace();
				}
			}
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && incomingNumber != null) {
			// Reached only after a ringing state stored a number, so an idle state that follows a
			// plain outgoing call changes nothing.
			ContentValues values = new ContentValues();
			values.put(CallLog.Calls.NUMBER, CallUp_Main.callNum);
			values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
			Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
					new String[] { CallLog.Calls._ID }, CallLog.Calls.NUMBER + "=?", new String[] { incomingNumber },
					CallLog.Calls.DATE + " DESC");
			if (c != null) {
				if (c.moveToFirst()) {
					context.getContentResolver().update(CallLog.Calls.CONTENT_URI, values, CallLog.Calls._ID + "=?",
							new String[] { String.valueOf(c.getLong(0)) });
				}
				c.close();
			}
			// Cleared so that a later idle state without a new ring does not rewrite the log a
			// second time.
			incomingNumber = null;
			CallUp_Main.isUpdateCallLog = true;
		}
	}
}
