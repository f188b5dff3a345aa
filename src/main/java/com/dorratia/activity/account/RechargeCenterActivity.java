/*
 * Shows a recharge screen for a package chosen on the previous screen and routes the purchase to
 * one of six payment paths. onCreate binds the views, then initData reads the package extras and
 * the stored account into fields, builds a fixed six-entry payment list and attaches
 * listItemOnclick, whose list position picks the path. The Alipay, carrier-card and
 * account-balance paths start other activities with the same package fields as extras. UnionPay
 * first requests a transaction number through ylkZF, and mHandler turns the reply into a UnionPay
 * launch or a toast. The UnionPay result comes back through onActivityResult and is shown in a
 * dialog.
 */
package com.dorratia.activity.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.msp.demo.ExternalPartner;
import com.dorratia.R;
import com.dorratia.activity.account.adapter.AccountListAdapter;
import com.dorratia.base.RootBaseActivity;
import com.dorratia.bean.AccoutListBean;
import com.dorratia.network.AsyncHttpPost;
import com.dorratia.network.BaseRequest;
import com.dorratia.network.DefaultThreadPool;
import com.dorratia.network.RequestResultCallback;
import com.dorratia.utils.LoadingDialog;
import com.dorratia.utils.RequestParameter;
import com.dorratia.utils.SharedPrenfenceUtil;
import com.dorratia.utils.ToastUtil;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/*
 * 充值中心
 */
public class RechargeCenterActivity extends RootBaseActivity {

	private ImageView common_goBack, common_set;
	private TextView common_text;
	private TextView rc_dorratiaNo, rc_set_meal;
	private ListView rc_list;
	private ArrayList<AccoutListBean> list;
	/**
	 * Package fields copied from the starting Intent's extras in initData and passed on unchanged,
	 * as extras or request parameters, to whichever payment path is chosen.
	 */
	private String dorraTiaNo, setMeal, money, module, taocanid,
			taocanType, memo, sendMoney, zouqi;// 第三方支付所用字段
	/**
	 * All context lookups go through this reference; while the activity is alive, get() returns
	 * it.
	 */
	private WeakReference<Context> mContext;
	/**
	 * Read from the "experience" extra, and a missing extra reads as false. While true, every
	 * entry except account balance (position 5) only shows a toast.
	 */
	private boolean is_Experience=true;// 是否为体验套餐
	

	/**
	 * Created for each UnionPay request in ylkZF and closed by mHandler or by the 10-second timer,
	 * whichever runs first.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * Passed as the mode argument to UPPayAssistEx.startPayByJAR.
	 */
	private String mMode = "00";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_center);
		mContext = new WeakReference<Context>(RechargeCenterActivity.this);
		// initUI must run before initData, which writes into rc_dorratiaNo, rc_set_meal and
		// rc_list.
		initUI();
		initData();
		setListener();
	}

	private void setListener() {
		common_goBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		dorraTiaNo = new SharedPrenfenceUtil(mContext.get()).getStringValue(
				"dorratia_account", "");
		// getExtras() is dereferenced directly, so the starting Intent must carry a Bundle; any
		// single missing string just comes back null.
		setMeal = getIntent().getExtras().getString("setMeal");
		money = getIntent().getExtras().getString("money");
		taocanid = getIntent().getExtras().getString("taocanId");
		module = getIntent().getExtras().getString("module");
		taocanType = getIntent().getExtras().getString("taocanType");
		sendMoney = getIntent().getExtras().getString("sendMoney");
		zouqi = getIntent().getExtras().getString("zouqi");
		memo = getIntent().getExtras().getString("memo");
		is_Experience=getIntent().getExtras().getBoolean("experience");
		rc_dorratiaNo.setText(dorraTiaNo);
		rc_set_meal.setText(memo);

		// The entry order is what listItemOnclick relies on: 0 Alipay, 1 UnionPay, 2-4 carrier
		// cards, 5 account balance. Reordering the list without changing the position checks sends
		// taps to the wrong path.
		list = new ArrayList<AccoutListBean>();
		AccoutListBean bean = new AccoutListBean();

		bean = new AccoutListBean();
		bean.setImgRes(R.drawable.recharge_zfb);
		bean.setTitle(mContext.get().getString(R.string.recharge_zfbzf));
		list.add(bean);

		bean = new AccoutListBean();
		bean.setImgRes(R.drawable.recharge_bank_card);
		bean.setTitle(mContext.get().getString(R.string.recharge_ylzf));
		list.add(bean);

		bean = new AccoutListBean();
		bean.setImgRes(R.drawable.recharge_yd);
		bean.setTitle(mContext.get().getString(R.string.recharge_ydzf));
		// Only the three carrier-card entries get a rechargeType ("2", "1", "3"), and
		// listItemOnclick reads it back by list position.
		bean.setRechargeType("2");
		list.add(bean);

		bean = new AccoutListBean();
		bean.setImgRes(R.drawable.recharge_lt);
		bean.setTitle(mContext.get().getString(R.string.recharge_ltzf));
		bean.setRechargeType("1");
		list.add(bean);

		bean = new AccoutListBean();
		bean.setImgRes(R.drawable.recharge_dx);
		bean.setTitle(mContext.get().getString(R.string.recharge_dxzf));
		bean.setRechargeType("3");
		list.add(bean);

		bean = new AccoutListBean();
		bean.setImgRes(R.drawable.recharge_dorratia);
		bean.setTitle(mContext.get().getString(R.string.recharge_hitalkzf));
		list.add(bean);

		AccountListAdapter adapter = new AccountListAdapter(list,
				mContext.get(), true);
		rc_list.setAdapter(adapter);
		rc_list.setOnItemClickListener(new listItemOnclick());
	}

	private void initUI() {
		common_goBack = (ImageView) findViewById(R.id.common_goBack);
		common_set = (ImageView) findViewById(R.id.common_set);
		common_set.setVisibility(View.GONE);
		common_text = (TextView) findViewById(R.id.common_text);
		common_text.setText(mContext.get().getString(R.string.recharge_center));
		rc_dorratiaNo = (TextView) findViewById(R.id.rc_dorratiaNo);
		rc_set_meal = (TextView) findViewById(R.id.rc_set_meal);
		rc_list = (ListView) findViewById(R.id.rc_list);
	}

	/**
	 * Field-initialised, so it runs on the thread that constructs the activity; ylkZF's network
	 * callback posts here so the dialog and the payment launch are handled on that thread. what 1
	 * carries the transaction number and starts UnionPay with mMode; what 2 carries a message to
	 * toast. The loading dialog is closed first in both cases.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			
			if (msg.what == 1) {
				String tn = (String) msg.obj;
				UPPayAssistEx.startPayByJAR(RechargeCenterActivity.this,
						PayActivity.class, null, null, tn, mMode);
				
			} else if(msg.what == 2) {
				String str = (String) msg.obj;
				ToastUtil.showLongToast(mContext.get(), str);
			}
		};
	};

	// 银联支付获取订单流水号
	private void ylkZF(String url) {
		loadingDialog = new LoadingDialog(mContext.get(), "正在获取订单流水号");
		loadingDialog.show();
		
		// If the dialog is still showing after 10000 ms, a toast is shown and the dialog closed.
		// The timer is never cancelled; once the reply has closed the dialog, the isShowing check
		// makes it do nothing. A reply that arrives after the timeout still reaches mHandler and
		// still starts payment.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {

				if (loadingDialog != null && loadingDialog.isShowing()) {
					ToastUtil.showLongToast(mContext.get(), "网络有点不给力哦");
					loadingDialog.dismiss();
				} 
			}
		}, 10000);
		
		List<RequestParameter> parameters = new ArrayList<RequestParameter>();
		SharedPrenfenceUtil sp = new SharedPrenfenceUtil(mContext.get());
		// The credentials are read from shared preferences at call time, not from fields.
		parameters.add(new RequestParameter("uname", sp.getStringValue(
				"dorratia_account", "")));
		parameters.add(new RequestParameter("upass", sp.getStringValue(
				"dorratia_password", "")));
		parameters.add(new RequestParameter("money", money));
		parameters.add(new RequestParameter("module", module));
		parameters.add(new RequestParameter("taocanId", taocanid));
		parameters.add(new RequestParameter("taocanType", taocanType));
		parameters.add(new RequestParameter("zouqi", zouqi));
		parameters.add(new RequestParameter("sendMoney", sendMoney));

		String orderNum = url;
		AsyncHttpPost httpPost;
		httpPost = new AsyncHttpPost(orderNum, parameters,
				new RequestResultCallback() {

					@Override
					public void onSuccess(String response) {
						// A null or empty reply sends no message, so the dialog is left to the
						// 10-second timer.
						if (response != null && !response.equals("")) {
							// A leading "0" marks success. The first two characters are dropped
							// and the number is cut from between "tn=" and ", signMethod=".
							// Example: "0:{tn=ABC, signMethod=X}" gives return_Content "{tn=ABC,
							// signMethod=X}", start 4, end 7 and tn "ABC".
							if (response.subSequence(0, 1).equals("0")) {

								String return_Content = "";
								return_Content = response.substring(2,
										response.length());
								int start, end;
								String tn = "tn=";
								start = return_Content.indexOf(tn);
								start += tn.length();
								end = return_Content.indexOf(", signMethod=");
								tn = return_Content.substring(start, end);
								Message message = new Message();
								message.obj = tn;
								message.what = 1;
								mHandler.sendMessage(message);
							} else {
								Message message = new Message();
								message.obj = "订单流水号获取失败，请重试";
								message.what = 2;
								mHandler.sendMessage(message);
							}
						}
						
					}

					@Override
					public void onFail(Exception e) {
						Message message = new Message();
						message.obj = "可能是由于网络原因，订单流水号获取失败，请重试";
						message.what = 2;
						mHandler.sendMessage(message);
					}
				});
		// The request runs on the shared pool and is also added to BaseRequest's list.
		DefaultThreadPool.getInstance().execute(httpPost);
		BaseRequest.getBaseRequests().add(httpPost);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data Intent shows nothing; otherwise the "pay_result" extra is matched
		// case-insensitively. Any value other than success, fail or cancel leaves info_Result
		// empty, and the dialog still appears with no message.
		if (null != data) {

			String str = data.getExtras().getString("pay_result");

			String info_Result = "";
			if (str.equalsIgnoreCase("success")) {
				info_Result = "您已经通过银联支付成功，请等待三分钟后查询北辰账号余额，若未到账，请您通过电话与客服取得联系";

			} else if (str.equalsIgnoreCase("fail")) {
				info_Result = "抱歉，此次交易失败，您可以再次尝试";
			} else if (str.equalsIgnoreCase("cancel")) {
				info_Result = "抱歉，您已经取消了订单";

			}

			AlertDialog.Builder diaolog = new AlertDialog.Builder(this);
			diaolog.setTitle("温馨提示");
			diaolog.setMessage(info_Result);
			// The button has no action of its own; AlertDialog closes itself when it is clicked.
			diaolog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			diaolog.create().show();
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Each tap prepares one Intent, and each branch fills its own extras. The branches are
	 * separate if-blocks keyed on position, so their position checks must not overlap.
	 */
	class listItemOnclick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			if (position == 0) {// 支付宝支付
				if(is_Experience)
				{
					ToastUtil.showLongToast(RechargeCenterActivity.this, "50分钟体验请选择北辰电话卡充值");
				}else{
				
				SharedPrenfenceUtil sp = new SharedPrenfenceUtil(
						mContext.get());
				String uname = sp.getStringValue("dorratia_account", "");
				intent.putExtra("uname", uname);
				intent.putExtra("module", module);
				// Alipay receives the package name as subject and the price as total_fee, where
				// the other paths use money.
				intent.putExtra("subject", setMeal);
				intent.putExtra("taocanId", taocanid);
				intent.putExtra("total_fee", money);
				intent.putExtra("sendMoney", sendMoney);
				intent.putExtra("taocanType", taocanType);
				intent.putExtra("zouqi", zouqi);
				intent.setClass(mContext.get(), ExternalPartner.class);
				startActivity(intent);
				}
			}

		

			if (position == 2 || position == 3 || position == 4) {// 移动、联通、电信充值卡支付
				if(is_Experience)
				{
					ToastUtil.showLongToast(RechargeCenterActivity.this, "50分钟体验请选择北辰电话卡充值");
				}else{
				// list.get(position) picks the carrier entry's rechargeType, so positions 2-4 must
				// stay the carrier beans.
				intent.putExtra("rechargeType", list.get(position).getRechargeType());
				intent.putExtra("taocanId", taocanid);
				intent.putExtra("money", money);
				intent.putExtra("module", module);
				intent.putExtra("taocanType", taocanType);
				intent.putExtra("sendMoney", sendMoney);
				intent.putExtra("zouqi", zouqi);
				intent.setClass(mContext.get(), RechargeByPhoneActivity.class);
				startActivity(intent);
				}
			}

			if (position == 1) {// 银联支付
				if(is_Experience)
				{
					ToastUtil.showLongToast(RechargeCenterActivity.this, "50分钟体验请选择北辰电话卡充值");
				}else{
				// Starts the asynchronous number request; the UnionPay screen opens later from
				// mHandler.
				ylkZF("http://ops.payment.example/interfaces/paymemt!unionMobile.do");
				}
			}
			
			// This is the only path left open while is_Experience is true.
			if (position == 5) {// 账号余额充值
				intent.putExtra("taocanId", taocanid);
				intent.putExtra("money", money);
				intent.putExtra("module", module);
				intent.putExtra("taocanType", taocanType);
				intent.putExtra("sendMoney", sendMoney);
				intent.putExtra("zouqi", zouqi);
				intent.setClass(mContext.get(), RechargeByDorraTiaActivity.class);
				startActivity(intent);
			}
		}
	}
}
