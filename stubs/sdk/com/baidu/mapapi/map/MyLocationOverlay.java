/* Stand-in for the Baidu Map SDK v2 (a map renderer that no registry serves): keeps its centre, zoom and
 * overlays and draws nothing; only the members this project calls, written from its callers. */
package com.baidu.mapapi.map;

public class MyLocationOverlay {
	private LocationData data;
	private boolean compass;

	public MyLocationOverlay(MapView mapView) {
	}

	/**
	 * Only sets a flag; the SDK draws a compass.
	 */
	public void enableCompass() {
		compass = true;
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public LocationData getMyLocation() {
		return data;
	}
}
