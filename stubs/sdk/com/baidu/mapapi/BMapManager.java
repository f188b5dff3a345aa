/* Stand-in for the Baidu Map SDK v2 (a map renderer that no registry serves): keeps its centre, zoom and
 * overlays and draws nothing; only the members this project calls, written from its callers. */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private boolean started;

	public BMapManager(Context context) {
	}

	public boolean init(String key, Object listener) {
		return true;
	}

	public boolean start() {
		started = true;
		return true;
	}

	public boolean stop() {
		started = false;
		return true;
	}

	public void destroy() {
		started = false;
	}
}
