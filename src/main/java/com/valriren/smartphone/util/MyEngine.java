/*
 * Lazily created singleton that in turn lazily creates one PhoneCallService. Both getters are
 * synchronized, so concurrent first calls still end with a single instance of each.
 */
package com.valriren.smartphone.util;

/** The library's facade: one shared PhoneCallService. */
public class MyEngine {

	private static MyEngine instance;
	private PhoneCallService phoneCallService;

	public static synchronized MyEngine getInstance() {
		if (instance == null) {
			instance = new MyEngine();
		}
		return instance;
	}

	public synchronized PhoneCallService getPhoneCallService() {
		if (phoneCallService == null) {
			phoneCallService = new PhoneCallService();
		}
		return phoneCallService;
	}
}
