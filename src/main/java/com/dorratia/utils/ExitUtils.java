/*
 * One shared list collects screens through addActivity. finishAllActivity finishes those not
 * already finishing and empties the list, and exit does only that.
 */
package com.dorratia.utils;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/** Keeps every screen so that exit and log-out can close them all. */
public class ExitUtils {

	private static ExitUtils instance;
	private List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ExitUtils getInstance() {
		if (instance == null) {
			instance = new ExitUtils();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	public synchronized void finishAllActivity() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}

	public void exit() {
		finishAllActivity();
	}
}
