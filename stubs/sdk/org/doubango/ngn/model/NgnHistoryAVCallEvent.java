/* Stand-in for the doubango android-ngn-stack (SIP/VoIP, a device-level engine that no registry serves):
 * only the members this project calls, written from its callers. No network and no media. */
package org.doubango.ngn.model;

import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.utils.NgnPredicate;

public class NgnHistoryAVCallEvent extends NgnHistoryEvent {

	public NgnHistoryAVCallEvent(boolean video, String remoteParty) {
		super(video ? NgnMediaType.AudioVideo : NgnMediaType.Audio, remoteParty);
	}

	/** Keeps the audio and video call events. */
	public static class HistoryEventAVFilter implements NgnPredicate<NgnHistoryEvent> {
		public boolean apply(NgnHistoryEvent event) {
			return event != null && NgnMediaType.isAudioVideoType(event.getMediaType());
		}
	}
}
