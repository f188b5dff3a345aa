/* Stand-in for the doubango android-ngn-stack (SIP/VoIP, a device-level engine that no registry serves):
 * only the members this project calls, written from its callers. No network and no media. */
package org.doubango.ngn.utils;

import org.doubango.ngn.NgnEngine;

public class NgnUriUtils {
	private static final String INVALID_SIP_URI = "sip:invalid@open-ims.test";

	/**
	 * sip: and tel: URIs are kept; user@host becomes a sip: URI, and a user part alone, such as a
	 * number, gets the host of the configured realm (NETWORK_REALM): sip:user@host.
	 */
	public static String makeValidSipUri(String uri) {
		if (uri == null || uri.trim().length() == 0) {
			return INVALID_SIP_URI;
		}
		if (uri.startsWith("sip:") || uri.startsWith("sips:") || uri.startsWith("tel:")) {
			return uri;
		}
		if (uri.contains("@")) {
			return "sip:" + uri;
		}
		String realm = NgnEngine.getInstance().getConfigurationService().getString(NgnConfigurationEntry.NETWORK_REALM, "");
		return "sip:" + uri + "@" + realm.replaceFirst("^sips?:", "");
	}

	/** The user part of a sip: or tel: URI. */
	public static String getDisplayName(String uri) {
		if (uri == null) {
			return null;
		}
		String s = uri.replaceFirst("^(sips?|tel):", "");
		int at = s.indexOf('@');
		return at >= 0 ? s.substring(0, at) : s;
	}

	/** The number of a tel: URI, or null when it holds none. */
	public static String getValidPhoneNumber(String uri) {
		if (uri == null || !uri.startsWith("tel:")) {
			return null;
		}
		String number = uri.substring(4);
		return number.matches("\\+?[0-9]+") ? number : null;
	}
}
