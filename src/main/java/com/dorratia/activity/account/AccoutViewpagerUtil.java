/*
 * Creates the AccoutFast controller for the given page and starts its data load at once; the
 * activity reads accoutFast to message its handler.
 */
package com.dorratia.activity.account;

import android.content.Context;
import android.view.View;

public class AccoutViewpagerUtil {

	private View fast;
	private Context context;
	public AccoutFast accoutFast;

	public AccoutViewpagerUtil(View fast, Context context) {
		this.fast = fast;
		this.context = context;

		 accoutFast = new AccoutFast(fast, context);
		
		initData();
	}

	private void initData() {
		accoutFast.initData();
	}
}
