/*
 * Bill-viewing screen that switches between record tabs. Each tab row carries a string tag, and
 * selectFragment takes the clicked tab view and does three things: it restyles the tab indicators,
 * creates or shows the fragment for that tag, and hides every other cached fragment. fragMap
 * caches fragments by tag. onAttachFragment also adds any attached fragment to it, so fragments
 * the system restores are reused instead of duplicated.
 */
package com.dorratia.activity.account;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.base.RootBaseFragmentActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 查看账单
 */
public class Account_Checkbilled extends RootBaseFragmentActivity {

	/* 通话记录 */
	private LinearLayout ac_thjl_lin;

	private ImageView common_goBack;
	private ImageView common_set;
	private TextView common_text;
	private WeakReference<Context> mContext;

	/**
	 * Keyed by the tab view's tag, which is also the fragment tag used in the container.
	 */
	private Map<String, Fragment> fragMap = new HashMap<String, Fragment>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_checkbilled_content);
		mContext = new WeakReference<Context>(this);
		initUI();
		setListener();
	}

	private void setListener() {
		common_goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//刚进入查询账单默认显示通话记录
		ac_thjl_lin.performClick();
	}

	private void initUI() {
		common_goBack = (ImageView) findViewById(R.id.common_goBack);
		common_set = (ImageView) findViewById(R.id.common_set);
		common_set.setVisibility(View.GONE);
		common_text = (TextView) findViewById(R.id.common_text);
		common_text.setText(mContext.get().getString(R.string.call_details));
		ac_thjl_lin = (LinearLayout) findViewById(R.id.ac_thjl_lin);

	}

	
	// 设置背景变化

	private void setViewBG(View v) {

		// The clicked tab must sit in a LinearLayout whose children are all LinearLayouts with
		// tags, each holding its indicator bar at child index 1.
		LinearLayout parentLin = (LinearLayout) v.getParent();
		
		int count = parentLin.getChildCount();

		for (int i = 0; i < count; i++) {
			LinearLayout ccLin = (LinearLayout) parentLin.getChildAt(i);
			View vv = ccLin.getChildAt(1);
			// The matching tab's bar becomes red and 15 pixels tall; all others become gray and 10
			// pixels tall.
			if (v.getTag().equals(ccLin.getTag())) {
				vv.setBackgroundColor(Color.RED);
				vv.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				15, 1.0f));
			} else {
				vv.setBackgroundColor(Color.GRAY);
				vv.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				10, 1.0f));
			}
		}
	}
	public void selectFragment(View v) {
		setViewBG(v);
		String tag = (String) v.getTag();
		System.out.println("当前点击->" + tag);
		Fragment currFrag = fragMap.get(tag);
		// First visit: the fragment is created and cached, then others are hidden and it is added
		// to the container under the same tag.
		if (currFrag == null) {
			currFrag = initFragmentByTag(tag);
			fragMap.put(tag, currFrag);
			hideOtherFragment(tag);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.account_checkbilled_fragment, currFrag, tag);
			transaction.commit();
		} else {
			// Already cached: a hidden fragment is shown in its own transaction, and a visible one
			// only needs the others hidden.
			if (currFrag.isHidden()) {
				System.out.println(tag + "是隐藏的");
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.show(currFrag);
				transaction.commit();

				hideOtherFragment(tag);
			} else {
				System.out.println(tag + "没有隐藏");
				hideOtherFragment(tag);
			}
		}
	}

	/**
	 * Only "thjl", "jljl" and "xfjl" map to fragments; any other tag returns null.
	 */
	private Fragment initFragmentByTag(String tag) {
		Fragment fragment = null;
		if ("thjl".equals(tag)) {
			//通话记录
			fragment = new Account_Checkbilled_thjl();
		} else if("jljl".equals(tag)){
			//基本记录
			fragment = new Account_Checkbilled_jljl();
		}else if("xfjl".equals(tag)){
			//消费记录
			fragment = new Account_Checkbilled_xfjl();
		}
		System.out.println("初始化->" + tag);
		return fragment;
	}
	private void hideOtherFragment(String tag) {
		// A single transaction hides every visible cached fragment except the one for tag, and it
		// is committed even when nothing was hidden.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Iterator<String> keys = fragMap.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			if (!key.equals(tag)) {
				Fragment value = fragMap.get(key);
				if (value != null && !value.isHidden()) {
					System.out.println("隐藏->" + key);
				
					transaction.hide(value);
				}
			}
		}
		transaction.commit();
	}
	
	
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Registers each attached fragment under its tag, covering both fragments added here and
		// fragments restored after recreation.
		fragMap.put(fragment.getTag(), fragment);
	}

	
	@Override
	public void finish() {
		super.finish();
	}

}
