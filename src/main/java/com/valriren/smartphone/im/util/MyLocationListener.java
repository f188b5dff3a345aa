/*
 * Shared location listener. getInstance creates the one instance on its first call and replaces
 * the callback whenever it is passed a non-null one, so the latest caller receives every fix.
 * Passing null keeps the earlier callback.
 */
package com.valriren.smartphone.im.util;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/** Hands each new position, as {longitude, latitude}, to its callback. */
public class MyLocationListener implements LocationListener {

	public interface LocationListenerCallBack {
		void callback(double[] points);
	}

	private static MyLocationListener instance;
	private LocationListenerCallBack callBack;

	public static synchronized MyLocationListener getInstance(LocationListenerCallBack callBack) {
		if (instance == null) {
			instance = new MyLocationListener();
		}
		if (callBack != null) {
			instance.callBack = callBack;
		}
		return instance;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Fixes that arrive before any callback is set, and null locations, are dropped.
		if (callBack != null && location != null) {
			callBack.callback(new double[] { location.getLongitude(), location.getLatitude() });
		}
	}

	/**
	 * Status and provider changes are ignored; only position updates are passed on.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
