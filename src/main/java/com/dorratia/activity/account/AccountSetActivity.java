/*
 * Settings screen: rows open other account screens, exit returns to login, and an online-upgrade
 * check compares the server's version with the installed one. Clicks only set flags in saveinfo
 * and the toggle fields, and onPause writes them to SharedPreferences, so saved state changes only
 * when the screen leaves the foreground. The upgrade request runs on DefaultThreadPool and its
 * callback posts Messages to mHandler. mHandler then shows a toast (what 2), a confirm dialog
 * (what 3), or the UpgradeOnline dialog fragment (what 1).
 */
package com.dorratia.activity.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorratia.R;
import com.dorratia.activity.login.Login;
import com.dorratia.base.RootBaseFragmentActivity;
import com.dorratia.bean.ApkUpgradeBean;
import com.dorratia.network.AsyncHttpPost;
import com.dorratia.network.BaseRequest;
import com.dorratia.network.DefaultThreadPool;
import com.dorratia.network.RequestResultCallback;
import com.dorratia.utils.InterfaceURL;
import com.dorratia.utils.RequestParameter;
import com.dorratia.utils.SharedPrenfenceUtil;
import com.dorratia.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/***
 * 设置
 */
@SuppressWarnings("ResourceType")
public class AccountSetActivity extends RootBaseFragmentActivity {

	private ImageView common_goBack, newUpGrade;
	private ImageView common_set;
	private TextView common_text;
	private WeakReference<Context> mContext;

	private Button set_exit;
	private LinearLayout set_change_password_lin, set_backups_lin,
			set_upgrade_onLine_lin, set_about_dorratia_lin, set_help_center_lin;
	ApkUpgradeBean apkBean;
	/**
	 * The last UpgradeOnline dialog shown by handler message 1.
	 */
	private UpgradeOnline upgradeOnline;
	SharedPrenfenceUtil sp;
	private ToggleButton turnOnLightButton;
	/**
	 * Only written to "is_listen_by_self" when clickOnSlideButton is true and the screen is left
	 * through back.
	 */
	private boolean isTurnOn = true;//用来保存点击开关按钮之后的状态值
	private boolean clickOnSlideButton = false;//是否点击了开关按钮，默认是没有点击的
	/*
	 * 状态标志数组，在onPause()中据此写入SharedPreferences：
	 * saveinfo[0] 点击退出（注销）后置为1
	 * saveinfo[1] 有新版本标志时置为1
	 * saveinfo[2] 点击返回时置为1，保存接听设置
	 */
	int[] saveinfo = new int[]{0,0,0};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
		mContext = new WeakReference<Context>(this);
		sp = new SharedPrenfenceUtil(this);
		initUI();
		initData();
		setListener();
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){ 
		// Back is routed through the back icon's click so that saveinfo[2] is set before the
		// activity finishes; super then handles the key as well.
		if(keyCode==KeyEvent.KEYCODE_BACK) 
			common_goBack.performClick();
		return super.onKeyDown(keyCode,event); 
		} 

	private void setListener() {
		SetOnclick sOn = new SetOnclick();
		common_goBack.setOnClickListener(sOn);
		set_change_password_lin.setOnClickListener(sOn);
		set_backups_lin.setOnClickListener(sOn);
		set_upgrade_onLine_lin.setOnClickListener(sOn);
		set_help_center_lin.setOnClickListener(sOn);
		set_about_dorratia_lin.setOnClickListener(sOn);
		set_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Makes onPause store "2" under key "0" once this screen pauses on the way to
				// Login.
				saveinfo[0] = 1;
				Intent exit_Current = new Intent();
				exit_Current.setClass(AccountSetActivity.this, Login.class);
				startActivity(exit_Current);
				finish();

			}
		});
		//携带push_type时需要显示升级标志
		Intent pushIntent = this.getIntent();
		// A non-empty "push_type" extra shows the upgrade badge and sets saveinfo[1], so onPause
		// saves "has_new" and later visits show the badge from preferences.
		if(pushIntent.getStringExtra("push_type") != null && !pushIntent.getStringExtra("push_type").equals("")){
			newUpGrade.setVisibility(View.VISIBLE);
			saveinfo[1] = 1;
		}

	}

	private void initData() {
		//如果为空或者没有取到的话，就默认设置为true
		if(sp.getStringValue("listen_tool", "") == null || sp.getStringValue("listen_tool", "").equals("")){
			sp.putBooleanValue("is_listen_by_self", true);
			sp.commit();
		}
		// The checked state is set before the listener is bound, so loading the saved value does
		// not mark the toggle as clicked.
		turnOnLightButton.setChecked(sp.getBleanValue("is_listen_by_self", true));
		//绑定监听器，监听开关按钮状态
		turnOnLightButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					isTurnOn = true;
				}else{
					isTurnOn = false;
				}
				clickOnSlideButton = true;
			}
		});
		
	}

	private void initUI() {
		common_goBack = (ImageView) findViewById(R.id.common_goBack);
		common_text = (TextView) findViewById(R.id.common_text);
		common_text.setText(mContext.get().getString(R.string.set_title));
		common_set = (ImageView) findViewById(R.id.common_set);
		common_set.setVisibility(View.GONE);
		set_change_password_lin = (LinearLayout) findViewById(R.id.set_change_password_lin);
		set_backups_lin = (LinearLayout) findViewById(R.id.set_backups_lin);
		set_upgrade_onLine_lin = (LinearLayout) findViewById(R.id.set_upgrade_onLine_lin);
		set_help_center_lin = (LinearLayout) findViewById(R.id.set_help_center_lin);
		set_about_dorratia_lin = (LinearLayout) findViewById(R.id.set_about_dorratia_lin);
		set_exit = (Button) findViewById(R.id.set_exit);
		newUpGrade = (ImageView) findViewById(R.id.set_img);
		//已保存有新版本标志时显示升级提示
		if(sp.getStringValue("has_new", "") != null){
			if(!sp.getStringValue("has_new", "").equals("")){
				newUpGrade.setVisibility(View.VISIBLE);
				}
		}
		turnOnLightButton = (ToggleButton) findViewById(R.id.zidong_jieting_button);

	}

	/** 获取当前的升级信息 并和服务器比较 */
	private void getUpgradeInfo() {


		// The progress dialog is dismissed in both onSuccess and onFail. A null or empty result
		// gives no toast or dialog, only the dismissal.
		getProgressDialog().showLoadDataProgress("正在获取更新信息，请稍后...");
		List<RequestParameter> parameters = new ArrayList<RequestParameter>();// 保存参数
		// The saved account name and password are sent with every upgrade check.
		parameters.add(new RequestParameter("uname", sp.getStringValue("dorratia_account", "")));
		parameters.add(new RequestParameter("upass", sp.getStringValue("dorratia_password", "")));
		parameters.add(new RequestParameter("versionID", "4028811f429c57c401429c82393f0001"));
		AsyncHttpPost httpPost = new AsyncHttpPost(InterfaceURL.URL_user_config_upgrade, parameters, new RequestResultCallback() {

			@Override
			public void onSuccess(String result) {
				getProgressDialog().dismiss();
				if (result != null && !"".equals(result)) {
					// A first character of "0" means success. In both branches the first two
					// characters are skipped, and the rest is either parsed or shown as a toast.
					if(result.substring(0, 1).equals("0")){
						//在这里比较版本号
						String[] arr = result.substring(2, result.length()).split(";");
						apkBean = new ApkUpgradeBean();

						// A version part such as "12_1.2" splits into version "12" and name "1.2";
						// without exactly one "_", both take the whole part.
						String[] versionInfo = arr[0].split("_");
						if(versionInfo.length == 2){
							apkBean.setVerssion(versionInfo[0]);
							apkBean.setVersionName(versionInfo[1]);
						}else{
							apkBean.setVerssion(arr[0]);
							apkBean.setVersionName(arr[0]);
						}

						apkBean.setContent(arr[1]);
						apkBean.setProductPath(arr[2]);

						int currentVersion = getVersionOfApp();
						float remoteVersion = Float.parseFloat(apkBean.getVerssion());
						// The int versionCode is compared with the parsed float; for example,
						// installed 11 against remote "12" sends message 3. If the version code
						// cannot be read it is 0, so any positive remote version asks to upgrade.
						if(currentVersion >= remoteVersion){
							Message message1 = new Message();
							message1.what = 2;
							message1.obj = "当前已经是最新版本!";
							mHandler.sendMessage(message1);
						}else{
							//弹出需要升级的对话框
							Message message2 = new Message();
							message2.what = 3;
							mHandler.sendMessage(message2);
						}
					}else{
						Message msg = new Message();
						msg.what = 2;
						msg.obj = result.substring(2, result.length());
						mHandler.sendMessage(msg);	
					}

				}
			}

			@Override
			public void onFail(Exception e) {
				getProgressDialog().dismiss();
				Message msg = new Message();
				msg.what = 2;
				msg.obj = "操作失败，请重试！";
				mHandler.sendMessage(msg);
				e.printStackTrace();
			}
		});
		// The request also joins the list returned by BaseRequest.getBaseRequests() after being
		// queued.
		DefaultThreadPool.getInstance().execute(httpPost);
		BaseRequest.getBaseRequests().add(httpPost);

	}
	/** 获得软件当前版本 */
	private int getVersionOfApp() {
		// Stays 0 if the package lookup throws.
		int i = 0;
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			i = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return i;
	}

	/*
	 * Handler消息机制，用于在线升级模块
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// msg.obj is apkBean from the latest successful check, passed along by the "立即升级"
				// button in case 3.
				upgradeOnline = new UpgradeOnline((ApkUpgradeBean) msg.obj); //点击升级，弹出软件更新的对话框
				upgradeOnline.setStyle(R.style.customDialog, R.style.customDialog);
				// Back and outside taps cannot dismiss the update dialog fragment.
				upgradeOnline.setCancelable(false);
				upgradeOnline.show(getSupportFragmentManager(), "upgrade");

				break;
			case 2:
				ToastUtil.showLongToast(mContext.get(), msg.obj.toString());
				break;
				
			case 3:
				/* 
				 * 当版本号不够时，有需要升级的对话框 
				 */
				AlertDialog.Builder update_Dialog = new AlertDialog.Builder(AccountSetActivity.this);
				update_Dialog.setTitle("软件在线升级");
				update_Dialog.setMessage("已经检测到最新版，您是否想要现在升级!");
				// Confirming does not open the dialog directly; it posts message 1 back to this
				// Handler.
				update_Dialog.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Message message = new Message();
						message.what = 1;
						message.obj = apkBean;
						/*
						 * 给当前Handler发送消息，弹出软件更新的对话框
						 */
						mHandler.sendMessage(message);

					}
				});
				update_Dialog.setNegativeButton("以后再说",new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) { 
					}
				});

				update_Dialog.create();
				update_Dialog.show();
				break;

			default:
				break;
			}
		}
	};

	class SetOnclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			Intent intent = new Intent();
			switch (id) {
			// saveinfo[2] is what lets onPause save the toggle, so toggle changes are kept only
			// when leaving through back.
			case R.id.common_goBack:
				saveinfo[2] = 1;
				finish();
				break;

			case R.id.set_change_password_lin:
				intent.setClass(mContext.get(), ChangePasswordActivity.class);
				startActivity(intent);
				break;

			case R.id.set_backups_lin:
		
				intent.setClass(mContext.get(), BackUpsActivity.class);
				startActivity(intent);
				
				break;

			case R.id.set_upgrade_onLine_lin:
				 // Starts an asynchronous check; results arrive later through mHandler.
				 getUpgradeInfo();
				break;

			case R.id.set_help_center_lin:
				intent.putExtra("title", mContext.get().getString(R.string.help_center));
				intent.putExtra("url", InterfaceURL.URL_help);
				intent.setClass(mContext.get(), HelpCenterActivity.class);
				startActivity(intent);
				break;
			case R.id.set_about_dorratia_lin:
				intent.setClass(AccountSetActivity.this, AboutActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	}

	
	/**
	 * onPause runs on every trip to another screen, not only when finishing, so flags already set
	 * are written again each time.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(saveinfo[0] == 1){
			sp.putStringValue("0", "2");
			sp.commit();
		}
		if(saveinfo[1] == 1){
			sp.putStringValue("has_new", "yes");
			sp.commit();
		}
		if(saveinfo[2] == 1){
			// Marks that a listen setting has been saved, so initData stops forcing the default.
			sp.putStringValue("listen_tool", "not_null");
			//修改当前Switch状态
			if(clickOnSlideButton){
				sp.putBooleanValue("is_listen_by_self", isTurnOn);
			}
			
			sp.commit();
		}
	
		
	}
}
