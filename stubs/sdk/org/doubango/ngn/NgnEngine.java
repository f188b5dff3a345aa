/* Stand-in for the doubango android-ngn-stack (SIP/VoIP, a device-level engine that no registry serves):
 * only the members this project calls, written from its callers. No network and no media. */
package org.doubango.ngn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.content.Intent;

import org.doubango.ngn.model.NgnContact;
import org.doubango.ngn.model.NgnHistoryEvent;
import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnContactService;
import org.doubango.ngn.services.INgnHistoryService;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.services.INgnSoundService;
import org.doubango.ngn.sip.NgnSipStack;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.doubango.ngn.utils.NgnObservableList;

/** The engine: holds the services; start() and stop() start and stop its native service. */
public class NgnEngine {
	protected static NgnEngine sInstance;
	private boolean started;
	private final ConfigurationService configurationService = new ConfigurationService();
	private final SipService sipService = new SipService();
	private final HistoryService historyService = new HistoryService();
	private final SoundService soundService = new SoundService();
	private final INgnContactService contactService = new INgnContactService() {
		// Every uri gives null here, while doubango looks the uri up in the loaded contacts.
		public NgnContact getContactByUri(String uri) {
			return null;
		}
	};

	public static NgnEngine getInstance() {
		if (sInstance == null) {
			sInstance = new NgnEngine();
		}
		return sInstance;
	}

	public synchronized boolean start() {
		if (!started) {
			Context context = NgnApplication.getContext();
			context.startService(new Intent(context, getNativeServiceClass()));
			started = true;
		}
		return true;
	}

	public synchronized boolean stop() {
		if (started) {
			Context context = NgnApplication.getContext();
			context.stopService(new Intent(context, getNativeServiceClass()));
			sipService.unRegister();
			started = false;
		}
		return true;
	}

	public synchronized boolean isStarted() {
		return started;
	}

	/**
	 * Returns null in this stub, while the doubango engine returns NgnNativeService.class;
	 * Intent(Context, Class) needs a class, so start() and stop() need a subclass that overrides
	 * this.
	 */
	public Class<? extends NgnNativeService> getNativeServiceClass() {
		return null;
	}

	public INgnConfigurationService getConfigurationService() {
		return configurationService;
	}

	public INgnSipService getSipService() {
		return sipService;
	}

	public INgnHistoryService getHistoryService() {
		return historyService;
	}

	public INgnSoundService getSoundService() {
		return soundService;
	}

	public INgnContactService getContactService() {
		return contactService;
	}

	/** Keeps the values in memory; commit() has nothing to write. */
	static class ConfigurationService implements INgnConfigurationService {
		private final Map<String, Object> values = new HashMap<String, Object>();

		public synchronized String getString(String entry, String defaultValue) {
			Object v = values.get(entry);
			return v == null ? defaultValue : v.toString();
		}

		public synchronized boolean putString(String entry, String value) {
			values.put(entry, value);
			return true;
		}

		public synchronized boolean putInt(String entry, int value) {
			values.put(entry, value);
			return true;
		}

		public synchronized boolean putBoolean(String entry, boolean value) {
			values.put(entry, value);
			return true;
		}

		public boolean commit() {
			return true;
		}
	}

	/** Registration succeeds once an identity is set. */
	class SipService implements INgnSipService {
		private final NgnSipStack stack = new NgnSipStack();
		private boolean registered;

		public NgnSipStack getSipStack() {
			return stack;
		}

		public synchronized boolean isRegistered() {
			return registered;
		}

		/**
		 * Sends no REGISTER and broadcasts no registration event here, unlike doubango.
		 */
		public synchronized boolean register(Context context) {
			registered = !"".equals(configurationService.getString(NgnConfigurationEntry.IDENTITY_IMPU, ""));
			return registered;
		}

		public synchronized boolean unRegister() {
			registered = false;
			return true;
		}
	}

	/** Keeps the call events in memory. */
	static class HistoryService implements INgnHistoryService {
		private final NgnObservableList<NgnHistoryEvent> events = new NgnObservableList<NgnHistoryEvent>();

		public NgnObservableList<NgnHistoryEvent> getObservableEvents() {
			return events;
		}

		public void addEvent(NgnHistoryEvent event) {
			events.add(event);
		}

		public void deleteEvent(int location) {
			events.remove(location);
		}

		public void deleteEvent(NgnHistoryEvent event) {
			events.remove(event);
		}

		public void clear() {
			events.clear();
		}
	}

	/** Plays nothing; keeps which tone would sound. */
	static class SoundService implements INgnSoundService {
		private final List<String> playing = new ArrayList<String>();

		public synchronized void startRingTone() {
			playing.add("ring");
		}

		public synchronized void stopRingTone() {
			playing.remove("ring");
		}

		public synchronized void startRingBackTone() {
			playing.add("ringback");
		}

		public synchronized void stopRingBackTone() {
			playing.remove("ringback");
		}
	}
}
