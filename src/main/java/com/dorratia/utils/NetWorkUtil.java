/*
 * Checks connectivity and posts request outcomes to a caller's Handler. Request code calls one of
 * the send methods, which post a Message whose what is a code from ApplicationGlobal
 * (REQUEST_SUCCESS, REQUEST_NULL, REQUEST_FAIL) or a caller-chosen code, and whose obj or data
 * carries the result. The Handler then switches on what on its own thread.
 */
package com.dorratia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class NetWorkUtil {
	/**
	 * 在连接网络之前先看看网络是不是已连接上
	 */
	public static boolean checkNetWorkReady(Context context) {
		// 检查移动网络是否连通
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A missing mobile NetworkInfo counts as UNKNOWN, which is not connected, so devices
		// without a mobile network fall through to the Wi-Fi check.
		NetworkInfo.State mobile = mobileInfo == null ? NetworkInfo.State.UNKNOWN : mobileInfo.getState();
		if (mobile != NetworkInfo.State.CONNECTED) {
			// 检查wifi网络是否连通
			NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			if (wifi != NetworkInfo.State.CONNECTED) {
				return false;
			}
		}
		// Reached when either mobile or Wi-Fi reports CONNECTED.
		return true;
	}

	/**
	 * 向调用的Activity说明 请求正常
	 * 
	 * @param handler
	 */

	public static void sendRequestSuccess(Handler handler) {
		handler.sendEmptyMessage(ApplicationGlobal.REQUEST_SUCCESS);

	}

	/**
	 * 向调用的Activity说明 请求正常
	 * 
	 * @param handler
	 * @param ReqSuccess
	 *            用户判断进哪一个case
	 */

	public static void sendRequestSuccess(Handler handler, int ReqSuccess) {
		// Any int becomes what, so the code must not collide with other codes that the same
		// Handler handles.
		handler.sendEmptyMessage(ReqSuccess);
	}

	/**
	 * 向调用的Activity说明 请求正常
	 * 
	 * @param handler
	 * @param obj
	 *            作为接收返回的参数
	 */
	public static void sendRequestSuccess(Handler handler, Object obj) {
		Message reqSuccess = new Message();
		reqSuccess.what = ApplicationGlobal.REQUEST_SUCCESS;
		// The payload may be null; the Handler reads it from obj.
		reqSuccess.obj = obj;
		handler.sendMessage(reqSuccess);
	}

	/**
	 * 向调用的Activity说明 请求正常
	 * 
	 * @param handler
	 * @param obj
	 *            作为接收返回的参数
	 * @param ReqSuccess
	 *            用户判断进哪一个case
	 */
	public static void sendRequestSuccess(Handler handler, Object obj,
			int ReqSuccess) {
		Message reqSuccess = new Message();
		reqSuccess.what = ReqSuccess;
		reqSuccess.obj = obj;
		handler.sendMessage(reqSuccess);
	}

	/**
	 * 向调用的Activity说明 请求正常
	 * 
	 * @param handler
	 * @param obj
	 *            作为接收返回的参数
	 * @param ReqSuccess
	 *            用户判断进哪一个case
	 */
	public static void sendRequestSuccess(Handler handler, Object obj,
			Bundle bundle, int ReqSuccess) {
		Message reqSuccess = new Message();
		reqSuccess.what = ReqSuccess;
		reqSuccess.obj = obj;
		// The Bundle goes into data, read with getData, separately from obj.
		reqSuccess.setData(bundle);
		handler.sendMessage(reqSuccess);
	}

	/**
	 * 向调用的Activity说明 请求返回为null
	 * 
	 * @param handler
	 */

	public static void sendRequestNull(Handler handler) {
		handler.sendEmptyMessage(ApplicationGlobal.REQUEST_NULL);
	}

	/**
	 * 向调用的Activity说明 请求失败
	 * 
	 * @param handler
	 */

	public static void sendRequestFail(Handler handler, String msg) {
		Message reqFail = new Message();
		reqFail.what = ApplicationGlobal.REQUEST_FAIL;
		// The failure text travels in obj, so the Handler reads obj as a String for REQUEST_FAIL.
		reqFail.obj = msg;
		handler.sendMessage(reqFail);
	}
}
