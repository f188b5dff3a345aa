/*
 * Changes the account password. Submit sends the stored account and password plus the three field
 * values to the update endpoint on the thread pool. The reply's first character picks success or
 * failure, and the text from index 2 onward is shown. On success the handler stores the new field
 * value as the password in MyApplication and preferences, closes all activities through ExitUtils
 * and opens Login. The back control finishes the screen, and the underlined text opens
 * PsdFindActivity.
 */
package com.dorratia.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.activity.login.Login;
import com.dorratia.activity.login.PsdFindActivity;
import com.dorratia.base.MyApplication;
import com.dorratia.base.RootBaseActivity;
import com.dorratia.network.AsyncHttpPost;
import com.dorratia.network.BaseRequest;
import com.dorratia.network.DefaultThreadPool;
import com.dorratia.network.RequestResultCallback;
import com.dorratia.utils.ExitUtils;
import com.dorratia.utils.InterfaceURL;
import com.dorratia.utils.RequestParameter;
import com.dorratia.utils.SharedPrenfenceUtil;
import com.dorratia.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends RootBaseActivity implements View.OnClickListener {
	private ImageView common_goBack,common_set;
	private TextView common_text,cp_forger_text;
	private WeakReference<Context> mContext;
	private Button changepassword_submit_btn;
	/**
	 * The three field values are sent as oldPass, newPass and renewPass without any local
	 * comparison.
	 */
	private EditText cp_oldPassword_edit,cp_newPassword_edit,cp_agnewPassword_edit;
	private SharedPrenfenceUtil sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		mContext=new WeakReference<Context>(this);
		initUI();
		setListener();
	}
	private void setListener() {
		FindOnclick on=new FindOnclick();
		common_goBack.setOnClickListener(on);
		common_set.setOnClickListener(on);
		cp_forger_text.setOnClickListener(on);
	}
	private void initUI() {
		// Created before any listener is set, so doChangePassword and the handler can always read
		// and write preferences.
		sp = new SharedPrenfenceUtil(ChangePasswordActivity.this);
		common_goBack=(ImageView) findViewById(R.id.common_goBack);
		common_text=(TextView) findViewById(R.id.common_text);
		common_text.setText(mContext.get().getString(R.string.change_password));
		common_set=(ImageView) findViewById(R.id.common_set);
		common_set.setVisibility(View.GONE);
		cp_oldPassword_edit=(EditText) findViewById(R.id.cp_oldPassword_edit);
		cp_newPassword_edit=(EditText) findViewById(R.id.cp_newPassword_edit);
		cp_agnewPassword_edit=(EditText) findViewById(R.id.cp_agnewPassword_edit);
		cp_forger_text=(TextView) findViewById(R.id.cp_forger_text);
		// The link text is underlined by passing it through HTML markup.
		cp_forger_text.setText(Html.fromHtml("<u>"+mContext.get().getString(R.string.forgetPassword)+"</u>"));//忘记密码
		changepassword_submit_btn = (Button) findViewById(R.id.changepassword_submit_btn);
		changepassword_submit_btn.setOnClickListener(this);
	}
	class FindOnclick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_goBack:
				finish();
				break;
			case R.id.common_set:
				
				break;
			// Reached by cp_forger_text, the only other view given this listener.
			default://忘记密码
				Intent intent = new Intent();
				intent.setClass(mContext.get(), PsdFindActivity.class);
				startActivity(intent);
				break;
			}
			
		}
	}
	private void doChangePassword() {
		// The progress dialog is dismissed again in the handler for every message, including the
		// empty-reply case.
		getProgressDialog().showLoadDataProgress("正在提交请求，请稍后...");
		List<RequestParameter> mParameters = new ArrayList<RequestParameter>();
		mParameters.add(new RequestParameter("uname", sp.getStringValue("dorratia_account", "")));
		mParameters.add(new RequestParameter("upass", sp.getStringValue("dorratia_password", "")));
		mParameters.add(new RequestParameter(
				"oldPass",cp_oldPassword_edit.getText().toString()));
		mParameters.add(new RequestParameter(
				"newPass",cp_newPassword_edit.getText().toString()));
		mParameters.add(new RequestParameter(
				"renewPass",cp_agnewPassword_edit.getText().toString()));
		AsyncHttpPost httpPost = new AsyncHttpPost(
				InterfaceURL.URL_updatePassword, mParameters,
				new RequestResultCallback() {
					@Override
					public void onSuccess(String response) {
						if (null!=response&&!"".equals(response)) {
							getProgressDialog().dismiss();
							// For a reply like "0|done", what 1 carries "done". Any other first
							// character gives what 2 with the rest of the text.
							if(response.substring(0, 1).equals("0")){
								Message msg = new Message();
								msg.what = 1;
								msg.obj = response.substring(2, response.length());
								handler.sendMessage(msg);
							}else{
								Message msg = new Message();
								msg.what = 2;
								msg.obj = response.substring(2, response.length());
								handler.sendMessage(msg);
							}
						} else {
							// A null or empty reply sends what 0, which only closes the progress
							// dialog.
							handler.sendEmptyMessage(0);
						}
					}
					@Override
					public void onFail(Exception ex) {
						// A network failure follows the same what 2 path as a server rejection and
						// shows a retry toast.
						Message msg = new Message();
						msg.what = 2;
						msg.obj = "操作失败，请重试！";
						handler.sendMessage(msg);
						ex.printStackTrace();
					}
				});
		DefaultThreadPool.getInstance().execute(httpPost);
		BaseRequest.getBaseRequests().add(httpPost);
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			getProgressDialog().dismiss();
			switch (msg.what) {
			case 1:
				ToastUtil.showLongToast(mContext.get(), msg.obj.toString());
				// 修改密码成功
				MyApplication.password=cp_newPassword_edit.getText().toString();
				sp.putStringValue("dorratia_password", MyApplication.password);
				sp.commit();
				// Closes the activities tracked by ExitUtils, then opens Login so the user signs
				// in again with the new password.
				ExitUtils.getInstance().finishAllActivity();
				Intent intent3 = new Intent(ChangePasswordActivity.this, Login.class);
				startActivity(intent3);
				break;
			case 2:
				ToastUtil.showLongToast(mContext.get(), msg.obj.toString());
				break;
			default:
				break;
			}
		};
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the submit button uses the activity itself as its click listener.
		case R.id.changepassword_submit_btn:
			doChangePassword();
			break;

		default:
			break;
		}
	}
	@Override
	public void finish() {
		super.finish();
	}
}
