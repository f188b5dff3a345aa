/* Stand-in for the doubango android-ngn-stack (SIP/VoIP, a device-level engine that no registry serves):
 * only the members this project calls, written from its callers. No network and no media. */
package org.doubango.ngn.services;

import android.content.Context;

import org.doubango.ngn.sip.NgnSipStack;

public interface INgnSipService {
	NgnSipStack getSipStack();
	boolean isRegistered();
	boolean register(Context context);
	boolean unRegister();
}
