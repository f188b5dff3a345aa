/*
 * Drives a password-reset screen where the user enters a phone number, asks for an SMS code, then
 * submits that code with a new password. Text watchers and a checkbox keep the hint icons, the
 * delete icon, the code button and password visibility in step with the fields. Each server call
 * runs as a RegisterAsyncTask on a one-thread executor, and its type string picks both the
 * RegisteredUtil call in the background and the UI reaction afterwards. A Timer posts once a
 * second to a Handler that counts the code button down from 60 and re-enables it at zero.
 */
package com.dorratia.activity.login;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratia.R;
import com.dorratia.base.RootBaseActivity;
import com.dorratia.bean.SmsTokenResult2;
import com.dorratia.utils.Login.RegisteredUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class PsdFindActivity extends RootBaseActivity {
	private TextView mTitleText;
	private ImageView mNameDelBtn;
	private EditText mNameEt;
	private TextView mNameHint;
	private EditText mPasswordEt;
	private EditText mMessageConfirmEt;
	private TextView mPsdHint;
	private Button mPsdMsgBtn;
	private CheckBox mDisPlayPWCheckbox;
	private Button mLoginBtn;
	private RelativeLayout mNameLay;
	private Timer timer;
	/**
	 * Shared by startTimerCounter, the handler and resetMsgBtnState; it is set back to 60 on every
	 * code request.
	 */
	private int count = 60;
	/**
	 * Set before a reset task is queued and cleared in every onPostExecute, so extra OK taps while
	 * a reset is pending are ignored.
	 */
	boolean mIsLogining = false;
	private static final String TYPE_PSD_FIND_BY_PHONE = "psdFindByPhone";
	private static final String TYPE_NUM_CKECK_EXIST = "numCheck";
	private static final String TYPE_NUM_SMS_TOKEN = "smsToken";
	private static final String TYPE_NUM_SMS_TOKEN_VERIFY = "smsTokenVerify";
	/**
	 * One worker thread runs tasks one at a time in submission order, so a code request and a
	 * reset submit never overlap.
	 */
	private Executor pool = Executors.newFixedThreadPool(1);
	private static final int PHONE_NUM_LENGTH = 11;
	/**
	 * Filled from the valueObject of a successful code response; the verify task refuses to run
	 * while it is null.
	 */
	private String mid;
	private String smsToken;
	private String phoneNum;

	/**
	 * Built in a field initializer, so it binds to the thread that creates the activity and
	 * updates the button there. With count 60 the first tick shows "60s" and the 61st tick, count
	 * 0, ends the countdown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(count > 0){
				mPsdMsgBtn.setText(count + "s");
				setPsdMsgBtnBackground(true);
			}else{
				timer.cancel(); // <-- Cancel timer
				mPsdMsgBtn.setText(R.string.register_msg_confirm_again);
				setPsdMsgBtnBackground(false);
			}
			// Decremented after display, so the starting value itself is shown first.
			count--;
		}
	};
	
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_psd_find);
		initView();
	}

	private void initView() {
		mLoginBtn = (Button) findViewById(R.id.ok_btn);
		mLoginBtn.setVisibility(View.VISIBLE);
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				psdFindBack();
			}
		});
		mTitleText = (TextView) findViewById(R.id.fbs_title_item_text);
		mTitleText.setText("找回密码");

		mNameEt = (EditText) findViewById(R.id.psd_find_item_name);
		mNameHint = (TextView) findViewById(R.id.psw_find_name_hint_icon);
		mMessageConfirmEt = (EditText) findViewById(R.id.psd_find_message_confirm);
		mPsdHint = (TextView) findViewById(R.id.psd_find_psd_hint_icon);
		mPasswordEt = (EditText) findViewById(R.id.psd_find_item_new_psd);
		mNameLay = (RelativeLayout) findViewById(R.id.psd_find_name_lay);

		mNameDelBtn = (ImageView) findViewById(R.id.psd_find_name_del);
		mNameDelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mNameEt.setText("");
			}
		});

		// Leaves the code button disabled until the number, with spaces removed, has at least 11
		// characters; for example, "123 4567 8901" has 11 and enables it. Blank text shows the
		// hint instead of the delete icon.
		mNameEt.addTextChangedListener(new TextWatcher() {

			private boolean isSelfChange = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (isSelfChange) {
					return;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (isSelfChange) {
					return;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isSelfChange) {
					return;
				} else {
					// Each edit disables the button first, so shortening a valid number disables
					// it again.
					setPsdMsgBtnBackground(true);
					if (s == null || s.toString() == null
							|| s.toString().trim().equals("")) {
						mNameDelBtn.setVisibility(View.GONE);
						mNameHint.setVisibility(View.VISIBLE);
						return;
					}
					mNameHint.setVisibility(View.GONE);
					mNameDelBtn.setVisibility(View.VISIBLE);
					String number = s.toString();
					if (number.trim().replace(" ", "").length() >= PHONE_NUM_LENGTH) {
						setPsdMsgBtnBackground(false);
					}
				}

			}
		});
		mPasswordEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the password hint only while the field is empty.
				if (s == null || "".equals(s.toString())) {
					mPsdHint.setVisibility(View.VISIBLE);
				} else {
					mPsdHint.setVisibility(View.GONE);
				}
			}
		});
		mPsdMsgBtn = (Button) findViewById(R.id.psd_find_message_timer);
		// Starts disabled until the name watcher sees a long enough number.
		setPsdMsgBtnBackground(true);
		mPsdMsgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMessageConfirmEt.requestFocus();
				// The countdown starts before the request is sent, so the button is disabled at
				// once; a failed request ends it early through resetMsgBtnState.
				startTimerCounter();
				String number = mNameEt.getText().toString().replace(" ", "");
				getSmsToken(number);
			}
		});
		mDisPlayPWCheckbox = (CheckBox) findViewById(R.id.psd_find_display_pw_checkbox);
		mDisPlayPWCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mPasswordEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							// 设置EditText的显示方式为可见的
							mPasswordEt.setSelection(mPasswordEt.getText()
									.length());// 将光标移至文字末尾
						} else {
							// Leaving the checkbox unchecked goes back to the masked text password
							// type.
							mPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							// 设置EditText的显示方式为隐藏的
							mPasswordEt.setSelection(mPasswordEt.getText()
									.length());// 将光标移至文字末尾
						}
					}
				});
		LinearLayout leftLay = (LinearLayout)findViewById(R.id.detailed_back_layout);
		// Hides the keyboard for both text fields before closing the screen.
		leftLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		         //隐藏软键盘
		        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		        imm.hideSoftInputFromWindow(mNameEt.getWindowToken(), 0); 
		        imm.hideSoftInputFromWindow(mPasswordEt.getWindowToken(), 0); 
		        finish();
				
			}
		});
	}

	/**
	 * True gives the disabled gray look and false the enabled blue one; the text stays white
	 * either way.
	 */
	private void setPsdMsgBtnBackground(boolean isClicked) {
		if (isClicked) {
			mPsdMsgBtn.setEnabled(false);
			mPsdMsgBtn.setTextColor(getResources().getColor(R.color.white));
			mPsdMsgBtn
					.setBackgroundResource(R.drawable.button_background_gray);
		} else {
			mPsdMsgBtn.setEnabled(true);
			mPsdMsgBtn.setTextColor(getResources().getColor(R.color.white));
			mPsdMsgBtn.setBackgroundResource(R.drawable.btn_blue_selector);
		}
	}

	/**
	 * Acts only while the number field has text and the button shows a seconds label such as
	 * "42s". Forcing count to 0 and posting one message makes the handler cancel the timer and
	 * re-enable the button at once.
	 */
	private void resetMsgBtnState() {
		if (!mNameEt.getText().toString().equals("")) {
			if (mPsdMsgBtn.getText().toString().contains("s")) {
				count = 0;
				handler.sendEmptyMessage(0);
			} 
		}

	}

	private void getSmsToken(String number) {
		RegisterAsyncTask task = new RegisterAsyncTask(number, null,
				TYPE_NUM_SMS_TOKEN);
		try {
			// If executeOnExecutor throws, for example on platforms that lack it, the task falls
			// back to the default execute.
			task.executeOnExecutor(pool, 0);
		} catch (Throwable e) {
			task.execute(0);
		}
	}

	private void verifySmsToken() {
		// Sends the number without spaces; the code and password it verifies come from the task
		// and the activity field.
		String number = mNameEt.getText().toString().replace(" ", "");
		RegisterAsyncTask task = new RegisterAsyncTask(number, null,
				TYPE_NUM_SMS_TOKEN_VERIFY);
		try {
			task.executeOnExecutor(pool, 0);
		} catch (Throwable e) {
			task.execute(0);
		}
	}

	private void startTimerCounter() {
		// Any earlier timer is cancelled, so repeated taps never run two countdowns. The first
		// tick fires at once, then every 1000 ms, and the TimerTask only posts to the handler.
		count = 60;
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 0, 1000);

	}

	/**
	 * 找回密码
	 */
	private void psdFindBack() {
		String username = mNameEt.getText().toString().trim();
		String password = mPasswordEt.getText().toString();
		// Stored in the field because the background task reads it there, not from its own
		// arguments.
		smsToken = mMessageConfirmEt.getText().toString().trim();
		username = username.replace(" ", "");
		// Checks run in order and only the first failure is shown: an 11-character phone number, a
		// 5 to 16 character password (not trimmed), then a 6-character code.
		if (username == null || username.equals("")) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else if (username.length() != 11) {
			Toast.makeText(this, "请输入正确的11位手机号码", Toast.LENGTH_SHORT).show();
		} else if (password == null || password.equals("")) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (password.length() < 5) {
			Toast.makeText(this, "输入密码太短", Toast.LENGTH_SHORT).show();
		} else if (password.length() > 16) {
			Toast.makeText(this, "输入密码太长", Toast.LENGTH_SHORT).show();
		} else if (smsToken.length() != 6) {
			Toast.makeText(this, "请输入6位验证码", Toast.LENGTH_SHORT).show();
		} else {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Keyboard is hidden only once every check passes.
			imm.hideSoftInputFromWindow(mPasswordEt.getWindowToken(), 0);
			loadMyTask(username, password);
		}
	}

	private void loadMyTask(String username, String password) {
		// A request is dropped, not queued, while a reset is still pending.
		if (!mIsLogining) {
			mIsLogining = true;
			RegisterAsyncTask task = new RegisterAsyncTask(username, password,
					TYPE_PSD_FIND_BY_PHONE);
			try {
				task.executeOnExecutor(pool, 0);
			} catch (Throwable e) {
				task.execute(0);
			}
		}
	}

	/**
	 * A null result means missing input or no response; "ok" means a response object was kept in
	 * smsTokenResult or numCheckExistResult for onPostExecute to inspect.
	 */
	public class RegisterAsyncTask extends AsyncTask<Integer, String, String> {
		String userName;
		String password;
		SmsTokenResult2 smsTokenResult;
		JSONObject numCheckExistResult;
		FBSProgressDialog dialogBuilder;
		/**
		 * When set before execution it skips the dialog, the background call and the UI reaction,
		 * though mIsLogining is still cleared.
		 */
		private boolean isCancel = false;
		String type = "";

		public RegisterAsyncTask(String username, String PassWord, String type) {
			userName = username;
			password = PassWord;
			this.type = type;
		}

		public void setCancel(boolean isCancel) {
			this.isCancel = isCancel;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only the reset type shows a progress dialog, which cannot be closed by touching
			// outside it.
			if (!isCancel && type.equals(TYPE_PSD_FIND_BY_PHONE)) {
				if (dialogBuilder == null) {
					dialogBuilder = FBSProgressDialog
							.createDialog(PsdFindActivity.this);
					dialogBuilder.setCanceledOnTouchOutside(false);
					dialogBuilder.setMessage("新密码设置中..");
				}
				dialogBuilder.show();
			}
		}

		@Override
		protected String doInBackground(Integer... params) {
			if (isCancel) {
				return null;
			}
			String result = null;
			if (type.equals(TYPE_PSD_FIND_BY_PHONE)) {
				// Sends the number, the code typed into the field and the new password.
				smsTokenResult = RegisteredUtil.resetPswVerify(userName,
						smsToken, password);
				if (smsTokenResult == null) {
					return result;
				}
				// A rejected reset still returns "ok", with a default code-error message if the
				// server gave none, so the UI shows that message instead of the network one.
				if (smsTokenResult.success == false) {
					if (smsTokenResult.message == null) {
						smsTokenResult.message = "验证码错误";
					}
					result = "ok";
					return result;
				} else {
					result = "ok";
				}
			} else if (type.equals(TYPE_NUM_CKECK_EXIST)) {
				if (userName == null) {
					return result;
				}
				numCheckExistResult = RegisteredUtil.checkNumExist(userName);
				if (numCheckExistResult == null) {
					return result;
				}
				result = "ok";
			} else if (type.equals(TYPE_NUM_SMS_TOKEN)) {
				if (userName == null) {
					return result;
				}
				// The second argument is a fixed string passed on unchanged.
				smsTokenResult = RegisteredUtil.getResetPswSmsToken(userName, "ZHMM");
				if (smsTokenResult == null) {
					return result;
				}
				result = "ok";
			} else if (type.equals(TYPE_NUM_SMS_TOKEN_VERIFY)) {
				// Needs mid, so it only works after a successful code request.
				if (userName == null || mid == null) {
					return result;
				}
				smsTokenResult = RegisteredUtil.resetPswVerify(userName, PsdFindActivity.this.smsToken,password);
				if (smsTokenResult == null) {
					return result;
				}
				result = "ok";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared for every task type, including code requests.
			mIsLogining = false;
			if (!isCancel) {
				if (type.equals(TYPE_PSD_FIND_BY_PHONE)) {
					// The dialog exists here because onPreExecute builds it for this type whenever
					// isCancel is false.
					dialogBuilder.dismiss();
					// Order matters: no response, then a server rejection with its message, then
					// success, which closes the screen, then any other case.
					if (result == null) {
						Toast.makeText(PsdFindActivity.this, "当前网络不可用", Toast.LENGTH_SHORT)
								.show();
					} else if (smsTokenResult != null
							&& smsTokenResult.success == false) {
						Toast.makeText(PsdFindActivity.this,
								smsTokenResult.message, Toast.LENGTH_SHORT).show();
					} else if (result != null && smsTokenResult.success) {
						Toast.makeText(PsdFindActivity.this, "成功更新密码", Toast.LENGTH_SHORT)
								.show();
						finish();
					} else {
						Toast.makeText(PsdFindActivity.this, "更新密码失败", Toast.LENGTH_SHORT)
								.show();
					}

				} else if (type.equals(TYPE_NUM_CKECK_EXIST)) {
					setPsdMsgBtnBackground(true);
					if (result == null) {
						Toast.makeText(PsdFindActivity.this, "当前网络不可用", Toast.LENGTH_SHORT)
								.show();
					} else {
						try {
							// A true "success" is read as the number not being registered, so the
							// button stays disabled; otherwise it is enabled. A JSONException is
							// only printed and the button stays disabled.
							boolean isNonExist = numCheckExistResult
									.getBoolean("success");
							if (isNonExist) {
								Toast.makeText(PsdFindActivity.this,
										"当前号码未注册", Toast.LENGTH_SHORT).show();
							} else {
								setPsdMsgBtnBackground(false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				} else if (type.equals(TYPE_NUM_SMS_TOKEN)) {
					// The null result is checked first so smsTokenResult is not dereferenced when
					// no response arrived; the inner check covers a missing message.
					if (result == null || !smsTokenResult.success) {
						if (smsTokenResult != null && smsTokenResult.message != null) {
							Toast.makeText(PsdFindActivity.this, smsTokenResult.message, Toast.LENGTH_SHORT)
							.show();
						} else {
							Toast.makeText(PsdFindActivity.this, "验证码获取失败", Toast.LENGTH_SHORT)
							.show();
						}
						resetMsgBtnState();
					} else {
						// Keeps the number and the code id for later steps and shows the server
						// message.
						phoneNum = userName;
						mid = smsTokenResult.valueObject;
						Toast.makeText(PsdFindActivity.this, smsTokenResult.message, Toast.LENGTH_SHORT)
								.show();
					}
				} else if (type.equals(TYPE_NUM_SMS_TOKEN_VERIFY)) {
					if (result == null) {
						Toast.makeText(PsdFindActivity.this, "当前网络不可用", Toast.LENGTH_SHORT)
								.show();
					} else if (!smsTokenResult.success) {
						Toast.makeText(PsdFindActivity.this, "验证码输入错误，请重新输入", Toast.LENGTH_SHORT)
								.show();
					} 
				}
			}
		}
	}
}
