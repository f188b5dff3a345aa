/* Stand-in for the doubango android-ngn-stack (SIP/VoIP, a device-level engine that no registry serves):
 * only the members this project calls, written from its callers. No network and no media. */
package org.doubango.ngn.utils;

public class NgnUriUtils {
	private static final String INVALID_SIP_URI = "sip:invalid@open-ims.test";

	/** sip: and tel: URIs are kept; a plain number becomes a tel: URI, anything else a sip: URI. */
	public static String makeValidSipUri(String uri) {
		if (uri == null || uri.trim().length() == 0) {
			return INVALID_SIP_URI;
		}
		if (uri.startsWith("sip:") || uri.startsWith("sips:") || uri.startsWith("tel:")) {
			return uri;
		}
		if (uri.matches("\\+?[0-9*#]+")) {
			return "tel:" + uri;
		}
		return "sip:" + uri;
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
