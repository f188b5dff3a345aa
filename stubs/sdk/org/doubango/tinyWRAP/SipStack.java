/* Stand-in for the doubango android-ngn-stack (SIP/VoIP, a device-level engine that no registry serves):
 * only the members this project calls, written from its callers. No network and no media. */
package org.doubango.tinyWRAP;

import java.util.HashMap;
import java.util.Map;

/** Keeps the codec mask and priorities it is given. */
public class SipStack {
	private static long codecs;
	private static final Map<Integer, Integer> priorities = new HashMap<Integer, Integer>();

	public static synchronized void setCodecs_2(long codecMask) {
		codecs = codecMask;
	}

	public static synchronized boolean setCodecPriority_2(int codec, int priority) {
		priorities.put(codec, priority);
		return true;
	}

	/** An ENUM lookup needs DNS, which is not here: no SIP address is found. */
	public String dnsENUM(String service, String e164num, String domain) {
		return null;
	}
}
