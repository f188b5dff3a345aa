/*
 * Shows an about screen: it fills the shared title bar and fixed contact text, then sends taps on
 * three rows to other screens. onCreate inflates the layout, keeps a weak reference to itself,
 * then runs initUI, initData and setListener in that order, because the later two use the views
 * that initUI looks up. A single AboutOnclick instance handles all four clickable views and picks
 * the action by view id.
 */
package com.dorratia.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.activity.gainCost.FeedbackActivity;
import com.dorratia.activity.register.Clause;
import com.dorratia.base.RootBaseActivity;
import com.dorratia.utils.InterfaceURL;

import java.lang.ref.WeakReference;

public class AboutActivity extends RootBaseActivity {

	private ImageView common_goBack; // 返回键
	private TextView common_text; // 标题
	private ImageView common_set; // 右侧设置键
	
	private RelativeLayout ab_help_center_rela; // 帮助中心
	private RelativeLayout ab_clause_rela; // 使用条款
	private RelativeLayout ab_send_suggestion_rela; // 意见反馈
	private TextView ab_versions; // 版本号
	private TextView ab_net; // 外网
	private TextView ab_phone; // 电话
	private TextView ab_qq; // qq
	private TextView ab_time; // 在线时间
	
	/**
	 * Used for getString and as the Context of the Intents below; while the activity is alive,
	 * get() returns this activity.
	 */
	private WeakReference<Context> mContext; // 本上下文引用
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// Must be set before initUI, which reads the title string through this reference.
		mContext = new WeakReference<Context>(this);
		initUI();
		initData();
		setListener();
	}
	
	/**
	 * 初始化点击事件
	 */
	private void setListener(){
		AboutOnclick aOn = new AboutOnclick();
		common_goBack.setOnClickListener(aOn);
		ab_help_center_rela.setOnClickListener(aOn);
		ab_clause_rela.setOnClickListener(aOn);
		ab_send_suggestion_rela.setOnClickListener(aOn);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		ab_versions.setText("版本号：1.0.0.3");
		ab_net.setText("www.voicecall.example");
		ab_phone.setText("4000000000");
		ab_qq.setText("10000000");
		ab_time.setText("9:00-18:00(周一至周五)");
	}
	
	/**
	 * 初始化UI
	 */
	private void initUI(){
		common_goBack = (ImageView) findViewById(R.id.common_goBack);
		common_text = (TextView) findViewById(R.id.common_text);
		common_text.setText(mContext.get().getString(R.string.about_dorratia));
		common_set = (ImageView)findViewById(R.id.common_set);
		// The settings button in the shared title bar is hidden on this screen.
		common_set.setVisibility(View.GONE);
		
		ab_help_center_rela = (RelativeLayout)findViewById(R.id.ab_help_center_rela);
		ab_clause_rela = (RelativeLayout)findViewById(R.id.ab_clause_rela);
		ab_send_suggestion_rela = (RelativeLayout)findViewById(R.id.ab_send_suggestion_rela);
		
		ab_versions = (TextView) findViewById(R.id.ab_versions);
		ab_net = (TextView)findViewById(R.id.ab_net);
		ab_phone = (TextView)findViewById(R.id.ab_phone);
		ab_qq = (TextView)findViewById(R.id.ab_qq);
		ab_time = (TextView)findViewById(R.id.ab_time);
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	/**
	 * Shared by the back button and the three rows; each click is routed by view id.
	 */
	class AboutOnclick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.common_goBack) {
				finish();
			} else {
				Intent intent = new Intent();
				// Only the help center gets extras: a title string and the page URL for
				// HelpCenterActivity to use.
				if(viewId == R.id.ab_help_center_rela){ // 帮助中心
					intent.putExtra("title", mContext.get().getString(R.string.help_center));
					intent.putExtra("url", InterfaceURL.URL_help);
					intent.setClass(mContext.get(), HelpCenterActivity.class);
				}else if(viewId == R.id.ab_send_suggestion_rela){ // 反馈意见
					intent.setClass(mContext.get(), FeedbackActivity.class);
				}else{ // 使用条款
					intent.setClass(mContext.get(),Clause.class); 
				}
				// Each tap builds a new Intent, so extras from one row never carry over to
				// another.
				AboutActivity.this.startActivity(intent);
			}
		}
	}
}
