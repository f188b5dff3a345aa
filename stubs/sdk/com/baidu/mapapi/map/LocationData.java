/* Stand-in for the Baidu Map SDK v2 (a map renderer that no registry serves): keeps its centre, zoom and
 * overlays and draws nothing; only the members this project calls, written from its callers. */
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
}
