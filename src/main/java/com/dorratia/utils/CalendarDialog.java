/*
 * Shows a modal year, month and day picker made of three wheels, preset from a "yyyy-MM-dd"
 * string, and reports the chosen date back through a Handler. onCreate splits the start date into
 * time, positions each wheel with select, and attaches per-wheel listeners that rewrite yearDate,
 * monthDate and dayDate whenever a wheel index changes. Pressing sure sends a message whose what
 * is the caller's flag and whose obj is those three strings joined by "-", then dismisses; cancel
 * dismisses without sending anything.
 */
package com.dorratia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorratia.R;
import com.dorratia.activity.account.calendarutil.CommonApp;
import com.dorratia.activity.account.calendarutil.NumericWheelAdapter;
import com.dorratia.activity.account.calendarutil.OnWheelChangedListener;
import com.dorratia.activity.account.calendarutil.OnWheelScrollListener;
import com.dorratia.activity.account.calendarutil.WheelView;

public class CalendarDialog extends Dialog {

	LinearLayout layContent = null;

	Button btnToday = null;

	private Handler mHandler;

	private String[] time;

	private int flag;

	private String selectDate;

	private String yearDate;

	private String monthDate;

	private String dayDate;

	private CommonApp commonApp = new CommonApp();

	private BroadcastReceiver send;

	public CalendarDialog(Activity context) {
		super(context);

	}

	/**
	 * flag becomes the reply message's what, so one Handler can tell several pickers apart; colons
	 * are stripped from selectDate before onCreate splits it.
	 */
	public CalendarDialog(Context context, int theme, int flag,
			String selectDate, Handler mHandler) {
		super(context, theme);
		this.flag = flag;
		this.selectDate = selectDate.replace(":", "");
		this.mHandler = mHandler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_dialog);
		// 时间选择器
		time = selectDate.split("-");
		// Needs at least three "-"-separated parts, or indexing throws
		// ArrayIndexOutOfBoundsException. Until a wheel moves, these strings are sent back
		// unchanged, so their padding is whatever the caller passed.
		yearDate = time[0];
		monthDate = time[1];
		dayDate = time[2];

		WheelView years = (WheelView) findViewById(R.id.hour);
		// 2000..2036 gives 37 items, which matches the loop bound 37 and the +2000 offset in
		// addChangingYearListener.
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(2000,
				2036);
		years.setAdapter(numericWheelAdapter1);
		years.setCyclic(true);
		// The last argument indexes time: 0 year, 1 month, 2 day. For parts "2015", "03", "07" the
		// wheels land on items 15, 2 and 6.
		select(years, 2000, 2036, 0);
		WheelView months = (WheelView) findViewById(R.id.mins);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(1,
				12, "%02d");
		months.setAdapter(numericWheelAdapter2);
		months.setCyclic(true);
		select(months, 1, 12, 1);
		WheelView day = (WheelView) findViewById(R.id.day);
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(1, 31,
				"%02d");
		day.setAdapter(numericWheelAdapter);
		day.setCyclic(true);
		select(day, 1, 31, 2);

		Button sure = (Button) findViewById(R.id.sure);
		Button cancle = (Button) findViewById(R.id.cancle);

		sure.setOnClickListener(new OnSure());
		cancle.setOnClickListener(new OnCancle());

		// 月
		addChangingmonthListener(months, "月");
		// 年
		addChangingYearListener(years, "年");
		// 日
		addChangingDayListener(day, "日");

		// 设置时间
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!timeScrolled) {
					timeChanged = true;
					timeChanged = false;
				}
			}
		};

		// 设置时间
		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				timeScrolled = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				timeScrolled = false;
				timeChanged = true;
				timeChanged = false;
			}
		};

		years.addChangingListener(wheelListener);
		months.addChangingListener(wheelListener);
		day.addChangingListener(wheelListener);

		years.addScrollingListener(scrollListener);
		months.addScrollingListener(scrollListener);
		day.addScrollingListener(scrollListener);

	}

	/** 选择时间 */
	private void select(WheelView date, int start, int end, int type) {
		// parseInt throws NumberFormatException on a non-numeric part. The loop scans offsets
		// 0..end-start for the matching value; a value outside start..end matches nothing and the
		// wheel's current item is left as it was.
		int ss = Integer.parseInt(time[type]);
		for (int i = 0; i < end - start + 1; i++) {
			if (ss == start + i) {
				date.setCurrentItem(i);
				break;
			}
		}
	}

	/** 年 */
	private void addChangingYearListener(WheelView wheel, String label) {
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is the wheel index, and index i means year 2000+i, so index 15 gives
				// "2015"; an index outside 0..36 leaves yearDate unchanged.
				for (int i = 0; i < 37; i++) {
					if (newValue == i) {
						yearDate = "" + (i + 2000);
						break;
					}
				}
			}
		});
	}

	/** 月 */
	private void addChangingmonthListener(WheelView wheel, final String label) {
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				wheel.setLabel((newValue != 1) ? label : label);
				for (int i = 0; i < 12; i++) {
					if (newValue == i) {
						// Index i is month i+1, zero-padded to two digits, so index 2 yields "03",
						// matching the "%02d" display format.
						if ((i + 1) < 10) {
							monthDate = "0" + (i + 1);
						} else {
							monthDate = (i + 1) + "";
						}
						break;
					}
				}
			}
		});
	}

	/** 日 */
	private void addChangingDayListener(WheelView wheel, final String label) {
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				wheel.setLabel((newValue != 1) ? label : label);
				for (int i = 0; i < 31; i++) {
					if (newValue == i) {
						if ((i + 1) < 10) {
							// 0 + "" evaluates to "0", so index 6 gives "07"; this is the same
							// padding rule as for months.
							dayDate = 0 + "" + (i + 1);
						} else {
							dayDate = (i + 1) + "";
						}
						break;
					}
				}
			}
		});
	}

	// 确定
	class OnSure implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Uses whatever the listeners last wrote; the message is handled later on the
			// Handler's own thread.
			mHandler.obtainMessage(flag, yearDate + "-" + monthDate + "-" + dayDate)
					.sendToTarget();
			dismiss();
		}
	}

	// 取消
	class OnCancle implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	}

	/**
	 * True between onScrollingStarted and onScrollingFinished; wheelListener reads it to tell
	 * scroll-driven changes from others.
	 */
	private boolean timeScrolled = false;

	private boolean timeChanged = false;

}
