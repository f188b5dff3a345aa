/*
 * Resolves a resource id from its type and name at run time, looking only in the app's own
 * package.
 */
package com.valriren.smartphone.util;

import android.content.Context;

/** Finds a resource of the app by type and name; 0 when there is none. */
public class ResourceReader {

	public static int read(Context context, String defType, String name) {
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}
}
