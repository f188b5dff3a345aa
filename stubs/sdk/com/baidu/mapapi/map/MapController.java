/* Stand-in for the Baidu Map SDK v2 (a map renderer that no registry serves): keeps its centre, zoom and
 * overlays and draws nothing; only the members this project calls, written from its callers. */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	GeoPoint center;
	int zoom;

	public void setCenter(GeoPoint point) {
		center = point;
	}

	public void setZoom(int level) {
		zoom = level;
	}

	/**
	 * Jumps at once here; the SDK animates the move.
	 */
	public void animateTo(GeoPoint point) {
		center = point;
	}
}
