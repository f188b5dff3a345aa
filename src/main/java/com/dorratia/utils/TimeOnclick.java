/*
 * Click listener that opens a CalendarDialog, passing it the flag and Handler given at
 * construction and the TextView's current text.
 */
package com.dorratia.utils;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.dorratia.R;

public class TimeOnclick implements View.OnClickListener {
	private Context context;
	private TextView text;
	int flag;
	private Handler mHandler;
	public TimeOnclick(int flag,TextView text,Context context,Handler mHandler) {
		this.flag = flag;
		this.text = text;
		this.context = context;
		this.mHandler = mHandler;
	}
	@Override
	public void onClick(View v) {
		// The text is read at click time, so changes made to the TextView after construction are
		// used.
		CalendarDialog calendarDialog = new CalendarDialog(context, R.style.Menudialog, flag,
				text.getText().toString(),mHandler);
		calendarDialog.show();
	}

}
