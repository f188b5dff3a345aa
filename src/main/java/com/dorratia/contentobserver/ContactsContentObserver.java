/*
 * Restarts T9Service whenever the observed content changes; each start runs onStartCommand again,
 * which reloads contacts and call log together, so one change costs a full reload of both.
 */
package com.dorratia.contentobserver;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;

import com.dorratia.services.T9Service;

/** On a change of the phone's contacts, T9Service loads it again and announces it. */
public class ContactsContentObserver extends ContentObserver {

	private Context context;

	public ContactsContentObserver(Context context, Handler handler) {
		super(handler);
		this.context = context;
	}

	@Override
	public void onChange(boolean selfChange) {
		// selfChange is ignored; startService on a service that is already running only delivers
		// another onStartCommand.
		context.startService(new Intent(context, T9Service.class));
	}
}
