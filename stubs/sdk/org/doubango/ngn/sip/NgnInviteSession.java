/* Stand-in for the doubango android-ngn-stack (SIP/VoIP, a device-level engine that no registry serves):
 * only the members this project calls, written from its callers. No network and no media. */
package org.doubango.ngn.sip;

import org.doubango.ngn.media.NgnMediaType;

public abstract class NgnInviteSession {

	public enum InviteState {
		NONE, INCOMING, INPROGRESS, REMOTE_RINGING, EARLY_MEDIA, INCALL, TERMINATING, TERMINATED
	}

	private static long sNextId = 1;

	private final long id;
	private final NgnMediaType mediaType;
	private int refCount = 1;
	private String remotePartyUri;
	protected InviteState state = InviteState.NONE;

	protected NgnInviteSession(NgnMediaType mediaType) {
		synchronized (NgnInviteSession.class) {
			this.id = sNextId++;
		}
		this.mediaType = mediaType;
	}

	public long getId() {
		return id;
	}

	public NgnMediaType getMediaType() {
		return mediaType;
	}

	public InviteState getState() {
		return state;
	}

	public String getRemotePartyUri() {
		return remotePartyUri;
	}

	public void setRemotePartyUri(String uri) {
		remotePartyUri = uri;
	}

	public synchronized int incRef() {
		return ++refCount;
	}

	public synchronized int decRef() {
		return --refCount;
	}
}
