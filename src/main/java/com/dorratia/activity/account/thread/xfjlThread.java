/*
 * Fetches consumption records for a date range. The request is built like the reward-record
 * thread's but goes to URL_XFJL. Running the thread only queues an AsyncHttpPost on
 * DefaultThreadPool and adds it to BaseRequest's list. Results reach the Handler as what=1 with a
 * List of JljlBean, what=0 with the whole raw reply, or what=4 on failure.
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

public class xfjlThread extends Thread {

	private Handler mHandler;
	private Context context;
	private String startTime;
	private String endTime;
	
	public xfjlThread(Handler mHandler,Context context,String startTime,String endTime){
		this.mHandler = mHandler;
		this.context=context;
		this.startTime=startTime;
		this.endTime=endTime;
	}
	
	@Override
	public void run() {
		getXFJL();
	}

	
	/**
	 * 获取消费记录
	 */
	private void getXFJL() {
		//设置请求参数
		List<RequestParameter> parameters = new ArrayList<RequestParameter>();
		SharedPrenfenceUtil sp = new SharedPrenfenceUtil(context);
		parameters.add(new RequestParameter("uname", sp.getStringValue("dorratia_account", "")));
		parameters.add(new RequestParameter("upass", sp.getStringValue("dorratia_password", "")));
		parameters.add(new RequestParameter("startTime", startTime));
		parameters.add(new RequestParameter("endTime", endTime));
		
		AsyncHttpPost httpPost = new AsyncHttpPost(InterfaceURL.URL_XFJL, parameters, new RequestResultCallback() {
			public void onSuccess(String str) {
				System.out.println("消费记录返回："+str);
				String code="",msg="";
				// Without a "|" the code stays empty, and the raw reply, which may be null,
				// becomes the what=0 object.
				if (str != null && !str.equals("") && str.contains("|")) {
					str = str.trim();
					String[] arr = str.split("\\|", -1);
					code = arr[0];
					// Only the first two parts are kept, so "0|a;b;c;d;e<br/>" gives code "0" and
					// msg "a;b;c;d;e<br/>".
					msg = arr[1];
				}
				
				Message m;
				if (code.equals("0")) {
					String[] sourceStrArray = msg.split("<br/>");
					List<JljlBean> list = new ArrayList<JljlBean>();
					for (int i = 0; i < sourceStrArray.length - 1; i++) {

						// The -1 limit keeps empty trailing fields, so "t;;x;;" still yields five
						// entries; each record must have at least five ';'-separated fields.
						String[] sourceStrArray2 = sourceStrArray[i].split(";", -1);
						JljlBean jljlBean = new JljlBean();
						jljlBean.setXmlx(sourceStrArray2[0]);
						String xfje;
						// An empty amount, or the literal text "null", is stored as "0".
						if(sourceStrArray2[1]==null||sourceStrArray2[1].equals("")||sourceStrArray2[1].equals("null")){
							xfje="0";
						}else{
							xfje=sourceStrArray2[1];
						}
						jljlBean.setXfje(xfje);
						jljlBean.setXfsj(sourceStrArray2[2]);
						jljlBean.setOrderNum(sourceStrArray2[3]);
						jljlBean.setMemo(sourceStrArray2[4]);
						System.out.println(sourceStrArray2[3]+"----"+sourceStrArray2[4]);
						list.add(jljlBean);
					}
					m = mHandler.obtainMessage(1, list);
				} else {
					m = mHandler.obtainMessage(0, str);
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
