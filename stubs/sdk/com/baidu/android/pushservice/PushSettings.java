/* Stand-in for the Baidu Cloud Push SDK (a push service that no registry serves): keeps the bind and the
 * notification builder it is given; only the members this project calls, written from its callers. */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {
	private static boolean sDebug;

	public static void enableDebugMode(Context context, boolean debug) {
		sDebug = debug;
	}
}
