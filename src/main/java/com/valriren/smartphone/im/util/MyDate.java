/*
 * Formats times as text; the form without arguments uses the current clock.
 */
package com.valriren.smartphone.im.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyDate {

	public static String getDateEN() {
		return getDateEN(System.currentTimeMillis());
	}

	/** The time as yyyy-MM-dd HH:mm:ss. */
	public static String getDateEN(long millis) {
		// A new SimpleDateFormat is built on each call, so no instance of this thread-unsafe class
		// is shared. Locale.US keeps the digits ASCII, and the device's default time zone applies.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
	}
}
