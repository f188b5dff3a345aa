/* Stand-in for the Baidu Cloud Push SDK (a push service that no registry serves): keeps the bind and the
 * notification builder it is given; only the members this project calls, written from its callers. */
package com.baidu.frontia;

import android.content.Context;

public class FrontiaApplication {
	private static Context sContext;

	public static void initFrontiaApplication(Context context) {
		sContext = context;
	}

	public static Context getContext() {
		return sContext;
	}
}
