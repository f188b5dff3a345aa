/*
 * Fetches server configuration values on a thread pool and stores each one in a static field of
 * MyApplication. getConfig posts a "type" parameter and getKefu calls the about-us address; a
 * reply whose first character is "0" has its first two characters dropped and the rest sent to
 * mHandler, with the message's what set to the config type (7 for getKefu). mHandler then copies
 * the text into the matching earnmoneyType field. The Handler is bound to the thread that
 * constructs this object, so those fields are written on that thread, in the order replies arrive.
 */
package com.dorratia.activity;

import android.os.Handler;
import android.os.Message;

import com.dorratia.base.MyApplication;
import com.dorratia.network.AsyncHttpPost;
import com.dorratia.network.BaseRequest;
import com.dorratia.network.DefaultThreadPool;
import com.dorratia.network.RequestResultCallback;
import com.dorratia.utils.InterfaceURL;
import com.dorratia.utils.RequestParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载服务器配置信息到静态变量中
 * 
 * 
 */
public class LoadConfigInfo {

	/**
	 * Each case maps a message code to one static field; codes with no case, such as 3, are
	 * dropped.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				MyApplication.earnmoneyType1 = msg.obj.toString();
				break;
			case 2:
				MyApplication.earnmoneyType2 = msg.obj.toString();
				break;
			case 4:
				MyApplication.earnmoneyType4 = msg.obj.toString();
				break;
			case 5:
				MyApplication.earnmoneyType5 = msg.obj.toString();
				break;
			case 6:
				MyApplication.earnmoneyType6 = msg.obj.toString();
				break;
			case 7:
				MyApplication.earnmoneyType7 = msg.obj.toString();
				break;
			case 8:
				MyApplication.earnmoneyType8 = msg.obj.toString();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Requests run at the same time, so their replies may arrive in any order; type 7 is filled
	 * only by getKefu.
	 */
	public void load() {
		// 按类型获取各项配置信息
		getConfig(8);

		getConfig(1);

		getConfig(2);

		getConfig(4);

		getConfig(5);

		getConfig(6);

		// 获取客服信息
		getKefu();
		
	}

	private void getConfig(final int type) {
		List<RequestParameter> parameters = new ArrayList<RequestParameter>();
		parameters.add(new RequestParameter("type", type + ""));
		AsyncHttpPost httpPost = new AsyncHttpPost(InterfaceURL.URL_config,parameters, new RequestResultCallback() {
			@Override
			public void onSuccess(String response) {
				// Only a reply beginning with "0" counts as success; substring(2) skips that "0"
				// and one separator, so "0;abc" stores "abc".
				if (response != null && !"".equals(response)&& response.substring(0, 1).equals("0")) {
					Message msg = new Message();
					msg.what = type;
					msg.obj = response.substring(2, response.length());
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onFail(Exception e) {
				e.printStackTrace();
			}
		});
		// The request runs on the shared pool and is also added to BaseRequest's shared list.
		DefaultThreadPool.getInstance().execute(httpPost);
		BaseRequest.getBaseRequests().add(httpPost);
	}

	private void getKefu() {
		AsyncHttpPost httpPost = new AsyncHttpPost(InterfaceURL.URL_user_config_aboutus, null, new RequestResultCallback() {
			@Override
			public void onSuccess(String response) {
				if (response != null&& !"".equals(response)&& response.substring(0, 1).equals("0")) {
					Message msg = new Message();
					msg.what = 7;
					// Keeps the second ";"-separated field of the payload: "0;a;b" becomes "a;b",
					// and element 1 is "b".
					msg.obj = response.substring(2, response.length()).split(";")[1];
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onFail(Exception e) {
				e.printStackTrace();
			}
		});
		DefaultThreadPool.getInstance().execute(httpPost);
		BaseRequest.getBaseRequests().add(httpPost);
	}
}
