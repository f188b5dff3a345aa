package com.dorratia.contentobserver;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;

import com.dorratia.services.T9Service;

/** On a change of the phone's call log, T9Service loads it again and announces it. */
public class CallLogContentObserver extends ContentObserver {

	private Context context;

	public CallLogContentObserver(Context context, Handler handler) {
		super(handler);
		this.context = context;
	}

	@Override
	public void onChange(boolean selfChange) {
		context.startService(new Intent(context, T9Service.class));
	}
}
