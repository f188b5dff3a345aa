/* Stand-in for the doubango android-ngn-stack (SIP/VoIP, a device-level engine that no registry serves):
 * only the members this project calls, written from its callers. No network and no media. */
package org.doubango.ngn;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.SensorManager;
import android.os.PowerManager;

public class NgnApplication extends Application {
	private static NgnApplication sInstance;

	public NgnApplication() {
		sInstance = this;
	}

	public static NgnApplication getInstance() {
		return sInstance;
	}

	public static Context getContext() {
		return sInstance == null ? null : sInstance.getApplicationContext();
	}

	public static KeyguardManager getKeyguardManager() {
		return (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
	}

	public static PowerManager getPowerManager() {
		return (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
	}

	public static SensorManager getSensorManager() {
		return (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
	}
}
