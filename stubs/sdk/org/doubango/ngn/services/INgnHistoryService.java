/* Stand-in for the doubango android-ngn-stack (SIP/VoIP, a device-level engine that no registry serves):
 * only the members this project calls, written from its callers. No network and no media. */
package org.doubango.ngn.services;

import org.doubango.ngn.model.NgnHistoryEvent;
import org.doubango.ngn.utils.NgnObservableList;

public interface INgnHistoryService {
	NgnObservableList<NgnHistoryEvent> getObservableEvents();
	void addEvent(NgnHistoryEvent event);
	void deleteEvent(int location);
	void deleteEvent(NgnHistoryEvent event);
	void clear();
}
