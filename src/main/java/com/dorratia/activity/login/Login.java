/*
 * Login screen that restores the saved country, account and, if remembered, password, posts the
 * credentials, then fetches a notice before opening SysMain. Work is chained through the Handler.
 * what 1 shows progress, and the login callback sends 2 or 3. what 2 starts the notice request,
 * whose callback sends 4 (show the notice dialog) or 6 (go straight on). A successful login sets
 * save_info[0], and onPause then writes the fields back to preferences. Two back presses within
 * two seconds broadcast an exit and stop the app's services.
 */
package com.dorratia.activity.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratia.R;
import com.dorratia.activity.SysMain;
import com.dorratia.activity.register.Register;
import com.dorratia.base.Constants;
import com.dorratia.base.CustomDialog;
import com.dorratia.base.MyApplication;
import com.dorratia.base.RootBaseActivity;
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
import com.valriren.smartphone.NativeService;

import java.util.ArrayList;
import java.util.List;

public class Login extends RootBaseActivity {

	private TextView TVforgetPassword, TVregisterAccount, TVcountryName,
			TVcountryCode;

	private EditText login_account, login_password;

	private Button Blogin_Btn;

	private CheckBox login_rememberPassword;

	private Context ctx;

	private long exitTime = 0;

	SharedPrenfenceUtil sp;

	/**
	 * save_info[0] becomes 1 only after a successful login. onPause checks it, so preferences are
	 * not overwritten after an attempt that failed or never happened.
	 */
	private int[] save_info = { 0, 0 }; //0-记录账号密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);

		sp = new SharedPrenfenceUtil(this);

		ctx = this;

		initUI();

	}

	private void initUI() {
		TVforgetPassword = (TextView) findViewById(R.id.login_forgetPassword);
		TVforgetPassword.setOnClickListener(new onClickListener());

		TVregisterAccount = (TextView) findViewById(R.id.login_registerAccount);
		TVregisterAccount.setOnClickListener(new onClickListener());

		Blogin_Btn = (Button) findViewById(R.id.login_loginBtn);
		Blogin_Btn.setOnClickListener(new onClickListener());

		TVcountryName = (TextView) findViewById(R.id.login_countryName);
		TVcountryName.setText(sp.getStringValue("dorratia_country", "中国"));

		TVcountryCode = (TextView) findViewById(R.id.login_countryCode);
		TVcountryCode.setTypeface(MyApplication.fontFace_en);
		TVcountryCode.setText(sp.getStringValue("dorratia_country_code", "86"));

		login_account = (EditText) findViewById(R.id.login_account);
		login_account.setTypeface(MyApplication.fontFace_en);
		login_account.setText(sp.getStringValue("dorratia_account", ""));

		login_password = (EditText) findViewById(R.id.login_password);
		login_password.setTypeface(MyApplication.fontFace_en);

		// The password field is filled only when the stored flag dorratia_savepwd is "1"; the
		// checkbox mirrors the same flag.
		if (sp.getStringValue("dorratia_savepwd", "0").equals("1")) {
			login_password.setText(sp.getStringValue("dorratia_password", ""));
		} else {
			login_password.setText("");
		}

		login_rememberPassword = (CheckBox) findViewById(R.id.login_rememberPassword);
		login_rememberPassword.setChecked(sp.getStringValue("dorratia_savepwd",
				"0").equals("1"));

	}

	/**
	 * Routes by view tag: the two link tags open PsdFindActivity or Register. The "login" tag
	 * shows progress, starts doLogin and returns early, so startActivity is skipped for it.
	 */
	class onClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			String tag = (String) v.getTag();
			Intent intent = new Intent();

			if ("forgetPassword".equals(tag)) {
				intent.setClass(Login.this, PsdFindActivity.class);
			} else if ("registerAccount".equals(tag)) {
				intent.setClass(Login.this, Register.class);
			} else if ("login".equals(tag)) {
				handler.sendEmptyMessage(1);// 显示进度条

				doLogin();
				return;
			}
			startActivity(intent);
		}

	}

	/**
	 * Sends uname, upass and a fixed countryId of 86; the country code shown on screen is only
	 * printed, not sent.
	 */
	private void doLogin() {

		List<RequestParameter> parameters = new ArrayList<RequestParameter>();

		System.out.println(login_account.getText().toString() + "__"
				+ TVcountryCode.getText().toString());
		parameters.add(new RequestParameter("uname", login_account.getText()
				.toString()));
		parameters.add(new RequestParameter("upass", login_password.getText()
				.toString()));
		parameters.add(new RequestParameter("countryId", "86"));
		AsyncHttpPost httpPost = new AsyncHttpPost(InterfaceURL.URL_login,
				parameters, new RequestResultCallback() {
					@Override
					public void onSuccess(String response) {
						if (response != null && !"".equals(response)) {
							// On status "0" the credentials are copied into MyApplication before
							// the Handler runs. isOem is the second comma-separated field after
							// the two-character prefix: "0,abc,1" gives "abc,1", which splits to
							// "1".
							if (response.substring(0, 1).equals("0")) {// 登录成功

								MyApplication.username = login_account
										.getText().toString();
								MyApplication.password = login_password
										.getText().toString();
								MyApplication.imAccount = "1";

								MyApplication.isOem = response.substring(2,
										response.length()).split(",")[1];

								Message msg = new Message();
								msg.what = 2;
								msg.obj = response.substring(2,
										response.length());
								handler.sendMessage(msg);

							} else {// 登录失败
								Message msg = new Message();
								msg.what = 3;
								// The error text runs from the third character up to the first
								// comma, or to the end when there is none. For example, "1,wrong
								// password,x" gives "wrong password".
								if (response.contains(",")) {
									msg.obj = response.substring(2, response.indexOf(","));
								} else {
									msg.obj = response.substring(2,
											response.length());
								}
								
								handler.sendMessage(msg);
							}
						}
					}

					@Override
					public void onFail(Exception e) {
						// A transport failure uses the same what=3 path, which dismisses the
						// progress dialog opened by what=1.
						Message msg = new Message();
						msg.what = 3;
						msg.obj = "操作失败，请重试！";
						handler.sendMessage(msg);
						e.printStackTrace();
					}

				});
		DefaultThreadPool.getInstance().execute(httpPost);
		BaseRequest.getBaseRequests().add(httpPost);

	}

	/**
	 * Runs on the UI thread, so every dialog, toast and activity change happens here rather than
	 * in the network callbacks.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getProgressDialog().showLoadDataProgress("登录中...");
				break;

			case 2:
				// On a successful login, marks the data for saving in onPause, then keeps the
				// progress dialog up while the notice is fetched.
				saveLogin();

				getAds();

				break;
			case 3:
				getProgressDialog().dismiss();
				ToastUtil.showLongToast(ctx, msg.obj.toString());
				break;
			case 4:
				getProgressDialog().dismiss();

				TextView textView = new TextView(Login.this);
				textView.setText(msg.obj.toString());

				// Both buttons do the same thing: open SysMain with the isoem extra, finish this
				// screen and close the dialog. The notice therefore cannot lead anywhere else.
				dialog = new CustomDialog(
						Login.this,
						R.style.customDialog,
						getString(R.string.sysNotice),
						textView,
						new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent intent = new Intent();
								intent.setClass(Login.this, SysMain.class);
								intent.putExtra("isoem", MyApplication.isOem);
								startActivity(intent);

								finish();

								dialog.dismiss();
							}
						},
						new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent intent = new Intent();
								intent.setClass(Login.this, SysMain.class);
								intent.putExtra("isoem", MyApplication.isOem);
								startActivity(intent);
								finish();

								dialog.dismiss();
							}
						}, getString(R.string.cancel),
						getString(R.string.confirm));
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);

				// Returning true consumes every key, including back. Together with the two flags
				// above, this means the dialog can only be left through its buttons.
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return true;
					}
				});

				dialog.show();

				break;
			case 5:
				getProgressDialog().dismiss();
				Toast.makeText(ctx, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;

			// Used when there is no notice or the notice request failed. The Message obj is not
			// read here, so the empty message sent by onFail works.
			case 6:
				getProgressDialog().dismiss();
				
				Intent intent = new Intent();
				intent.setClass(Login.this, SysMain.class);
				intent.putExtra("isoem", MyApplication.isOem);
				startActivity(intent);
				
				Login.this.finish();
				break;
			}

		}
	};

	private CustomDialog dialog;

	/**
	 * Only sets the flag; the actual writing happens in onPause.
	 */
	private void saveLogin() {

		save_info[0] = 1;

	}

	/**
	 * Posts with no parameters. Status "0" means a notice exists, and its text after the prefix is
	 * shown via what=4. Status "2" and every other status go on to SysMain via what=6. A null or
	 * empty reply sends nothing, leaving the progress dialog shown.
	 */
	private void getAds() {
		AsyncHttpPost httpPost = new AsyncHttpPost(InterfaceURL.URL_getNotice,
				null, new RequestResultCallback() {
					@Override
					public void onSuccess(String response) {
						if (response != null && !"".equals(response)) {
							if (response.substring(0, 1).equals("0")) {

								Message msg = new Message();
								msg.what = 4;
								msg.obj = response.substring(2,
										response.length());
								handler.sendMessage(msg);

							} else if (response.substring(0, 1).equals("2")) {
								
								Message msg = new Message();
								msg.what = 6;
								msg.obj = response.substring(2,
										response.length());
								handler.sendMessage(msg);

							} else {
								
								Message msg = new Message();
								msg.what = 6;
								msg.obj = response.substring(2,
										response.length());
								handler.sendMessage(msg);

							}
						}
					}

					@Override
					public void onFail(Exception e) {
						// Failures must still move on, so what=6 is sent without an obj.
						e.printStackTrace();
						handler.sendEmptyMessage(6);
					}
				});
		DefaultThreadPool.getInstance().execute(httpPost);
		BaseRequest.getBaseRequests().add(httpPost);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The first press, or one more than 2000 ms after the last, only shows a hint and
			// records the time; a second press within 2000 ms exits.
			if ((System.currentTimeMillis() - exitTime) > 2000) // System.currentTimeMillis()无论何时调用，肯定大于2000
			{
				ToastUtil.showShortToast(getApplicationContext(), getResources()
						.getString(R.string.again_back));
				exitTime = System.currentTimeMillis();
			} else {

				// On exit, broadcasts Constants.EXITAPP and stops each of DownloadService,
				// T9Service and NativeService only if DeviceUtil reports it running, then calls
				// ExitUtils.
				Intent exitIntent = new Intent(Constants.EXITAPP);
				sendBroadcast(exitIntent);

				if (DeviceUtil.checkServiceIsAlive(Login.this,
						"com.dorratia.services.DownloadService")) {
					Intent intent = new Intent(Login.this,
							DownloadService.class);
					stopService(intent);

				}

				if (DeviceUtil.checkServiceIsAlive(Login.this,
						"com.dorratia.services.T9Service")) {
					System.out.println("T9Service处于活动状态，关闭之");
					Intent intent = new Intent(Login.this, T9Service.class);
					stopService(intent);
				}

				if (DeviceUtil.checkServiceIsAlive(Login.this,
						"com.valriren.smartphone.NativeService")) {
					System.out.println("NativeService处于活动状态，关闭之");
					Intent intent = new Intent(Login.this, NativeService.class);
					stopService(intent);
				}

				ExitUtils.getInstance().exit();

			}
		}
		// Back is always reported as handled, so the activity never finishes on back by itself;
		// other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Writes only after a successful login, storing what is on screen when the activity
		// pauses: country, code, account and password, plus imAccount and isOem.
		if (save_info[0] == 1) {
			sp.putStringValue("dorratia_country", TVcountryName.getText()
					.toString());
			sp.putStringValue("dorratia_country_code", TVcountryCode.getText()
					.toString());
			sp.putStringValue("dorratia_account", login_account.getText()
					.toString());
			sp.putStringValue("dorratia_password", login_password.getText()
					.toString());
			sp.putStringValue("dorratia_im", MyApplication.imAccount);

			sp.putStringValue("isoem", MyApplication.isOem);

			// The password is written either way; dorratia_savepwd alone decides whether initUI
			// puts it back.
			if (login_rememberPassword.isChecked()) {
				sp.putStringValue("dorratia_savepwd", "1");
			} else {
				sp.putStringValue("dorratia_savepwd", "0");
			}
			
			sp.putStringValue("0", "1");

			sp.commit();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
