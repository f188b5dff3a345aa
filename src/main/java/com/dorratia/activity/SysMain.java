/*
 * Main activity that hosts four tab fragments, keyed "bohao", "lianxiren", "zhuanhuafei" and
 * "zhanghu" in a static map, with the matching footer layouts in a second static map. onCreate
 * shows the dialing fragment, registers contact and call-log observers plus a broadcast receiver,
 * starts LoadConfigInfo, and checks for an app upgrade at most once every three approximate days.
 * Footer clicks create each fragment on first use, show it, hide the rest and switch the footer
 * between the call button and two tabs, using the hasNum flag that footerAndDialing receives.
 * Upgrade replies reach the UI through mHandler, and two back presses within two seconds tear
 * everything down and exit.
 */
package com.dorratia.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.activity._other.FragmentCallListener;
import com.dorratia.activity.account.Account;
import com.dorratia.activity.account.UpgradeOnline;
import com.dorratia.activity.addressBook.AddressBook;
import com.dorratia.activity.dialing.CallUp;
import com.dorratia.activity.dialing.CallUp_Main;
import com.dorratia.activity.dialing.Dialing;
import com.dorratia.activity.gainCost.GainCost;
import com.dorratia.base.Constants;
import com.dorratia.base.MyApplication;
import com.dorratia.base.RootBaseFragmentActivity;
import com.dorratia.bean.ApkUpgradeBean;
import com.dorratia.contentobserver.CallLogContentObserver;
import com.dorratia.contentobserver.ContactsContentObserver;
import com.dorratia.network.AsyncHttpPost;
import com.dorratia.network.BaseRequest;
import com.dorratia.network.DefaultThreadPool;
import com.dorratia.network.RequestResultCallback;
import com.dorratia.services.DownloadService;
import com.dorratia.services.T9Service;
import com.dorratia.utils.DeviceUtil;
import com.dorratia.utils.ExitUtils;
import com.dorratia.utils.InterfaceURL;
import com.dorratia.utils.RequestParameter;
import com.dorratia.utils.SharedPrenfenceUtil;
import com.dorratia.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 主界面,整个程序的主控制界面
 * 
 * 
 */
public class SysMain extends RootBaseFragmentActivity implements
		FragmentCallListener {
	// 记录上次的日期
	private static String lastDateStr = "";
	// 存放想关Fragment
	private static Map<String, Fragment> fragMap = new HashMap<String, Fragment>();
	// 存放相关footer的Layout
	private static Map<String, FrameLayout> footerMap = new HashMap<String, FrameLayout>();

	// back键被按下的时间.用以判断是否需要退出
	private long exitTime = 0;

	private ContactsContentObserver contactsContentObserver;
	private CallLogContentObserver callLogContentObserver;

	private ExitAppBroad exitAppBroad;
	private SimpleDateFormat dateFormat;

	private MyApplication app;

	private FragmentCallListener fragmentCallListener;

	// 底部选项panel,拨号,联系人,转话费,账户
	private FrameLayout footer_bohao, footer_lianxiren, footer_zhuanhuafei,
			footer_zhanghu;
	// 拨号底部按钮.只用做显示/隐藏
	private Button footer_call;
	// 共享变量
	private SharedPrenfenceUtil sp;
	// 最新的一次更新
	private ApkUpgradeBean apkBean;
	// 在线升级对话框
	private UpgradeOnline upGradeOnline;

	/**
	 * Set only on the double-back exit path, so onPause writes "from_hide" as "no" only when the
	 * user is leaving.
	 */
	private boolean from_hide_flag = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);

		sp = new SharedPrenfenceUtil(this);
		// Fragment默认显示第一个界面-->拨号
		Fragment dialing = new Dialing();
		// The maps are static, so these puts also overwrite fragments left by an earlier instance;
		// the null entries make footerClick create those tabs lazily.
		fragMap.put("bohao", dialing);
		fragMap.put("lianxiren", null);
		fragMap.put("zhuanhuafei", null);
		fragMap.put("zhanghu", null);

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		// replace clears whatever the container held, unlike the add used for the other tabs in
		// footerClick.
		transaction.replace(R.id.content_frame, dialing);
		transaction.commit();

		// -----------底部导航栏定义-----------------------
		// 底部拨打Footer
		footer_bohao = (FrameLayout) findViewById(R.id.footer_bohao);
		((TextView) footer_bohao.getChildAt(0))
				.setBackgroundResource(getResources().getIdentifier(
						getPackageName() + ":drawable/sysmain_bohao_h", null,
						null));
		((TextView) footer_bohao.getChildAt(1)).setTextColor(getResources()
				.getColor(R.color.white));
		footerMap.put("bohao", footer_bohao);

		// 底部拨打Footer的拨打按钮.只用做显示/隐藏
		footer_call = (Button) findViewById(R.id.footer_call);

		// 底部联系人Footer
		footer_lianxiren = (FrameLayout) findViewById(R.id.footer_lianxiren);
		footerMap.put("lianxiren", footer_lianxiren);

		// 底部转换费Footer
		footer_zhuanhuafei = (FrameLayout) findViewById(R.id.footer_zhuanhuafei);
		footerMap.put("zhuanhuafei", footer_zhuanhuafei);

		// 底部账户Footer
		footer_zhanghu = (FrameLayout) findViewById(R.id.footer_zhanghu);
		footerMap.put("zhanghu", footer_zhanghu);

		// Both observers are unregistered on the back-press exit path, on the ExitApp
		// broadcast and in onDestroy.
		callLogContentObserver = new CallLogContentObserver(this, null);
		getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI,
				false, callLogContentObserver);
		contactsContentObserver = new ContactsContentObserver(this, null);
		getContentResolver().registerContentObserver(
				ContactsContract.Contacts.CONTENT_URI, false,
				contactsContentObserver);

		// 加载如积分配置等的其他配置文件
		LoadConfigInfo lf = new LoadConfigInfo();
		// Must run here on the main thread, because LoadConfigInfo's Handler binds to the thread
		// that constructs it.
		lf.load();

		IntentFilter exitFilter = new IntentFilter();
		exitFilter.addAction(Constants.EXITAPP);
		// The same receiver handles exit requests and requests to show the footer call button.
		exitFilter.addAction("show_footer_call");
		exitAppBroad = new ExitAppBroad();
		registerReceiver(exitAppBroad, exitFilter);
		app = (MyApplication) getApplication();

		// The date goes through as a "yyyy-MM-dd" string, which the split below relies on.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date currentDate = new Date();
		String currentDateStr = dateFormat.format(currentDate);
		// lastDateStr is kept in the preferences, so the first onCreate only records today. Later
		// onCreates, in this process or a later one, compare against it.
		lastDateStr = sp.getStringValue("lastDateStr", lastDateStr);
		if (lastDateStr.equals("")) {
			lastDateStr = currentDateStr;
		} else {
			// 因为需要获取两个时间之间的时间差,所以将日期转成天数;
			String[] currentDateStrs = currentDateStr.split("-");
			String[] lastDateStrs = lastDateStr.split("-");
			// 今天的代表天数
			long currentDas = Long.parseLong(currentDateStrs[0]) * 365
					+ Long.parseLong(currentDateStrs[1]) * 30
					+ Long.parseLong(currentDateStrs[2]);
			// 上次的代表天数
			long lastDays = Long.parseLong(lastDateStrs[0]) * 365
					+ Long.parseLong(lastDateStrs[1]) * 30
					+ Long.parseLong(lastDateStrs[2]);
			if (currentDas - lastDays >= 3) {
				// 获取最新的更新信息
				getNewGradeInfo();
				// The stored date moves forward as soon as the request starts, whatever its
				// outcome, so a failed check waits another three days.
				lastDateStr = currentDateStr;
			}
		}
		// Saved on every onCreate so that the first-launch date recorded above persists.
		sp.putStringValue("lastDateStr", lastDateStr);
		sp.commit();

	}

	/**
	 * 获取最新的版本信息
	 */
	private void getNewGradeInfo() {
		List<RequestParameter> parameters = new ArrayList<RequestParameter>();
		parameters.add(new RequestParameter("uname", sp.getStringValue(
				"dorratia_account", "")));
		parameters.add(new RequestParameter("upass", sp.getStringValue(
				"dorratia_password", "")));
		parameters.add(new RequestParameter("versionID",
				"4028811f429c57c401429c82393f0001"));

		AsyncHttpPost httpPost = new AsyncHttpPost(
				InterfaceURL.URL_user_config_upgrade, parameters,
				new RequestResultCallback() {
					@Override
					public void onSuccess(String response) {
						// A reply has the form "0;versionCode_versionName;content;path", as
						// AccountSetActivity reads it. Only a leading "0" is accepted.
						if (response != null && !"".equals(response)
								&& response.substring(0, 1).equals("0")) {
							// Splitting "0;12_2.1;text;path" after the first two characters gives
							// arr = ["12_2.1", "text", "path"] and versionInfo = ["12", "2.1"].
							String[] arr = response.substring(2,
									response.length()).split(";");
							String[] versionInfo = arr[0].split("_");
							int currentVersion = getVersionOfApp();
							float remoteVersion = Float.parseFloat(versionInfo[0]);
							// The installed int versionCode is compared with the float before "_":
							// 12 < 12.0 is false, while 11 < 12.0 triggers the upgrade.
							if (currentVersion < remoteVersion) {
								// 保存升级信息
								apkBean = new ApkUpgradeBean();
								apkBean.setVerssion(versionInfo[0]);
								apkBean.setVersionName(versionInfo[versionInfo.length - 1]);
								apkBean.setContent(arr[1]);
								apkBean.setProductPath(arr[2]);

								// 发消息到主界面提示有升级版本出现
								Message message = new Message();
								// This runs on a pool thread, so the dialog is raised through
								// mHandler on the main thread; apkBean is set before the message
								// is sent.
								message.what = 100;
								mHandler.sendMessage(message);
							}
						}
					}

					// Failures are ignored; no dialog is shown and the check waits for the next
					// three-day window.
					@Override
					public void onFail(Exception e) {

					}
				});
		DefaultThreadPool.getInstance().execute(httpPost);
		BaseRequest.getBaseRequests().add(httpPost);
	}

	/**
	 * 获取应用的版本号
	 */
	private int getVersionOfApp() {
		int i = 0;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			i = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns 0 when the lookup throws, so any positive remote version then counts as newer.
		return i;
	}

	/**
	 * 每个Fragment都通过到这个方法给该Activity添加一个回调接口使用
	 */
	public void onAttachFragment(Fragment fragment) {
		try {
			// A fragment that does not implement FragmentCallListener makes the cast throw; the
			// exception is swallowed and the previous listener kept, so the listener is the last
			// implementing fragment attached.
			fragmentCallListener = (FragmentCallListener) fragment;
		} catch (Exception e) {
		}
		super.onAttachFragment(fragment);
	}

	// footer的选项点击
	public void footerClick(View v) {
		// The clicked view's tag must be one of the four map keys; an unknown tag reaches
		// initFragmentByTag, which returns null.
		String tag = (String) v.getTag();
		changeFooterIconState(tag);

		System.out.println("当前点击->" + tag);
		Fragment currFrag = fragMap.get(tag);

		if (currFrag == null) {// 当前选择的Fragment还没有进行初始化
			currFrag = initFragmentByTag(tag);
			fragMap.put(tag, currFrag);

			// hideOtherFragment commits its hide transaction before the add transaction below is
			// created.
			hideOtherFragment(tag);
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.add(R.id.content_frame, currFrag);
			transaction.commit();
		} else if (currFrag.isHidden()) {
			System.out.println(tag + "是隐藏的");
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.show(currFrag);
			transaction.commit();
			hideOtherFragment(tag);
		} else {// 当前Fragment已经显示

			System.out.println(tag + "没有隐藏");
			// 通知Dialing界面,并隐藏拨打按钮
			if ("bohao".equals(tag)) {
				// A second tap on the visible dialing tab tells the current listener fragment to
				// collapse its panel and switches the footer back to the tabs.
				fragmentCallListener.footerAndDialing(FragmentCallListener.ControlBohaopan, false);
				hideCall();
			}

		}
	}

	// 改变底部导航栏的图标状态
	private void changeFooterIconState(String tag) {
		Iterator<String> keys = footerMap.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			FrameLayout value = footerMap.get(key);
			// Selection is matched against the footer view's own tag, while drawable names come
			// from the map key: "sysmain_<key>_h" when selected, "sysmain_<key>" otherwise.
			if (value.getTag().toString().equals(tag)) {
				((TextView) value.getChildAt(0)).setBackgroundResource(
						getResources().getIdentifier(
								getPackageName() + ":drawable/sysmain_" + key
										+ "_h", null, null));
				((TextView) value.getChildAt(1)).setTextColor(getResources()
						.getColor(R.color.white));
			} else {
				((TextView) value.getChildAt(0)).setBackgroundResource(
						getResources().getIdentifier(
								getPackageName() + ":drawable/sysmain_" + key,
								null, null));
				((TextView) value.getChildAt(1)).setTextColor(getResources()
						.getColor(R.color.tab_text_fouce_color));
			}
		}
	}

	// 点击拨号按钮
	public void callClick(View v) {
		// The phone_view button is looked up in the whole activity, so this does nothing while it
		// is not in the view tree.
		Button telNumBtn = (Button) findViewById(R.id.phone_view);
		if (telNumBtn != null) {
			String telName = null;
			Intent intent = new Intent();
			// The loop does not stop at a match, so the last contact with an equal number gives
			// the name; telName stays null when none match.
			for (int i = 0; i < app.getContactBeanList().size(); i++) {
				if (telNumBtn.getText().toString()
						.equals(app.getContactBeanList().get(i).getPhoneNum())) {
					telName = app.getContactBeanList().get(i).getDisplayName();
				}
			}
			intent.putExtra("telNum", telNumBtn.getText().toString());
			intent.putExtra("telName", telName);
			intent.setClass(SysMain.this, CallUp.class);
			startActivity(intent);
		}
	}

	// 隐藏其他的Fragment
	private void hideOtherFragment(String tag) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		Iterator<String> keys = fragMap.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			if (!key.equals(tag)) {
				Fragment value = fragMap.get(key);
				if (value != null) {
					// Only fragments that exist and are visible are hidden; tabs not yet created
					// stay null in the map and are skipped.
					if (!value.isHidden()) {
						System.out.println("隐藏->" + key);
						transaction.hide(value);
					}
				}
			}
		}

		// 显示拨号footer
		if (!"bohao".equals(tag)) {
			hideCall();
		} else {
			// With the dialing tab and an empty number, the footer is left as it was.
			if (hasNum)
				showCall();
		}

		transaction.commit();
	}

	// 通过名称获得相应的Fragment
	private Fragment initFragmentByTag(String tag) {
		Fragment fragment = null;
		if ("bohao".equals(tag)) {
			fragment = new Dialing();
		} else if ("lianxiren".equals(tag)) {
			fragment = new AddressBook();
		} else if ("zhuanhuafei".equals(tag)) {
			fragment = new GainCost();
		} else if ("zhanghu".equals(tag)) {
			fragment = new Account();
		}
		// Returns null for a tag other than the four known keys.
		System.out.println("初始化->" + tag);
		return fragment;
	}

	protected void onResume() {
		super.onResume();
		System.out.println("SysMain界面显示了");
	}

	/**
	 * 提示用户更新
	 */
	private void showUpdateDialog() {
		AlertDialog.Builder new_grade_dialog = new AlertDialog.Builder(this);
		new_grade_dialog.setTitle("温馨提示！");
		new_grade_dialog.setMessage("已经发现悦聊有最新版版本，您是否要下载更新？");
		new_grade_dialog.setPositiveButton("立即更新",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The upgrade fragment is built from apkBean, which getNewGradeInfo filled
						// before sending message 100.
						upGradeOnline = new UpgradeOnline(apkBean);
						upGradeOnline
								.setStyle(R.style.customDialog,
										R.style.customDialog);
						upGradeOnline.setCancelable(false);
						upGradeOnline.show(getSupportFragmentManager(),
								"upgrade");
					}
				});

		new_grade_dialog.setNegativeButton("以后提醒",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ToastUtil.showLongToast(SysMain.this, "别忘了，您还可以在设置中更新哦");
					}
				});
		new_grade_dialog.show();
	}

	// 按系统返回键时响应
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 取消加载进度框
			Intent cancelLoading = new Intent();
			// The loading-cancel broadcast is sent on every back press, whether or not the app
			// then exits.
			cancelLoading.setAction("cancer.loading.dialog");
			sendBroadcast(cancelLoading);

			// A first press, or one more than 2000 ms after the last, only shows a hint and starts
			// the window; a second press within it runs the teardown.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ToastUtil.showShortToast(getApplicationContext(), getResources()
						.getString(R.string.again_back));
				exitTime = System.currentTimeMillis();
			} else {

				from_hide_flag = true;
				if (callLogContentObserver != null) {
					getContentResolver().unregisterContentObserver(
							callLogContentObserver);
				}
				if (contactsContentObserver != null) {
					getContentResolver().unregisterContentObserver(
							contactsContentObserver);
				}

				removeAllFragment();

				Intent cancelIntent = new Intent();
				cancelIntent.setAction(CallUp_Main.EXIT_APP);
				sendBroadcast(cancelIntent);

				// The service is found by its class name string, which must match the service's
				// full class name.
				if (DeviceUtil.checkServiceIsAlive(SysMain.this,
						"com.dorratia.services.DownloadService")) {
					Intent intent2 = new Intent(SysMain.this,
							DownloadService.class);
					stopService(intent2);
				}

				if (DeviceUtil.checkServiceIsAlive(SysMain.this,
						"com.dorratia.services.T9Service")) {
					System.out.println("T9Service处于活动状态，关闭之");
					Intent intent2 = new Intent(SysMain.this, T9Service.class);
					stopService(intent2);
				}

				ExitUtils.getInstance().exit();
			}
		}
		// Returns true for every back key event, so the default back handling never runs; other
		// keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	// 显示拨打按钮,填充界面底部出“拨打” 位置
	private void showCall() {
		footer_call.setVisibility(View.VISIBLE);
		footer_zhuanhuafei.setVisibility(View.GONE);
		footer_lianxiren.setVisibility(View.GONE);
	}

	// 隐藏“拨打”，填充界面位置:“转换费”和“联系人”
	private void hideCall() {
		footer_call.setVisibility(View.GONE);
		footer_zhuanhuafei.setVisibility(View.VISIBLE);
		footer_lianxiren.setVisibility(View.VISIBLE);
	}

	private boolean hasNum = false;

	// 接收拨号界面数据
	public void footerAndDialing(byte flag, boolean hasNum) {
		// hasNum is stored before the switch so that later calls to hideOtherFragment("bohao") see
		// the latest value.
		this.hasNum = hasNum;
		// ControlCall_show shows the call button and ControlCall_hide hides it. Any other flag only
		// stores hasNum.
		switch (flag) {
		case ControlCall_show:
			showCall();
			break;
		case ControlCall_hide:
			hideCall();
			break;
		}
	}

	/**
	 * 移除所有的Fragment
	 */
	private void removeAllFragment() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		Iterator<String> keys = fragMap.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			Fragment value = fragMap.get(key);
			if (value != null) {
				transaction.remove(value);
			}
		}
		// commitAllowingStateLoss lets this commit proceed even after the activity state has been
		// saved, where commit would throw.
		transaction.commitAllowingStateLoss();
	}

	protected void onPause() {
		super.onPause();
		// 退出时记录from_hide标记
		if (from_hide_flag) {
			// Written in onPause so the flag is saved while the activity is going away after the
			// exit path.
			sp.putStringValue("from_hide", "no");
			sp.commit();
		}
	}

	/**
	 * 关于程序退出的广播接收类
	 */
	class ExitAppBroad extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {

			String acString = intent.getAction();
			// On EXITAPP the observers are removed and the fragments cleared, but the activity
			// itself is not finished here.
			if (acString.equals(Constants.EXITAPP)) {
				if (callLogContentObserver != null) {
					getContentResolver().unregisterContentObserver(
							callLogContentObserver);
				}
				if (contactsContentObserver != null) {
					getContentResolver().unregisterContentObserver(
							contactsContentObserver);
				}
				removeAllFragment();
			} else if (acString.equals("show_footer_call")) {// 通知拨号界面.面板上存在号码.展示拨打按钮
				// Shows the call button without changing hasNum, so the next switch to the dialing
				// tab still uses the stored value.
				showCall();
			}

		}
	}

	@Override
	public void onDestroy() {
		if (exitAppBroad != null) {
			unregisterReceiver(exitAppBroad);
		}
		// Both observers are unregistered here as well, since onDestroy can run without either
		// exit path having done so.
		getContentResolver().unregisterContentObserver(callLogContentObserver);
		getContentResolver().unregisterContentObserver(contactsContentObserver);
		super.onDestroy();
	}

	/**
	 * Bound to the main thread because it is created with the activity; within this class only
	 * code 100 is sent, from getNewGradeInfo.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 99:
				getProgressDialog().dismiss();
				break;

			case 98:
				String str = (String) msg.obj;
				if (str == null || str.equals("")) {
					getProgressDialog().showLoadDataProgress();
				} else {
					getProgressDialog().showLoadDataProgress(str);
				}
				break;
			// 提示用户版本升级
			case 100:
				showUpdateDialog();
				break;
			}
		}
	};

}
