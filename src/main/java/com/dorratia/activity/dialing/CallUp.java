/*
 * A full-screen activity that hosts one CallUp_Main fragment in content_frame and hands it the
 * telNum and telName extras of the launching Intent. The remaining overrides only defer to the
 * superclass, and onResume also prints a log line.
 */
package com.dorratia.activity.dialing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.dorratia.R;
import com.dorratia.base.RootBaseFragmentActivity;

public class CallUp extends RootBaseFragmentActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame_full);
		// 获得Fragment事务
		Intent intent = getIntent();
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Uses replace rather than add, so the frame holds only this fragment. Missing extras
		// reach the fragment as null.
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// 用Fragment替换content_frame中的页面
		fragmentTransaction.replace(R.id.content_frame, new CallUp_Main(
				intent.getStringExtra("telNum"), intent
						.getStringExtra("telName")));
		// 提交事务
		fragmentTransaction.commit();
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("SysMain界面显示了");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
