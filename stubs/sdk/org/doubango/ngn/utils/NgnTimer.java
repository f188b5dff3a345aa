/* Stand-in for the doubango android-ngn-stack (SIP/VoIP, a device-level engine that no registry serves):
 * only the members this project calls, written from its callers. No network and no media. */
package org.doubango.ngn.utils;

import java.util.Timer;
import java.util.TimerTask;

/** A Timer that ignores scheduling after it was cancelled. */
public class NgnTimer extends Timer {

	@Override
	public void schedule(TimerTask task, long delay, long period) {
		try {
			super.schedule(task, delay, period);
		} catch (IllegalStateException e) {
			// cancelled already
		}
	}
}
