/*
 * Shows an account balance screen from a BalanceBean passed in the launching intent. onCreate must
 * run setContentView, initUI, initData and setListener in that order: initUI looks up the views
 * and reads the "isoem" extra, and initData fills those views from the bean. A single ComOnclick
 * handles both buttons, and every click ends by closing the screen.
 */
package com.dorratia.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.base.RootBaseActivity;
import com.dorratia.bean.BalanceBean;

import java.lang.ref.WeakReference;

public class AccountBalanceActivity extends RootBaseActivity {
	
	/**
	 * Weak reference to this activity; initUI reads it through get() to load the title string, so
	 * it must be set before initUI runs.
	 */
	private WeakReference<Context> mContext;
	private LinearLayout bla_balance_linearlayout;
	private TextView  common_text,bla_dorratiaNo_text,bla_balance_text,bla_surplus_time_text,
								 bla_expiration_Date_text,bla_expiration_jifen_text,bla_taocan_left_text;
	private ImageView common_goBack;
	private ImageView common_set;
	private Button bla_btn;
	private BalanceBean balanceBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance);
		mContext = new WeakReference<Context>(this);
		initUI();
		initData();
		setListener();
	}
	
		private void setListener()
	{
		ComOnclick cOn = new ComOnclick();
		common_goBack.setOnClickListener(cOn);
		bla_btn.setOnClickListener(cOn);
	}
		
		/**
		 * Requires the intent extras to hold a serializable "balanceBean". Null bean fields leave
		 * the layout's text unchanged, except balance, which falls back to "0元".
		 */
		private void initData()
		{
			balanceBean = (BalanceBean) this.getIntent().getExtras().getSerializable("balanceBean");
			if(balanceBean.getDorraTiaNo()!=null){
				bla_dorratiaNo_text.setText(balanceBean.getDorraTiaNo());
			}
			if(balanceBean.getBalance()!=null){
				// The currency suffix is appended to the raw balance text, so "12.5" shows as
				// "12.5元".
				bla_balance_text.setText(balanceBean.getBalance()+"元");
			}else{
				bla_balance_text.setText("0元");
			}
			if(balanceBean.getSurplus_time()!=null){
				// substring(1) drops the first character, so the length check keeps an empty
				// string from reaching it.
				if(balanceBean.getSurplus_time().length()>0)
					bla_surplus_time_text.setText(balanceBean.getSurplus_time().substring(1));
			}
			if(balanceBean.getExpiration_Date()!=null){
				bla_expiration_Date_text.setText(balanceBean.getExpiration_Date());
			}
			if(balanceBean.getJifen()!=null){
				bla_expiration_jifen_text.setText(balanceBean.getJifen());
			}
			
			// Stays 0 when the package-left value is null, so the text below then shows "0".
			double leftMinite = 0;
			if(balanceBean.getTaocanLeft()!=null){

                // Parsed as a float and divided by 0.12 as a double, so "6" yields a value near
                // 50.0.
                leftMinite = Float.parseFloat(balanceBean.getTaocanLeft())/0.12;//换算成剩余通话时间
			}
				String leftMiniteStr = String.valueOf(leftMinite);
				// Keeps only the integer part of the double's text without rounding; for example,
				// 50.0 shows "50" and 0.0 shows "0".
				if(leftMiniteStr.indexOf(".") > 0){
					bla_taocan_left_text.setText(leftMiniteStr.substring(0,leftMiniteStr.indexOf(".")));
				} else {
					bla_taocan_left_text.setText(leftMiniteStr);
				}
		}
	
	private void initUI()
	{
		common_goBack = (ImageView) findViewById(R.id.common_goBack);
		common_text = (TextView) findViewById(R.id.common_text);
		common_text.setText(mContext.get().getString(R.string.balance));
		common_set = (ImageView) findViewById(R.id.common_set);
		common_set.setVisibility(View.GONE);
		bla_dorratiaNo_text = (TextView) findViewById(R.id.bla_dorratiaNo_text);
		bla_balance_text = (TextView) findViewById(R.id.bla_balance_text);
		bla_surplus_time_text = (TextView) findViewById(R.id.bla_surplus_time_text);
		bla_expiration_Date_text = (TextView) findViewById(R.id.bla_expiration_Date_text);
		bla_expiration_jifen_text = (TextView) findViewById(R.id.bla_expiration_jifen_text);
		bla_taocan_left_text = (TextView) findViewById(R.id.bla_taocan_left_text);
		bla_btn = (Button) findViewById(R.id.bla_btn);
		bla_balance_linearlayout = (LinearLayout)findViewById(R.id.bla_balance_linearlayout);
		//如果是OEM用户，不允许购买余额 
		if(getIntent().getStringExtra("isoem").equals("1"))
		{
			bla_balance_linearlayout.setVisibility(View.GONE);
		}else if(getIntent().getStringExtra("isoem").equals("0"))
		{
			bla_balance_linearlayout.setVisibility(View.VISIBLE);
		}
		
	}
	
	class ComOnclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The recharge screen is opened with every package field empty, so it only recharges
			// the prepaid balance.
			if(v.getId() == R.id.bla_btn){//充值预付费余额
			Intent intent = new Intent();
			intent.putExtra("taocanId", "");
			intent.putExtra("money", "");
			intent.putExtra("module", "");
			intent.putExtra("taocanType", "");
			intent.putExtra("sendMoney", "");
			intent.putExtra("zouqi", "");
			intent.setClass(AccountBalanceActivity.this, RechargeByDorraTiaActivity.class);
			startActivity(intent);
			}
			// Runs for every click, so the back icon closes this screen, and so does starting a
			// recharge.
			finish();
		}
	}
	
	@Override
	public void finish()
	{
		super.finish();
	}

}
