/*
 * Adds nothing to ContactsContentObserver, so a call-log change also reloads contacts, because
 * T9Service always loads both lists together.
 */
package com.dorratia.contentobserver;

import android.content.Context;
import android.os.Handler;

/** On a change of the phone's call log, T9Service loads it again and announces it, as for contacts. */
public class CallLogContentObserver extends ContactsContentObserver {

	public CallLogContentObserver(Context context, Handler handler) {
		super(context, handler);
	}
}
