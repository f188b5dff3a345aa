/* Stand-in for the doubango android-ngn-stack (SIP/VoIP, a device-level engine that no registry serves):
 * only the members this project calls, written from its callers. No network and no media. */
package org.doubango.ngn.model;

import org.doubango.ngn.media.NgnMediaType;

public class NgnHistoryEvent {
	private final NgnMediaType mediaType;
	private final String remoteParty;
	private final long startTime;

	public NgnHistoryEvent(NgnMediaType mediaType, String remoteParty) {
		this.mediaType = mediaType;
		this.remoteParty = remoteParty;
		this.startTime = System.currentTimeMillis();
	}

	public NgnMediaType getMediaType() {
		return mediaType;
	}

	public String getRemoteParty() {
		return remoteParty;
	}

	public long getStartTime() {
		return startTime;
	}
}
