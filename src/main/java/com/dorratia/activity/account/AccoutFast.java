/*
 * Loads the list of recharge packages from the server and shows them in a ListView inside an
 * already-inflated view; tapping a row opens RechargeCenterActivity with that package's fields.
 * initData shows a loading dialog, runs getData off the UI thread and installs the item listener.
 * getData hands the request to a thread pool; its callback parses the reply into list and posts a
 * message to mHandler, which dismisses the dialog and either binds the adapter or shows a toast.
 * The list field is written by the callback and read by the adapter and the click listener.
 */
package com.dorratia.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorratia.R;
import com.dorratia.activity.account.adapter.AccountListAdapter;
import com.dorratia.bean.AccoutListBean;
import com.dorratia.network.AsyncHttpPost;
import com.dorratia.network.BaseRequest;
import com.dorratia.network.DefaultThreadPool;
import com.dorratia.network.RequestResultCallback;
import com.dorratia.utils.InterfaceURL;
import com.dorratia.utils.LoadingDialog;
import com.dorratia.utils.SharedPrenfenceUtil;
import com.dorratia.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 快速充值
 */
public class AccoutFast {

	private View mView;
	private Context context;

	private ListView actf_list;

	/**
	 * Null until a reply with flag "0" has been parsed; replaced wholesale on each successful load
	 * and indexed by row position on click.
	 */
	private ArrayList<AccoutListBean> list;
	
	public LoadingDialog loadingDialog;
	

	public AccoutFast(View mView, Context context) {
		this.mView = mView;
		this.context = context;
		
		initUI();
	}
	
	
	/**
	 * 初始化UI
	 */
	private void initUI(){
		
		actf_list = (ListView) mView.findViewById(R.id.actf_list);
		
	}
	
	
	public void initData(){
		this.loadingDialog = new LoadingDialog(context,"加载套餐...");
		this.loadingDialog.show();
		
		// Ten-second guard: if the dialog is still showing then, no message has reached mHandler
		// yet, so a slow-network toast is shown and the dialog closed.
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				if(loadingDialog != null && loadingDialog.isShowing()){
			        ToastUtil.showLongToast(context, "网络有点不给力哦");
					loadingDialog.dismiss();
				}
			}}, 10000);
		new Thread(new GetDataThread()).start();
		setListener();
	}
	
	class GetDataThread extends Thread{
		@Override
		public void run() {
			getData();
		}
	}
	
	/**
	 * Created at construction, so it is bound to the constructing thread's Looper; messages from
	 * the network callback are handled there, where the views can be touched. Code 0 binds the
	 * parsed list, -1 (sent on Back) only closes the dialog, and any other code shows msg.obj as a
	 * short toast.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case 0: {
				AccountListAdapter  adapter = new AccountListAdapter(list, context, false);
				actf_list.setAdapter(adapter);
				break;
			}
			case -1:
				break;
			default:
				String str = (String)msg.obj;
				ToastUtil.showShortToast(context, str);
			}
		};
	};
	
	private void getData() {
		AsyncHttpPost httpPost = new AsyncHttpPost(InterfaceURL.URL_NORMAL_PACKAGE, null,
				new RequestResultCallback() {

					@Override
					public void onSuccess(String result) {
						Message msg = null;
						String[] strArray = null;
						String flag = "";
						String msg2 = "";
						
						System.out.println("获得套餐返回："+result);
						// The expected reply is "flag|payload". Without a "|", flag stays empty,
						// so the else branch below reports the raw reply.
						if (result != null && !result.equals("") && result.contains("|")) {
							result = result.trim();
							strArray = result.split("\\|");
							if (strArray.length < 2) {
								mHandler.obtainMessage(1, "抱歉，获取套餐失败！").sendToTarget();
								return;
							}
							flag = strArray[0];
							msg2 = strArray[1];
						}
						if (flag.equals("0")) {
							// Records are separated by "<br/>", each holding seven ";"-separated
							// fields: title, money, package id, memo, send money, zouqi and type.
							// For example "0|A;30;7;m;5;z;1" yields one bean titled A with money
							// 30 and the recharge_30 image.
							strArray = msg2.split("<br/>");
							
							list = new ArrayList<AccoutListBean>();
							AccoutListBean accoutListBean = null;
							for (int i = 0; i < strArray.length; i++) {
								
								String[] str = strArray[i].split(";");
								
								accoutListBean = new AccoutListBean();
								
								// Only the amounts 6, 30, 50, 100 and 200 get an image; any other
								// amount leaves imgRes unset.
								if (str[1].equals("6")) {
									accoutListBean.setImgRes(R.drawable.recharge_zero);
								}else if (str[1].equals("30")){
									accoutListBean.setImgRes(R.drawable.recharge_30);
								}else if (str[1].equals("50")){
									accoutListBean.setImgRes(R.drawable.recharge_50);
								}else if (str[1].equals("100")){
									accoutListBean.setImgRes(R.drawable.recharge_100);
								}else if (str[1].equals("200")){
									accoutListBean.setImgRes(R.drawable.recharge_200);
								}
								
								accoutListBean.setTitle(str[0]);
								accoutListBean.setMoney(str[1]);
								accoutListBean.setTaocanId(str[2]);
								accoutListBean.setMemo(str[3]);
								accoutListBean.setSendMoney(str[4]);
								accoutListBean.setZouqi(str[5]);
								accoutListBean.setTaocanType(str[6]);
								
								list.add(accoutListBean);
							}
							
							msg = mHandler.obtainMessage(0);
						} else {
							// For a non-zero flag, shows the payload text, or the whole reply when
							// no flag was parsed.
							msg = mHandler.obtainMessage(1, flag.equals("") ? result : msg2);
						}
						msg.sendToTarget();
					}

					@Override
					public void onFail(Exception ex) {
						Message msg = new Message();
						// Code 2 falls into the handler's default branch and is shown as a toast.
						msg.what = 2;
						msg.obj = "可能是由于网络原因，无法获得数据。";
						mHandler.sendMessage(msg);
						ex.printStackTrace();
					}

				});

		DefaultThreadPool.getInstance().execute(httpPost);
		// The request is also recorded in the request list held by BaseRequest.
		BaseRequest.getBaseRequests().add(httpPost);
	}
	
	
	private void setListener() {
		actf_list.setOnItemClickListener(new ListItemOnclick());
	}
	
	/**
	 * ListView点击
	 */
	class ListItemOnclick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			AccoutListBean accoutListBean = list.get(position);
			SharedPrenfenceUtil sp = new SharedPrenfenceUtil(context);
			
			Intent intent = new Intent();
			// Empty when no account is stored under "dorratia_account".
			intent.putExtra("dorraTiaNo", sp.getStringValue("dorratia_account", ""));
			intent.putExtra("setMeal", accoutListBean.getTitle());
			intent.putExtra("money", accoutListBean.getMoney());
			intent.putExtra("taocanId", accoutListBean.getTaocanId());
			intent.putExtra("module", "normal");
			intent.putExtra("taocanType", accoutListBean.getTaocanType());
			intent.putExtra("sendMoney", accoutListBean.getSendMoney());
			intent.putExtra("zouqi", accoutListBean.getZouqi());
			intent.putExtra("memo", accoutListBean.getMemo());
			
			// Type "4" sets the experience extra to true; every other type sets it to false.
			if (accoutListBean.getTaocanType().equals("4")) {
				intent.putExtra("experience", true);
			}else{
				intent.putExtra("experience", false);
			}
			
			intent.setClass(context, RechargeCenterActivity.class);
			context.startActivity(intent);
		}
		
	}
}
