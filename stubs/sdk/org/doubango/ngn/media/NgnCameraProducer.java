/* Stand-in for the doubango android-ngn-stack (SIP/VoIP, a device-level engine that no registry serves):
 * only the members this project calls, written from its callers. No network and no media. */
package org.doubango.ngn.media;

/** There is no camera here: nothing is held, so there is nothing to release. */
public class NgnCameraProducer {
	public static void releaseCamera() {
	}
}
