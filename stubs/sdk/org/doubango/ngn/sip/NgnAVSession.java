/* Stand-in for the doubango android-ngn-stack (SIP/VoIP, a device-level engine that no registry serves):
 * only the members this project calls, written from its callers. No network and no media. */
package org.doubango.ngn.sip;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.doubango.ngn.NgnApplication;
import org.doubango.ngn.NgnEngine;
import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.events.NgnInviteEventTypes;
import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.model.NgnHistoryAVCallEvent;

/**
 * A call session. An outgoing call moves to INPROGRESS on makeCall and, as the far end answers
 * at once here, to INCALL; hangUpCall ends it (TERMINATED). Each move is announced with the
 * NgnInviteEventArgs broadcast; an ended call is kept in the history service.
 */
public class NgnAVSession extends NgnInviteSession {
	private static final Map<Long, NgnAVSession> sSessions = new HashMap<Long, NgnAVSession>();

	private boolean speakerOn;
	private boolean microphoneMute;
	private boolean sendingVideo;
	private int rotation;
	private Context context;

	private NgnAVSession(NgnMediaType mediaType) {
		super(mediaType);
	}

	public static NgnAVSession createOutgoingSession(NgnSipStack sipStack, NgnMediaType mediaType) {
		NgnAVSession session = new NgnAVSession(mediaType);
		synchronized (sSessions) {
			sSessions.put(session.getId(), session);
		}
		return session;
	}

	/** The network's side: an INVITE from remoteUri arrives and is announced as an incoming call. */
	public static NgnAVSession takeIncomingSession(NgnSipStack sipStack, NgnMediaType mediaType, String remoteUri) {
		NgnAVSession session = createOutgoingSession(sipStack, mediaType);
		session.setRemotePartyUri(remoteUri);
		session.move(InviteState.INCOMING, NgnInviteEventTypes.INCOMING, "Incoming call");
		return session;
	}

	public static NgnAVSession getSession(long id) {
		synchronized (sSessions) {
			return sSessions.get(id);
		}
	}

	public static void releaseSession(NgnAVSession session) {
		if (session != null && session.decRef() <= 0) {
			synchronized (sSessions) {
				sSessions.remove(session.getId());
			}
		}
	}

	public boolean makeCall(String remoteUri) {
		if (state != InviteState.NONE) {
			return false;
		}
		setRemotePartyUri(remoteUri);
		move(InviteState.INPROGRESS, NgnInviteEventTypes.INPROGRESS, "Call in progress");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (state == InviteState.INPROGRESS) {
					move(InviteState.INCALL, NgnInviteEventTypes.CONNECTED, "In call");
				}
			}
		});
		return true;
	}

	public boolean acceptCall() {
		if (state != InviteState.INCOMING) {
			return false;
		}
		move(InviteState.INCALL, NgnInviteEventTypes.CONNECTED, "In call");
		return true;
	}

	public boolean hangUpCall() {
		if (state == InviteState.NONE || state == InviteState.TERMINATED) {
			return false;
		}
		NgnEngine.getInstance().getHistoryService().addEvent(
				new NgnHistoryAVCallEvent(getMediaType() != NgnMediaType.Audio, getRemotePartyUri()));
		move(InviteState.TERMINATED, NgnInviteEventTypes.TERMINATED, "Call terminated");
		return true;
	}

	private void move(InviteState newState, NgnInviteEventTypes type, String phrase) {
		state = newState;
		Intent intent = new Intent(NgnInviteEventArgs.ACTION_INVITE_EVENT);
		intent.putExtra(NgnEventArgs.EXTRA_EMBEDDED, new NgnInviteEventArgs(getId(), type, getMediaType(), phrase));
		NgnApplication.getContext().sendBroadcast(intent);
	}

	/**
	 * Only checks the state and that the digit is 0 to 15, and sends no tone, whereas the doubango
	 * session sends the DTMF digit to the far end.
	 */
	public boolean sendDTMF(int digit) {
		return state == InviteState.INCALL && digit >= 0 && digit <= 15;
	}

	public void setSpeakerphoneOn(boolean on) {
		speakerOn = on;
	}

	public boolean isSpeakerOn() {
		return speakerOn;
	}

	public void setMicrophoneMute(boolean mute) {
		microphoneMute = mute;
	}

	public boolean isMicrophoneMute() {
		return microphoneMute;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void pushBlankPacket() {
	}

	public int compensCamRotation(boolean preview) {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public boolean setProducerFlipped(boolean flipped) {
		return true;
	}

	public void setSendingVideo(boolean sending) {
		sendingVideo = sending;
	}

	/** No camera and no media here: there is no preview to show. */
	public View startVideoProducerPreview() {
		return null;
	}

	public View startVideoConsumerPreview() {
		return null;
	}

	/**
	 * Does nothing here, while in doubango it switches the video producer to the other camera.
	 */
	public void toggleCamera() {
	}
}
