/*
 * Submits a prepaid card number and password for the account stored in shared preferences, then
 * shows the server's reply as a toast. Tapping submit builds the POST, runs it on
 * DefaultThreadPool and registers it with BaseRequest. The reply comes back through mHandler,
 * which dismisses the loading dialog, toasts the message and clears both card fields. A delayed
 * check started at submit time warns about a slow network if the dialog is still up ten seconds
 * later.
 */
package com.dorratia.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.base.RootBaseActivity;
import com.dorratia.network.AsyncHttpPost;
import com.dorratia.network.BaseRequest;
import com.dorratia.network.DefaultThreadPool;
import com.dorratia.network.RequestResultCallback;
import com.dorratia.utils.LoadingDialog;
import com.dorratia.utils.RequestParameter;
import com.dorratia.utils.SharedPrenfenceUtil;
import com.dorratia.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RechargeByDorraTiaActivity extends RootBaseActivity{
	private ImageView common_goBack,common_set;
	private TextView common_text,recharge_number;
	private Button rp_btn;
	private EditText rp_cardNo;
	private EditText rp_cardPass;
	private LoadingDialog loadingDialog;
	private String mUserName;
	private String p3_Amt;
	private String module,taocanId,money,taocanType,sendMoney,zouqi;
	private WeakReference<Context> mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_by_phone_card);
		// Assigned before initUI because initUI reads the account through mContext.get().
		mContext=new WeakReference<Context>(this);
		initUI();
		initData();
		setListener();
	}
	private void setListener(){
		ByPhoneOnClick bOn=new ByPhoneOnClick();
		common_goBack.setOnClickListener(bOn);
		rp_btn.setOnClickListener(bOn);
	}
	
	private void initData() {
		Intent intent=getIntent();
		// Every extra is read through getExtras(), so the starting intent must carry a bundle.
		module=intent.getExtras().getString("module");
		taocanId=intent.getExtras().getString("taocanId");
		p3_Amt=intent.getExtras().getString("money");
		taocanType=intent.getExtras().getString("taocanType");
		sendMoney=intent.getExtras().getString("sendMoney");
		zouqi=intent.getExtras().getString("zouqi");
		// Runs after initUI, so the title view has already been found.
		common_text.setText("示例电话充值卡");
	}
	private void initUI() {
		common_goBack=(ImageView) findViewById(R.id.common_goBack);
		common_set=(ImageView) findViewById(R.id.common_set);
		common_set.setVisibility(View.GONE);
		common_text=(TextView) findViewById(R.id.common_text);
		
		recharge_number=(TextView) findViewById(R.id.recharge_number);
		
		rp_cardNo=(EditText) findViewById(R.id.rp_cardNo);
		rp_cardPass=(EditText) findViewById(R.id.rp_cardPass);
		
		mUserName=new SharedPrenfenceUtil(mContext.get()).getStringValue("dorratia_account", "");
		recharge_number.setText("账号："+mUserName);
		rp_btn=(Button) findViewById(R.id.rp_btn);
	}

	//充值
	private void DoTopUp(){
		// Each submit puts a new dialog in the field, so both the timeout check and the handler
		// act on the latest one.
		loadingDialog=new LoadingDialog(mContext.get(), "正在充值...");
		loadingDialog.show();
		//总共点击提交后的10秒，网络没有响应那就提示用户现在网络不给力
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs once, 10000 ms after submit; if the reply has already dismissed the dialog,
				// this finds it hidden and does nothing. The request itself keeps running, so a
				// late reply still shows its toast.
				if(loadingDialog!=null&&loadingDialog.isShowing()){
					ToastUtil.showLongToast(mContext.get(), "网络有点不给力哦");
					loadingDialog.dismiss();
				}
			}
		}, 10000);
		List<RequestParameter> parameters=new ArrayList<RequestParameter>();
		SharedPrenfenceUtil sp=new SharedPrenfenceUtil(mContext.get());
		sp.getStringValue("dorratia_account", "");
		// The account is read again at submit time rather than reusing mUserName.
		parameters.add(new RequestParameter("uname", sp.getStringValue("dorratia_account", "")));
		parameters.add(new RequestParameter("sn",rp_cardNo.getText().toString()));
		parameters.add(new RequestParameter("spass",rp_cardPass.getText().toString()));
		
		AsyncHttpPost httpPost=new AsyncHttpPost("http://ops.payment.example/interfaces/paymemt!cardPay2.do?", parameters, new RequestResultCallback() {
			@Override
			public void onSuccess(String str) {
				System.out.println("电话卡支付返回："+str);
				Message sendMsg=mHandler.obtainMessage(1, "抱歉，支付失败");
				// A reply without a "|" keeps the default message with code 1. For a reply "0|ok",
				// the split gives ["0","ok"], so the message carries what 0 and the text "ok".
				if (str!=null&&!str.equals("")&&str.contains("|")) {
					str=str.trim();
					String[] arr = str.split("\\|");
					String code = arr[0];
					String msg = arr[1];
					sendMsg=mHandler.obtainMessage(Integer.parseInt(code), msg);
				}
				sendMsg.sendToTarget();
			}
			
			@Override
			public void onFail(Exception e) {
				// Failures take the same route as a reply, with code 1 and the exception's message
				// as the text.
				mHandler.obtainMessage(1,e.getMessage()).sendToTarget();
			}
		});
		DefaultThreadPool.getInstance().execute(httpPost);
		BaseRequest.getBaseRequests().add(httpPost);
	}
	
	/**
	 * Built with the no-argument constructor while the activity is created, so messages are
	 * handled on the thread that created it, whatever thread the callback posts from.
	 * handleMessage ignores msg.what and shows only the text in msg.obj.
	 */
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if(loadingDialog!=null&&loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
			String str=(String)msg.obj;
			ToastUtil.showShortToast(mContext.get(), str);
			// Both card fields are cleared after every outcome, success or failure, so a retry
			// needs fresh input.
			rp_cardNo.setText("");
			rp_cardPass.setText("");
		};
	};
	@Override
	public void finish(){
		super.finish();
	}
	class ByPhoneOnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Only the back image and the submit button have this listener, so any other id means
			// the submit button and starts a top-up.
			if(v.getId()==R.id.common_goBack){
				RechargeByDorraTiaActivity.this.finish();
			}else{
				//充值
				DoTopUp();
			}
		}
	}
}
