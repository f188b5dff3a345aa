/* Stand-in for the doubango android-ngn-stack (SIP/VoIP, a device-level engine that no registry serves):
 * only the members this project calls, written from its callers. No network and no media. */
package org.doubango.ngn.services;

public interface INgnConfigurationService {
	String getString(String entry, String defaultValue);
	boolean putString(String entry, String value);
	boolean putInt(String entry, int value);
	boolean putBoolean(String entry, boolean value);
	boolean commit();
}
