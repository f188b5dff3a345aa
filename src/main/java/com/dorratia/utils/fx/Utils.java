/*
 * hasBind reads the bind_flag boolean from the default preferences, false when unset. getMetaValue
 * reads a string from the application's manifest meta-data and returns null when there is no
 * meta-data, no such key, or no such package.
 */
package com.dorratia.utils.fx;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

/** Push helpers: whether the push service is bound, and the manifest's meta-data. */
public class Utils {

	private static final String BIND_FLAG = "bind_flag";

	public static boolean hasBind(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(BIND_FLAG, false);
	}

	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// getString gives null for a key whose value is not a string, such as a number.
			return metaData == null ? null : metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
