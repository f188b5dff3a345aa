/* Stand-in for the doubango android-ngn-stack (SIP/VoIP, a device-level engine that no registry serves):
 * only the members this project calls, written from its callers. No network and no media. */
package org.doubango.ngn.events;

public enum NgnInviteEventTypes {
	INCOMING, INPROGRESS, RINGING, EARLY_MEDIA, CONNECTED, TERMWAIT, TERMINATED
}
