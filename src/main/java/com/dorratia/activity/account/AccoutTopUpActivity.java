/*
 * Hosts the fast-recharge screen: a title bar with a back button and a one-page ViewPagerUI whose
 * only page is inflated from account_top_up_fast. initUI builds that page and hands it to
 * AccoutViewpagerUtil, which starts the package load at once, so loading begins in onCreate before
 * setListener runs. The tab text jumps to page 0, and its indicator turns red on page 0 and gray
 * otherwise. Pressing Back sends -1 to the list's handler so its loading dialog is closed before
 * the activity finishes.
 */
package com.dorratia.activity.account;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.activity.account.adapter.ViewpagerAdapter;
import com.dorratia.base.RootBaseActivity;
import com.dorratia.utils.ViewPagerUI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 快速充值界面
 */
public class AccoutTopUpActivity extends RootBaseActivity {

	private ImageView common_goBack, common_set;

	private TextView common_text, act_fast_text;
	private View act_fast_view;

	private ViewPagerUI act_viewPager;
	private List<View> viewList;
	private AccoutViewpagerUtil accoutViewpagerUtil;

	/**
	 * Dereferenced only in initUI during onCreate, while the activity is alive, so get() returns
	 * it there.
	 */
	private WeakReference<Context> mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_top_up);

		mContext = new WeakReference<Context>(this);

		initUI();
		setListener();
	}

	private void setListener() {
		// 左右滑动监听
		act_viewPager.setOnPageChangeListener(new ViewPagerChange());
		act_viewPager.setOnScrollListener(new ViewPagerUI.OnScrollListener() {

			@Override
			public void doScroll(float dis) {
			}

			@Override
			public void doLoosen() {

			}
		});

		// Returning false lets the pager keep handling every touch; the DOWN and UP branches do
		// nothing.
		act_viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {

				}
				return false;
			}
		});

		// 设置默认
		act_viewPager.setCurrentItem(0);

		TextViewOnclick tOn = new TextViewOnclick();
		act_fast_text.setOnClickListener(tOn);
		common_goBack.setOnClickListener(tOn);
	}

	private void initUI() {
		common_goBack = (ImageView) findViewById(R.id.common_goBack);
		common_set = (ImageView) findViewById(R.id.common_set);
		// The settings icon is hidden on this screen.
		common_set.setVisibility(View.GONE);
		common_text = (TextView) findViewById(R.id.common_text);
		
		common_text.setText("快速充值");

		act_fast_text = (TextView) findViewById(R.id.act_fast_text);
		act_fast_view = findViewById(R.id.act_fast_view);
		act_viewPager = (ViewPagerUI) findViewById(R.id.act_viewPager);
		// Inflated with a null root, so the page is not attached to any parent here.
		View fast = LayoutInflater.from(mContext.get()).inflate(
				R.layout.account_top_up_fast, null);

		viewList = new ArrayList<View>();
		viewList.add(fast);

		// 适配器
		ViewpagerAdapter viewpagerAdapter = new ViewpagerAdapter(viewList);
		act_viewPager.setAdapter(viewpagerAdapter);
		accoutViewpagerUtil = new AccoutViewpagerUtil(fast, mContext.get());
	}

	/**
	 * 监听左右滑动
	 */
	class ViewPagerChange implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			if (position == 0)
				act_fast_view.setBackgroundColor(Color.RED);
			else
				act_fast_view.setBackgroundColor(Color.GRAY);
		}
	}

	/**
	 * 按钮点击
	 */
	class TextViewOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only act_fast_text and common_goBack share this listener, so any other id is the
			// back button.
			if (v.getId() == R.id.act_fast_text)
				act_viewPager.setCurrentItem(0);
			else
				finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so keys other than Back are consumed without any action.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Code -1 makes the handler dismiss its loading dialog without touching the list.
			if (accoutViewpagerUtil.accoutFast.mHandler != null) {
				Message msg = new Message();
				msg.what = -1;
				accoutViewpagerUtil.accoutFast.mHandler.sendMessage(msg);
			}
			finish();
		}
		return true;
	}

	@Override
	public void finish() {
		super.finish();
	}
}
