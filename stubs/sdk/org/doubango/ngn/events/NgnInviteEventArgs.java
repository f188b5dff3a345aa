/* Stand-in for the doubango android-ngn-stack (SIP/VoIP, a device-level engine that no registry serves):
 * only the members this project calls, written from its callers. No network and no media. */
package org.doubango.ngn.events;

import android.os.Parcel;
import android.os.Parcelable;

import org.doubango.ngn.media.NgnMediaType;

public class NgnInviteEventArgs extends NgnEventArgs implements Parcelable {
	public static final String ACTION_INVITE_EVENT = "org.doubango.ngn.NgnInviteEventArgs.ACTION_INVITE_EVENT";

	private final long sessionId;
	private final NgnInviteEventTypes eventType;
	private final NgnMediaType mediaType;
	private final String phrase;

	public NgnInviteEventArgs(long sessionId, NgnInviteEventTypes eventType, NgnMediaType mediaType, String phrase) {
		this.sessionId = sessionId;
		this.eventType = eventType;
		this.mediaType = mediaType;
		this.phrase = phrase;
	}

	public long getSessionId() {
		return sessionId;
	}

	public NgnInviteEventTypes getEventType() {
		return eventType;
	}

	public NgnMediaType getMediaType() {
		return mediaType;
	}

	public String getPhrase() {
		return phrase;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(sessionId);
		dest.writeString(eventType.name());
		dest.writeString(mediaType.name());
		dest.writeString(phrase);
	}

	public static final Parcelable.Creator<NgnInviteEventArgs> CREATOR = new Parcelable.Creator<NgnInviteEventArgs>() {
		public NgnInviteEventArgs createFromParcel(Parcel in) {
			return new NgnInviteEventArgs(in.readLong(), NgnInviteEventTypes.valueOf(in.readString()),
					NgnMediaType.valueOf(in.readString()), in.readString());
		}

		public NgnInviteEventArgs[] newArray(int size) {
			return new NgnInviteEventArgs[size];
		}
	};
}
