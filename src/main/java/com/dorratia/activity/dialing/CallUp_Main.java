/*
 * Places a call through a server callback request and shows its progress. onActivityCreated
 * resolves the number's city, sets the public static flags callNum, isCallUpMain and
 * isUpdateCallLog, and binds the views. It then registers a PhoneStatReceiver and, if the network
 * is ready, doCall posts the account, password and normalized number on a thread pool. The reply
 * comes back through handler on the main thread, which shows the server text, records success in
 * isCallOut and reveals the hang-up button. overCall writes an outgoing call-log row unless
 * isUpdateCallLog is set, clears isCallUpMain and finishes the activity; it runs from that button
 * or on a second resume.
 */
package com.dorratia.activity.dialing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.base.RootBaseFragment;
import com.dorratia.contentobserver.PhoneStatReceiver;
import com.dorratia.network.AsyncHttpPost;
import com.dorratia.network.BaseRequest;
import com.dorratia.network.DefaultThreadPool;
import com.dorratia.network.RequestResultCallback;
import com.dorratia.utils.InterfaceURL;
import com.dorratia.utils.NetWorkUtil;
import com.dorratia.utils.Numbercity;
import com.dorratia.utils.RequestParameter;
import com.dorratia.utils.SharedPrenfenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * ValidFragment is suppressed for the two-argument constructor. The values also go into the
 * arguments Bundle, which survives recreation through the no-arg constructor and is read back in
 * onCreate.
 */
@SuppressLint("ValidFragment")
public class CallUp_Main extends RootBaseFragment implements View.OnClickListener {

	private String telNum, telName,place;
	TextView callup_telNum ,callup_Info,callup_Name ,callup_Time,callup_Place;
	Button callup_overCall;
	/**
	 * Becomes true only after a reply whose first character is 0; the hang-up button writes the
	 * call log only in that case.
	 */
	private boolean isCallOut = false;
	public static String EXIT_APP ="exit_app";
	
	/**
	 * 标识是否是CallUp的联系人界面   false则不是
	 */
	public static boolean isCallUpMain = false;
	/**
	 * 当返回键退出时，是否修改通话记录  false修改否true直接退出不修改
	 */
	public static boolean isUpdateCallLog = false;
	private PhoneStatReceiver phoneStateReceiver;
	/**
	 * Holds the number as passed in, before doCall strips its prefixes.
	 */
	public static String callNum ;
	
	public CallUp_Main() {
		super();
	}

	public CallUp_Main(String telNum, String telName) {
		this.telNum = telNum;
		this.telName = telName;
		Bundle args = new Bundle();
		args.putString("telNum", telNum);
		args.putString("telName", telName);
		setArguments(args);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null, so this fragment has to be built with the two-argument
		// constructor or given equivalent arguments.
		telNum = getArguments().getString("telNum");
		telName = getArguments().getString("telName");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.callup_main, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Numbercity nc = new Numbercity();
		// A null or empty lookup result is replaced with a fixed unknown-city text.
		place = nc.getCityByNum(telNum);
		if(place == null || place.equals(""))
			place = "未知城市";
		
		callNum = telNum ;	
		isCallUpMain = true ;
		isUpdateCallLog = false ;
		initUI();
		
		phoneStateReceiver = new PhoneStatReceiver();
		phoneStateReceiver.setFromCallUp(true);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.PHONE_STATE");
		intentFilter.addAction(EXIT_APP);

		// The highest priority puts this receiver first in ordered delivery of these broadcasts.
		// EXIT_APP is this class's own action name.
		intentFilter.setPriority(Integer.MAX_VALUE);
		getActivity().registerReceiver(phoneStateReceiver, intentFilter);
		checkNetWorkAndCall();
		
	}
	
	private void checkNetWorkAndCall() {
		if(NetWorkUtil.checkNetWorkReady(getActivity())){
			doCall() ;
		}else{
			callup_Info.setText("网络异常，请检查手机信号");
			callup_overCall.setVisibility(View.VISIBLE);
			isCallOut = false;
		}
	}

	private void doCall(){
		SharedPrenfenceUtil sp = new SharedPrenfenceUtil(getActivity());
		String userName = sp.getStringValue("dorratia_account", "");
		// The number is compared with the stored account before the prefix stripping below.
		if(telNum.equals(userName)){
			callup_Info.setText("不可以拨打自己的号码");
			callup_overCall.setVisibility(View.VISIBLE);
			isCallOut = false;
		}else{
		// Only the first matching prefix is stripped, and then dashes and spaces are removed. For
		// example, "+86 138-0000-0000" fails the "86" test, drops "+86" and becomes "13800000000".
		if (telNum.startsWith("86")) {
			telNum = telNum.substring(2);
		} else if (telNum.startsWith("12593") || telNum.startsWith("17951")) {
			telNum = telNum.substring(5);
		} else if (telNum.startsWith("+86")) {
			telNum = telNum.substring(3);
		}
		telNum = telNum.replaceAll("-", "");
		telNum = telNum.replaceAll(" ", "");
		List<RequestParameter> parameters = new ArrayList<RequestParameter>();
		parameters
				.add(new RequestParameter("uname", sp.getStringValue("dorratia_account", "")));
		parameters.add(new RequestParameter("upass", sp.getStringValue("dorratia_password", "")));
		parameters.add(new RequestParameter("callees", telNum));
		
		AsyncHttpPost httpPost = new AsyncHttpPost(InterfaceURL.URL_callback,parameters,new RequestResultCallback(){

			@Override
			public void onSuccess(String str) {
				// A null or empty reply sends nothing, so the info text keeps its dialing message
				// and the button stays hidden. Otherwise the first character is the status and the
				// text from index 2 onward is shown, so a reply must be at least two characters
				// long.
				if (str != null && !"".equals(str)) {

					// 首字符为"0"表示提交成功
					if (str.substring(0, 1).equals("0")) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = str.substring(2, str.length());
						handler.sendMessage(msg);

					} else {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = str.substring(2, str.length());
						handler.sendMessage(msg);

					}
				}
			}

			@Override
			public void onFail(Exception e) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj="操作失败，请重试！";
				handler.sendMessage(msg);
				e.printStackTrace();
			}
			
		});
				
		// The request runs on the shared pool and is also added to BaseRequest's list.
		DefaultThreadPool.getInstance().execute(httpPost);
		BaseRequest.getBaseRequests().add(httpPost);
		}
	}

	/**
	 * Created with the fragment on the main thread, so the messages posted from the pool thread
	 * update the views on that thread. Both outcomes reveal the hang-up button.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				callup_Info.setText(msg.obj.toString());
				isCallOut = true;
				break;

			case 2:
				callup_Info.setText(msg.obj.toString());
				isCallOut = false;
				break;
			}
			callup_overCall.setVisibility(View.VISIBLE);
		};
	};
	/**
	 * Stays false until the first onResume. Any later resume ends the call screen through
	 * overCall.
	 */
	private boolean isClose = false;

	@Override
	public void onResume() {
		if(!isClose)
			isClose = true;
		else{
			new Thread() {
				public void run() {
					// 延时五秒
					try {
						sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					overCall();
				}
			};
			overCall();
		}
		super.onResume();
	}

	private void initUI() {
		callup_telNum = (TextView) getActivity().findViewById(
				R.id.callup_telNum);
		callup_Name = (TextView) getActivity().findViewById(
				R.id.callup_Name);
		callup_telNum.setText(telName);
		callup_Name.setText(telNum);
		callup_Info = (TextView) getActivity().findViewById(R.id.call_upmain_info);
		callup_Info.setText("正在拨号中...");
		callup_Place = (TextView) getActivity().findViewById(R.id.callup_Place);
		callup_Place.setText(place);

		callup_overCall = (Button) getActivity().findViewById(
				R.id.callup_overCall);
		callup_overCall.setOnClickListener(this);

		callup_overCall.setVisibility(View.GONE);
		
	}

	// / 挂断电话 ////
	private void overCall() {
		System.out.println("isUpdateCallLog:::::"+isUpdateCallLog);
		// When isUpdateCallLog is true, no row is written and the flag is reset for the next call.
		if(!isUpdateCallLog){
		ContentValues values = new ContentValues();
		// 被叫号码
		values.put(CallLog.Calls.NUMBER, telNum);
		// 设置通话时间
		values.put(CallLog.Calls.DATE, System.currentTimeMillis());
		// 设置通话时长
		values.put(CallLog.Calls.DURATION, 0);
		// 设置呼叫方式
		values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
		// 设置呼叫状态
		values.put(CallLog.Calls.NEW, 1);
		
		// The row uses the normalized telNum, the current time, a duration of 0, the outgoing type
		// and NEW = 1.
		getActivity().getContentResolver().insert(CallLog.Calls.CONTENT_URI,values);
		}else{
			isUpdateCallLog = false ;
		}
		isCallUpMain = false ;

		getActivity().finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// unRgisterReceiver nulls the field after unregistering, so a second call does nothing.
		unRgisterReceiver();
		System.out.println("onDestroy");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.callup_overCall:			
			// Without a successful reply no call-log row is written, but the activity still
			// finishes below.
			if (isCallOut) {
				overCall();
			}	
			break;
		}	
		getActivity().finish();
	}
	public void unRgisterReceiver(){
		if(phoneStateReceiver != null){
			System.out.println("关闭自动接听");
			getActivity().unregisterReceiver(phoneStateReceiver);
			phoneStateReceiver = null;
		}

	}
	
}
