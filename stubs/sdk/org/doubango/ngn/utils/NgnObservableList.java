/* Stand-in for the doubango android-ngn-stack (SIP/VoIP, a device-level engine that no registry serves):
 * only the members this project calls, written from its callers. No network and no media. */
package org.doubango.ngn.utils;

import java.util.ArrayList;
import java.util.List;

public class NgnObservableList<T> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;

	public synchronized List<T> filter(NgnPredicate<T> predicate) {
		List<T> result = new ArrayList<T>();
		for (T item : this) {
			if (predicate.apply(item)) {
				result.add(item);
			}
		}
		return result;
	}
}
