/* Stand-in for the Baidu Cloud Push SDK (a push service that no registry serves): keeps the bind and the
 * notification builder it is given; only the members this project calls, written from its callers. */
package com.baidu.android.pushservice;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

public class PushManager {
	private static String sApiKey;
	private static final Map<Integer, CustomPushNotificationBuilder> sBuilders = new HashMap<Integer, CustomPushNotificationBuilder>();

	/** Binds with the api key; there is no push server here, so nothing is delivered. */
	public static synchronized void startWork(Context context, int loginType, String apiKey) {
		sApiKey = apiKey;
	}

	public static synchronized String getApiKey() {
		return sApiKey;
	}

	public static synchronized void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
		sBuilders.put(id, builder);
	}

	public static synchronized CustomPushNotificationBuilder getNotificationBuilder(int id) {
		return sBuilders.get(id);
	}
}
