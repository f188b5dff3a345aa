/*
 * Fragment-capable counterpart of RootBaseActivity with the same ExitUtils registration, lazy
 * helpers, menu actions and isActive and from_hide handling, plus push notification setup. After
 * removing the title bar, onCreate calls initBaiduPush. initBaiduPush binds to the push service
 * with the api_key metadata value when no binding is reported. It then registers a custom
 * notification builder under id 1, built from layout, view and drawable ids looked up by name at
 * runtime.
 */
package com.dorratia.base;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.dorratia.activity.login.Login;
import com.dorratia.bean.DorraTiaFriendBean;
import com.dorratia.services.DownloadService;
import com.dorratia.services.T9Service;
import com.dorratia.utils.DeviceUtil;
import com.dorratia.utils.ExitUtils;
import com.dorratia.utils.ProgressDialogUtil;
import com.dorratia.utils.SharedPrenfenceUtil;
import com.dorratia.utils.fx.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class RootBaseFragmentActivity  extends FragmentActivity implements MenuItem.OnMenuItemClickListener {

	private ProgressDialogUtil progressDialog;
	private Intent intent;
	private SharedPrenfenceUtil sharedPrenfenceUtil;
	private MyApplication application;

    /**
     * Public so subclasses can read it; cleared in onStop when the app goes to the background and
     * set again at the end of onResume.
     */
    public boolean isActive = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitUtils.getInstance().addActivity(this);
		application = (MyApplication)getApplication();
		// Must come before setContentView; subclasses set their layout after super.onCreate
		// returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		initBaiduPush();
	}

	/**
	 * 获取ProgressDialog
	 */
	public ProgressDialogUtil getProgressDialog(){
		// Built on first request and reused for the life of this activity.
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
			// Starts the Intent in the field, which is assigned only in cases 3 and 5.
			startActivity(intent); // 启动一个Activity
			break; // 并退出switch语句

		case 2:
			// 切换
			ChangePost();
			break;

		case 3:
			// 注销
			ExitUtils.getInstance().finishAllActivity();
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
			if (DeviceUtil.checkServiceIsAlive(this,
					"com.dorratia.services.DownloadService")) {
				stopService(intent);
			}
			ExitUtils.getInstance().exit();
			break;
		}

		// isClose is false for any class not on its list, so such subclasses finish after any menu
		// click.
		if (!isClose()) {
			finish();
		}
		return true;
	}


    @Override
    protected void onResume() {
        super.onResume();
        // Restarts T9Service only when returning from the background, and only if the contact list
        // or call log is null or empty; the friend list is then replaced with a fresh empty one.
        if (!isActive
                && (application.getContactBeanList() == null || application
                .getContactBeanList().size() == 0
                || application.getCallLoglist() == null
                || application.getCallLoglist().size() == 0)) {
            // 而恢复的时候再次调用服务
            Intent intent = new Intent(RootBaseFragmentActivity.this, T9Service.class);
            startService(intent);
            List<DorraTiaFriendBean> dorratiaList = new ArrayList<DorraTiaFriendBean>();
            application.setDorratiaFriendList(dorratiaList);
        }
        isActive = true;
    }

    @Override
	protected void onPause() {
		super.onPause();
	}

    @Override
	protected void onStop() {
		super.onStop();
		// from_hide is "yes" when the process is no longer foreground at stop time, else "no";
		// both branches commit.
		if (!isAppOnForeGround()) {
            isActive = false;
            getSharedPrenfenceUtil().putStringValue("from_hide", "yes");
			sharedPrenfenceUtil.commit();
			String getIcon = getSharedPrenfenceUtil().getStringValue("get_icon","");
			if (getIcon != null && getIcon.equals("yes")) {

			}
		} else {
			getSharedPrenfenceUtil().putStringValue("from_hide","no");
			sharedPrenfenceUtil.commit();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Only the three listed class names give true; for any other subclass each loop pass sets
	 * false, and the last pass decides.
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
		boolean result = false;
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		// 获得运行中程序的进程
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// With no process list, the method reports the app as not in the foreground.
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

    private void initBaiduPush() {
        // Binding runs only when Utils.hasBind returns false, so the api_key lookup is skipped
        // whenever it returns true.
        if (!Utils.hasBind(getApplicationContext())) {
            // 以 api_key 方式绑定推送
            PushManager.startWork(getApplicationContext(),
                    0,
                    Utils.getMetaValue(RootBaseFragmentActivity.this, "api_key"));

            PushSettings.enableDebugMode(this, false);
        }
        // The ids below are resolved by name with getIdentifier, which returns 0 for a name not
        // found in the package.
        Resources resource = this.getResources();
        String pkgName = this.getPackageName();

        CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
                getApplicationContext(),
                resource.getIdentifier(
                        "notification_custom_builder",
                        "layout", pkgName),
                resource.getIdentifier("notification_icon", "id",
                        pkgName), resource.getIdentifier(
                "notification_title", "id", pkgName),
                resource.getIdentifier("notification_text", "id",
                        pkgName));
        // Notifications from this builder clear when tapped and use the default sound and
        // vibration.
        cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
        cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
                | Notification.DEFAULT_VIBRATE);
        // The status bar shows the application icon taken from ApplicationInfo.
        cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
        cBuilder.setLayoutDrawable(resource.getIdentifier(
                "simple_notification_icon", "drawable", pkgName));

        // 推送高级设置，通知栏样式设置为下面的ID
        PushManager.setNotificationBuilder(this, 1, cBuilder);
    }

}
