/*
 * Provides a single shared instance that starts location updates through Android's
 * LocationManager. It prefers GPS over the network provider among the enabled providers and
 * delivers fixes to MyLocationListener's shared instance. Call getInstance first, then locate, and
 * call removeListener only after locate has run.
 */
package com.valriren.smartphone.im.util;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import java.util.List;

/**
 * @projectName: ValriRenClient_Android 
 * @package: com.valriren.smartphone.im.util.LocateUtil.java
 * @description: 地理位置定位工具类
 *
 */
public class LocateUtil {
	private static final String TAG = "LocateUtil";
	private static LocateUtil mLocateUtil;
	private static Context context;
	private static MyLocationListener.LocationListenerCallBack mListenerCallBack;
	private LocationManager locManager;

	private LocateUtil() {

	}

	public synchronized static LocateUtil getInstance(Context context,
			MyLocationListener.LocationListenerCallBack callBack) {
		// Every call replaces the static context and callback, even when the instance already
		// exists, so the latest caller's values apply to the next locate.
		LocateUtil.context = context;
		mListenerCallBack = callBack;
		if (mLocateUtil == null) {
			mLocateUtil = new LocateUtil();
		}

		return mLocateUtil;
	}

	public void locate() {

		String serviceString = Context.LOCATION_SERVICE;
		locManager = (LocationManager) context.getSystemService(serviceString);
		List<String> lProviderList = locManager.getProviders(true);
		String provider = null;
		// GPS is chosen whenever it is enabled; if neither provider is enabled, only an error is
		// logged and no updates are requested.
		if (lProviderList.contains(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
		} else if (lProviderList.contains(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		}
		Log.i(TAG, "Provider :" + provider);
		if (provider != null) {
			// Updates arrive at most every 600000 ms (10 minutes) and after moving at least 1000
			// metres.
			locManager.requestLocationUpdates(provider, 600000, 1000,
					MyLocationListener.getInstance(mListenerCallBack));
		} else {
			Log.e(TAG, "Provider is null!!!!");
		}

	}
	

	public void removeListener() {
		// locManager is assigned only in locate, so this call depends on locate having run first.
		locManager.removeUpdates(MyLocationListener.getInstance(null));
	}

}
