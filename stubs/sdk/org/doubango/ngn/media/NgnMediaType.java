/* Stand-in for the doubango android-ngn-stack (SIP/VoIP, a device-level engine that no registry serves):
 * only the members this project calls, written from its callers. No network and no media. */
package org.doubango.ngn.media;

public enum NgnMediaType {
	None, Audio, Video, AudioVideo, SMS, Chat;

	public static boolean isAudioVideoType(NgnMediaType type) {
		return type == Audio || type == Video || type == AudioVideo;
	}
}
