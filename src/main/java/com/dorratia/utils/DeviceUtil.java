/*
 * Scans ActivityManager's running-service list for a service whose class name matches exactly; a
 * null list or no match gives false.
 */
package com.dorratia.utils;

import java.util.List;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;

public class DeviceUtil {

	/** Whether a service of the given full class name is running. */
	public static boolean checkServiceIsAlive(Context context, String serviceClassName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service rather than the first few.
		List<RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (RunningServiceInfo info : services) {
				if (info.service.getClassName().equals(serviceClassName)) {
					return true;
				}
			}
		}
		return false;
	}
}
