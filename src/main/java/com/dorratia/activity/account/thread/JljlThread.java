/*
 * Fetches reward records for a date range and reports them to the caller's Handler. Running the
 * thread only builds the request: the saved account and password, plus startTime and endTime, go
 * into an AsyncHttpPost, which is handed to DefaultThreadPool and also added to BaseRequest's
 * list. The callback parses a "code|msg" reply. Code "0" yields message what=1 carrying a List of
 * JljlBean, any other reply gives what=0 carrying the msg text, and a failed request sends what=4
 * with no object.
 */
package com.dorratia.activity.account.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorratia.bean.JljlBean;
import com.dorratia.network.AsyncHttpPost;
import com.dorratia.network.BaseRequest;
import com.dorratia.network.DefaultThreadPool;
import com.dorratia.network.RequestResultCallback;
import com.dorratia.utils.InterfaceURL;
import com.dorratia.utils.RequestParameter;
import com.dorratia.utils.SharedPrenfenceUtil;

import java.util.ArrayList;
import java.util.List;

public class JljlThread extends Thread {

	private Handler mHandler;
	private Context context;
	private String startTime;
	private String endTime;
	
	public JljlThread(Handler mHandler,Context context,String startTime,String endTime){
		this.mHandler = mHandler;
		this.context=context;
		this.startTime=startTime;
		this.endTime=endTime;
	}
	
	@Override
	public void run() {
		getJLJL();
	}

	
	/**
	 * 获取奖励记录
	 */
	private void getJLJL() {
		//设置请求参数
		List<RequestParameter> parameters = new ArrayList<RequestParameter>();
		// Both credentials are read from saved preferences, and each is sent as an empty string
		// when nothing is stored.
		SharedPrenfenceUtil sp = new SharedPrenfenceUtil(context);
		parameters.add(new RequestParameter("uname", sp.getStringValue("dorratia_account", "")));
		parameters.add(new RequestParameter("upass", sp.getStringValue("dorratia_password", "")));
		parameters.add(new RequestParameter("startTime", startTime));
		parameters.add(new RequestParameter("endTime", endTime));
		
		AsyncHttpPost httpPost = new AsyncHttpPost(InterfaceURL.URL_JLJL, parameters, new RequestResultCallback() {
			public void onSuccess(String str) {
				System.out.println("奖励记录返回："+str);
				String code="",msg="";
				// A null or empty reply, or one with no "|", leaves code empty, so it falls to the
				// what=0 branch with an empty msg.
				if (str != null && !str.equals("") && str.contains("|")) {
					str = str.trim();
					String[] arr = str.split("\\|", -1);
					code = arr[0];
					// Only the first two "|" parts are used, so "0|x|y" gives msg "x", and "0|"
					// gives an empty msg.
					msg = arr[1];
				}
				
				Message m;
				if (code.equals("0")) {
					// Records are separated by "<br/>", and the loop covers every segment the
					// split returns except the last one.
					String[] sourceStrArray = msg.split("<br/>");
					List<JljlBean> list = new ArrayList<JljlBean>();
					for (int i = 0; i < sourceStrArray.length - 1; i++) {

						// Each record needs at least three comma-separated fields, read in order
						// as type, amount and time.
						String[] sourceStrArray2 = sourceStrArray[i].split(",");
						JljlBean jljlBean = new JljlBean();
						jljlBean.setXmlx(sourceStrArray2[0]);
						jljlBean.setXfje(sourceStrArray2[1]);
						jljlBean.setXfsj(sourceStrArray2[2]);

						list.add(jljlBean);
					}
					m = mHandler.obtainMessage(1, list);
				} else {
					m = mHandler.obtainMessage(0, msg);
				}
				m.sendToTarget();

			}

			@Override
			public void onFail(Exception e) {
				Message message = new Message();
				message.what = 4;
				mHandler.sendMessage(message);
				e.printStackTrace();
			}

		});

		DefaultThreadPool.getInstance().execute(httpPost);
		BaseRequest.getBaseRequests().add(httpPost);
	}

	
}
