/*
 * Base activity that listens for the IM broadcast for as long as the activity exists. It passes
 * each broadcast's "message" text to the subclass through getMessage.
 */
package com.valriren.smartphone.im.bean;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.valriren.smartphone.util.Constant;

/** The base of the chat screen: hands each IM broadcast (Constant.ACTION) to getMessage. */
public abstract class MyActivity extends Activity {

	/**
	 * A broadcast without a "message" string extra is dropped, so getMessage never receives null.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = intent.getStringExtra("message");
			if (msg != null) {
				getMessage(msg);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(messageReceiver, new IntentFilter(Constant.ACTION));
	}

	@Override
	protected void onDestroy() {
		// Paired with the registration in onCreate. Without this call the receiver would stay
		// registered after the activity is gone.
		unregisterReceiver(messageReceiver);
		super.onDestroy();
	}

	/**
	 * Called on the main thread, because a receiver registered without a handler is delivered
	 * there.
	 */
	public abstract void getMessage(String msg);
}
