/*
 * Shows a Baidu map centred on coordinates passed as intent extras, drawing them at once and again
 * after they are converted. onCreate calls initBaiduMap with the raw point, then fixLocationOffset
 * asks Baidu's conversion service for new coordinates on a worker thread. A Handler on the UI
 * thread then hides the loading view and redraws with the converted point, or with the raw one on
 * any failure. Lifecycle callbacks are forwarded to the MapView and the manager.
 */
package com.valriren.smartphone.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.valriren.smartphone.util.HttpUtils;
import com.valriren.smartphone.util.ResourceReader;

import org.json.JSONObject;

public class BaiduMapActivity extends Activity {

	/**
	 * Set to null in onDestroy; the lifecycle methods and the reply handler test it before use.
	 */
	private BMapManager mBMapMan = null;
	private MapController mapController;
	private MapView mMapView = null;
	private String keyString = "YOUR_BAIDU_MAP_KEY";
	private double userLongitude;
	private double userLatitude;
	private LinearLayout ll_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 百度地图1.后初始化BMapManager
		mBMapMan = new BMapManager(getApplication());
		mBMapMan.init(keyString, null);
		// 百度地图1.后调用setContentView
		super.onCreate(savedInstanceState);
		setContentView(ResourceReader.read(this, "layout",
				"valriren_smartphone_baidumap"));

		// 百度地图2.后初始化MapView
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Values are in degrees; Bundle.getDouble gives 0.0 when a key is absent.
		userLongitude = bundle.getDouble("userLongitude");
		userLatitude = bundle.getDouble("userLatitude");
		mMapView = (MapView) findViewById(ResourceReader.read(this, "id",
				"bmapsView"));
		mMapView.setBuiltInZoomControls(true);
		// 百度地图2.后初始化MapController并配置
		initBaiduMap(userLongitude, userLatitude);
		
		// 百度地图3.后尝试将原始坐标转换为百度地图坐标
		fixLocationOffset(userLongitude, userLatitude);
	}

	// 百度地图4.控件初始化并刷新
	private void initBaiduMap(double userLongitude, double userLatitude) {
		mapController = mMapView.getController();
		// GeoPoint takes integer microdegrees, latitude first: latitude 39.915 becomes 39915000,
		// and the cast drops digits past the sixth decimal.
		GeoPoint topoint = new GeoPoint((int) (userLatitude * 1E6),
				(int) (userLongitude * 1E6));
		mapController.setCenter(topoint);
		mapController.setZoom(15);
		MyLocationOverlay myLocationOverlay = new MyLocationOverlay(mMapView);
		LocationData locData = new LocationData();
		locData.longitude = userLongitude;
		locData.latitude = userLatitude;
		myLocationOverlay.enableCompass();
		myLocationOverlay.setData(locData);
		// Clearing first keeps a single location overlay when this runs again from the conversion
		// reply.
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(myLocationOverlay);
		mMapView.refresh();
		mMapView
				.getController()
				.animateTo(
						new GeoPoint((int) (locData.latitude * 1e6),
								(int) (locData.longitude * 1e6)));
	}

	// 百度地图3.后尝试将原始坐标转换为百度地图坐标并异步刷新
	private void fixLocationOffset(final double userLongitude,final double userLatitude) {
		ll_loading = (LinearLayout)findViewById(ResourceReader.read(this, "id", "ll_loading_map"));
		// Built here on the main thread during onCreate, so handleMessage runs on the UI thread
		// and may touch views, while the worker below only posts to it.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A reply after onDestroy finds no map to draw on.
				if (mBMapMan == null) {
					return;
				}
				ll_loading.setVisibility(View.GONE);
				// 200 marks a converted reply whose obj holds Base64 text for x then y; anything
				// else redraws at the raw intent coordinates.
				if (msg.what == 200) {
					String[] corStr = (String[]) msg.obj;
					byte[] x = Base64.decode(corStr[0],Base64.DEFAULT);// 解码x
					byte[] y = Base64.decode(corStr[1],Base64.DEFAULT);// 解码y
					double longitude = Double.parseDouble(new String(x));// 解析转换成double
					double latitude = Double.parseDouble(new String(y));
					initBaiduMap(longitude, latitude);
				} else {
					initBaiduMap(userLongitude, userLatitude);
				}

			}
		};

		new Thread() {
			public void run() {
				// Obtained before the try so that the finally block sends it whatever happens,
				// which means the loading view is always hidden.
				Message msg = mHandler.obtainMessage();
				try {
					String url = "http://api.map.baidu.com/ag/coord/convert?from=0&to=4&x="
							+ userLongitude + "&y=" + userLatitude;
					String result = HttpUtils.getDataFromHttpClent(url);
					JSONObject jsonObject = new JSONObject(result);
					String isResultOk = jsonObject.getString("error");
					// Success is an error field equal to "0"; any other value, a network failure
					// or malformed JSON ends with what = -1.
					if ("0".equals(isResultOk)) {
						String enCodedX = jsonObject.getString("x");
						String enCodedY = jsonObject.getString("y");
						String[] coordinate = new String[] { enCodedX, enCodedY };
						msg.what = 200;
						msg.obj = coordinate;
					} else {
						msg.what = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					e.printStackTrace();
				}finally {
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
        if (mBMapMan != null) {
            mBMapMan.stop();
        }
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
        if (mBMapMan != null) {
            mBMapMan.start();
        }
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Clearing the field after destroy makes the later null checks skip the manager.
		mMapView.destroy();
        if (mBMapMan != null) {
            mBMapMan.destroy();
            mBMapMan = null;
        }
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The MapView stores its own state in the same bundle, and onRestoreInstanceState hands
		// that bundle back to it.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}
}
