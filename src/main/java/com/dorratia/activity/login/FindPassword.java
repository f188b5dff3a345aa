/*
 * Screen that asks for a phone number and posts it, with a fixed country id of 86, to the
 * find-password endpoint. The request runs on DefaultThreadPool. Its callback turns the server's
 * status-prefixed reply into a Message, and the Handler, created on the UI thread with the
 * activity, shows the text as a long toast. The back control closes the screen by its view tag
 * rather than its id.
 */
package com.dorratia.activity.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.base.MyApplication;
import com.dorratia.base.RootBaseActivity;
import com.dorratia.network.AsyncHttpPost;
import com.dorratia.network.BaseRequest;
import com.dorratia.network.DefaultThreadPool;
import com.dorratia.network.RequestResultCallback;
import com.dorratia.utils.InterfaceURL;
import com.dorratia.utils.RequestParameter;
import com.dorratia.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FindPassword extends RootBaseActivity implements OnClickListener {

	private TextView TVgoBack, TVcountryName, TVcountryCode;

	private EditText findpassword_phoneNum_edit;

	private Button findpassword_confirm_bt;

	Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.findpassword);

		ctx = this;

		initUI();
	}

	private void initUI() {
		TVgoBack = (TextView) findViewById(R.id.findpassword_goBack);
		TVgoBack.setOnClickListener(new onClickListener());

		TVcountryName = (TextView) findViewById(R.id.findPassword_countryName);
		TVcountryName.setText("中国");

		TVcountryCode = (TextView) findViewById(R.id.findPassword_countryCode);
		TVcountryCode.setTypeface(MyApplication.fontFace_en);
		TVcountryCode.setText("86");

		findpassword_phoneNum_edit = (EditText) findViewById(R.id.findpassword_phoneNum_edit);
		findpassword_phoneNum_edit.setTypeface(MyApplication.fontFace_en);

		findpassword_confirm_bt = (Button) findViewById(R.id.findpassword_confirm_bt);
		findpassword_confirm_bt.setOnClickListener(this);
	}

	/**
	 * Dispatches on the view's tag string, so only a view tagged "goBack" reacts; any other tag is
	 * ignored.
	 */
	class onClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			String tag = (String) v.getTag();
			if ("goBack".equals(tag)) {
				FindPassword.this.finish();
			}

		}

	}

	/**
	 * Does nothing when the phone field is empty, so no request is built or queued.
	 */
	private void doFindPassword() {
		if (!"".equals(findpassword_phoneNum_edit.getText().toString())) {
			List<RequestParameter> parameters = new ArrayList<RequestParameter>();
			parameters.add(new RequestParameter("phoneNumbe",
					findpassword_phoneNum_edit.getText().toString()));
			parameters.add(new RequestParameter("countryId", "86"));
			AsyncHttpPost httpPost = new AsyncHttpPost(
					InterfaceURL.URL_findPassword, parameters,
					new RequestResultCallback() {
						@Override
						public void onSuccess(String response) {
							// The reply's first character is the status and everything after the
							// second character is the message. For example, "0,sent" becomes
							// what=1 with "sent", and any other status becomes what=0. A null or
							// empty reply posts nothing.
							if (response != null && !"".equals(response)) {
								if (response.substring(0, 1).equals("0")) {
									Message msg = new Message();
									msg.what = 1;
									msg.obj = response.substring(2,
											response.length());
									handler.sendMessage(msg);
								} else {
									Message msg = new Message();
									msg.what = 0;
									msg.obj = response.substring(2,
											response.length());
									handler.sendMessage(msg);
								}
							}
						}

						@Override
						public void onFail(Exception e) {
							// Network failures reuse the what=0 path with a fixed retry message.
							Message msg = new Message();
							msg.what = 0;
							msg.obj = "操作失败，请重试！";
							handler.sendMessage(msg);
							e.printStackTrace();
						}

					});
			// After being submitted to the pool, the request is also recorded in the shared
			// BaseRequest.getBaseRequests() list.
			DefaultThreadPool.getInstance().execute(httpPost);
			BaseRequest.getBaseRequests().add(httpPost);
		}
	}

	/**
	 * Both outcomes are shown the same way; what only tells success (1) from failure (0).
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtil.showLongToast(ctx, msg.obj.toString());
				break;
			case 1:
				ToastUtil.showLongToast(ctx, msg.obj.toString());
				break;
			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Handles only the confirm button, which initUI registered by id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findpassword_confirm_bt:
			doFindPassword();
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

}
