/*
 * Base class for the app's plain activities. Each instance registers with ExitUtils so it can be
 * closed along with the others. The menu handler maps item ids 1 to 5 to start, switch, logout and
 * exit actions, then finishes the activity unless its class is on a fixed list. onStop records in
 * preferences whether the app has gone to the background; onResume then restarts T9Service when
 * the shared contact or call-log list is empty.
 */
package com.dorratia.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.dorratia.activity.login.Login;
import com.dorratia.bean.DorraTiaFriendBean;
import com.dorratia.services.DownloadService;
import com.dorratia.services.T9Service;
import com.dorratia.utils.DeviceUtil;
import com.dorratia.utils.ExitUtils;
import com.dorratia.utils.ProgressDialogUtil;
import com.dorratia.utils.SharedPrenfenceUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class RootBaseActivity extends Activity implements MenuItem.OnMenuItemClickListener{

	private ProgressDialogUtil progressDialog;
	private Intent intent;
	private SharedPrenfenceUtil sharedPrenfenceUtil;
	private MyApplication application;
	public boolean isActive = true;
	/**
	 * Registers the activity with ExitUtils, caches the MyApplication instance and removes the
	 * title bar; requestWindowFeature must come before setContentView, which subclasses call after
	 * super.onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitUtils.getInstance().addActivity(this);
		application = (MyApplication)getApplication();

		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	/**
	 * 获取ProgressDialog
	 */
	public ProgressDialogUtil getProgressDialog(){
		// Created on first request and reused, so every caller on this activity gets the same
		// instance.
		if (progressDialog == null) {
			progressDialog = new ProgressDialogUtil(this);
		}
		return progressDialog;
	}
	
	/**
	 * 获取SharedPrenfenceUtil
	 */
	public SharedPrenfenceUtil getSharedPrenfenceUtil() {
		if (sharedPrenfenceUtil == null) {
			sharedPrenfenceUtil = new SharedPrenfenceUtil(this);
		}
		return sharedPrenfenceUtil;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// 当点击了菜单中的任意菜单项时执行的方法
		switch (item.getItemId()) {
		case 1:
			// Cases 1 and 4 start whatever Intent the field holds; only cases 3 and 5 assign it.
			startActivity(intent); // 启动一个Activity
			break; // 并退出switch语句

		case 2:
			// 切换
			ChangePost();
			break;

		case 3:
			// 注销
			ExitUtils.getInstance().finishAllActivity();
			// By this point every activity registered with ExitUtils has been told to finish; the
			// stored user name, password and latnId are then cleared and committed before Login
			// opens.
			getSharedPrenfenceUtil().removeValue("userName");
			getSharedPrenfenceUtil().removeValue("userPassword");
			getSharedPrenfenceUtil().removeValue("latnId");
			getSharedPrenfenceUtil().commit();

			intent = new Intent(this, Login.class);
			startActivity(intent);
			break;

		case 4:
			startActivity(intent);
			break;
		case 5:
			intent = new Intent(this, DownloadService.class);
			// Stops DownloadService only if it is running, then exits through ExitUtils.
			if (DeviceUtil.checkServiceIsAlive(this,
					"com.dorratia.services.DownloadService")) {
				stopService(intent);
			}
			ExitUtils.getInstance().exit();
			break;
		}

		// Every id, including ones outside 1 to 5, reaches this check, and the method always
		// reports the click as handled.
		if (!isClose()) {
			finish();
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isActive is false only after onStop found the app out of the foreground. T9Service is
		// then restarted if either shared list is null or empty, and the friend list is reset.
		// Example: contacts loaded but the call log empty still restarts the service.
		if ( !isActive
				&& ( application.getContactBeanList() == null || application
				.getContactBeanList().size() == 0
				|| application.getCallLoglist() == null
				|| application.getCallLoglist().size() == 0 ) ) {
			// 而恢复的时候再次调用服务
			Intent intent = new Intent(RootBaseActivity.this, T9Service.class);
			startService(intent);
			List<DorraTiaFriendBean> dorratiaList = new ArrayList<DorraTiaFriendBean>();
			application.setDorratiaFriendList(dorratiaList);
		}
		isActive = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// from_hide becomes "yes" when the process is no longer foreground at stop time, and "no"
		// otherwise.
		if (!isAppOnForeGround()) {
			isActive = false;
			getSharedPrenfenceUtil().putStringValue("from_hide", "yes");
			// The field is non-null here because the getSharedPrenfenceUtil call on the line
			// before created it.
			sharedPrenfenceUtil.commit();
			String getIcon = getSharedPrenfenceUtil().getStringValue("get_icon", "");
			if (getIcon != null && getIcon.equals("yes")) {

			}
		} else {
			getSharedPrenfenceUtil().putStringValue("from_hide", "no");
			sharedPrenfenceUtil.commit();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns true only when this class name matches one of the three listed. For any other class
	 * every iteration sets false, so onMenuItemClick finishes it; for Clause, for example, the
	 * loop ends with false.
	 */
	private boolean isClose() {
		boolean result = true;
		String[] str = { "com.ailk.app.fluxTutor.activity.admin.MainActivity",
				"com.ailk.app.fluxTutorclient.Search", "com.ailk.app.fluxTutorclient.Main_" };
		for (int i = 0; i < str.length; i++) {
			if (str[i].equals(getClass().getName())) {
				result = true;
				break;
			} else {
				result = false;
			}
		}
		return result;
	}

	public void ChangePost() {

	}
	
	// 判斷App是否在前端還是後端  
    public boolean isAppOnForeGround() {  
    	// Scans running processes for one whose name equals the package name with foreground
    	// importance; a null process list counts as background.
    	boolean result = false;
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);  
        String packageName = getApplicationContext().getPackageName();  
        // 获得运行中程序的进程
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();  
        if (appProcesses == null)  
            return result;  
  
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {  
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {  
            	result = true;  
            	break;
            }  
        }  
        return result;  
	}

}
