/*
 * Click listener that finishes the Activity given to its constructor, so any view it is attached
 * to acts as a back button.
 */
package com.dorratia.activity.common.listener;

import android.app.Activity;
import android.view.View;

/**
 * 
* @ClassName: BackListener 
* @Description: 点击事件，关闭Activity
*
 * <p>要操作的地方</p>
 * 1:传入Activity
 *
 */
public class BackListener implements View.OnClickListener{
	
	private Activity act;
	
	public BackListener(Activity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.finish();
		
	}

}
