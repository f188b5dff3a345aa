/*
 * Handles clicks on rows of an account form, and two of them open a modal CustomDialog whose
 * result is written into the given TextView. A click on the sex row lists two choices and writes
 * the chosen name. A click on the birthday row builds year, month and day wheels set to the
 * current selectDate, and their change listeners keep yearDate, monthDate and dayDate in step
 * until the confirm button joins them into yyyy-MM-dd. ShowDialog stores the dialog in
 * customDialog, which the item, cancel and confirm handlers later dismiss, so they depend on
 * ShowDialog having run first.
 */
package com.dorratia.activity.account.listener;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.activity.account.calendarutil.NumericWheelAdapter;
import com.dorratia.activity.account.calendarutil.OnWheelChangedListener;
import com.dorratia.activity.account.calendarutil.OnWheelScrollListener;
import com.dorratia.activity.account.calendarutil.WheelView;
import com.dorratia.base.CustomDialog;
import com.dorratia.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AccoutCardLinOnclick implements View.OnClickListener {

	private TextView textView;
	private String name;
	private Context context;
	private ArrayList<Map<String, String>> list;
	/**
	 * Holds the last confirmed date or a placeholder, and is updated on confirm so that reopening
	 * the birthday dialog starts at the chosen date.
	 */
	private String selectDate;
	private String[] time;
	private String yearDate;
	private String monthDate;
	private String dayDate;
	private boolean timeScrolled = false;
	private boolean timeChanged = false;
	private String nowYear;
	private CustomDialog customDialog;
	
	public AccoutCardLinOnclick(TextView textView, String name,Context context,String selectDate) {
		this.textView = textView;
		this.name = name;
		this.context = context;
		this.selectDate = selectDate;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.acd_sex_lin) {
			ListView listView = new ListView(context);
			LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			listView.setLayoutParams(linLayoutParam);
			list = new ArrayList<Map<String, String>>();
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", "男");map.put("no", "0");
			list.add(map);
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("name", "女");map1.put("no", "1");
			list.add(map1);
			SimpleAdapter simpleAdapter = new SimpleAdapter(context, list,
					R.layout.baselistitem, new String[] { "name", "no" },
					new int[] { R.id.baselist_name, R.id.baselist_no });
			listView.setAdapter(simpleAdapter);
			listView.setOnItemClickListener(new listitemOnclick());
			ShowDialog(listView, null, null, null, null);
		} else if (id == R.id.acd_birthday_lin) {
			View calendar=LayoutInflater.from(context).inflate(R.layout.calendar, null);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String nowDate = simpleDateFormat.format(new Date());
			nowYear = nowDate.split("-")[0];
			System.out.println("selectDate1---"+selectDate);
			// A null, empty or placeholder value falls back to today's date.
			if (selectDate==null||selectDate.equals("")||selectDate.equals("请选择您的生日")) {
				selectDate=nowDate;
			}
			System.out.println("selectDate2---"+selectDate);
			// selectDate must have three dash-separated numeric parts. For example, "1990-05-17"
			// gives time = {"1990","05","17"}, and fewer parts make the indexing below throw.
			time = selectDate.split("-");
			yearDate = time[0];
			monthDate = time[1];
			dayDate = time[2];

			WheelView year = (WheelView) calendar.findViewById(R.id.hour);
			// The year wheel spans 1957 through the current year, so index 0 is 1957.
			year.setAdapter(new NumericWheelAdapter(1957, Integer
					.parseInt(nowYear)));
			year.setCyclic(true);
			select(year, 1957, Integer.parseInt(nowYear), 0);

			WheelView month = (WheelView) calendar.findViewById(R.id.mins);
			month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
			month.setCyclic(true);
			select(month, 1, 12, 1);
			
			WheelView day = (WheelView) calendar.findViewById(R.id.day);
			day.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
			day.setCyclic(true);
			select(day, 1, 31, 2);

			// These listeners turn wheel indexes back into the date strings that OnSure reads.
			addChangingmonthListener(month, "月");
			addChangingYearListener(year, "年");
			addChangingDayListener(day, "日");
			OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel,	int oldValue, int newValue) {
					if (!timeScrolled) {
						timeChanged = true;
						timeChanged = false;
					}
				}
			};

			year.addChangingListener(wheelListener);
			month.addChangingListener(wheelListener);
			day.addChangingListener(wheelListener);


			OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
				public void onScrollingStarted(WheelView wheel) {
					// timeScrolled stays true between each wheel's scroll start and finish
					// callbacks.
					timeScrolled = true;
				}
				public void onScrollingFinished(WheelView wheel) {
					timeScrolled = false;
					timeChanged = true;
					timeChanged = false;
				}
			};
			year.addScrollingListener(scrollListener);
			month.addScrollingListener(scrollListener);
			day.addScrollingListener(scrollListener);
			
			ShowDialog(calendar, new OnCancle(), new OnSure(), "取消", "确定");
		} else {
			// Any id other than the sex and birthday rows only shows a toast.
			ToastUtil.showShortToast(context, "编程中...");
		}

	}
	/**
	 * Finds the index where start + i equals time[type] and makes it current. For example, year
	 * 1990 with start 1957 gives index 33. A value outside start..end leaves the wheel where it
	 * was.
	 */
	private void select(WheelView date,int start,int end,int type){
		int ss = Integer.parseInt(time[type]);
		for (int i = 0; i < end-start+1 ; i++) {
			if (ss == (start+i)) {
				date.setCurrentItem(i);
				break;
			}
		}
	}

	private void addChangingmonthListener(final WheelView wheel, final String label) {
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				wheel.setLabel(newValue != 1 ? label : label);
				for (int i = 0; i < 12; i++) {
					if (newValue != i) {
						continue;
					}
					// The index is zero-based, so index 2 becomes "03". A single digit gets a
					// leading zero to keep the yyyy-MM-dd form.
					if (i + 1 < 10) {
						monthDate = "0" + (i + 1);
					} else {
						monthDate = "" + (i + 1);
					}
					break;
				}

			}
		});
	}
	private void addChangingDayListener(final WheelView wheel, final String label) {
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				wheel.setLabel(newValue != 1 ? label : label);
				for (int i = 0; i < 31; i++) {
					if (newValue != i) {
						continue;
					}
					if (i + 1 < 10) {
						dayDate = "0" + (i + 1);
					} else {
						dayDate = "" + (i + 1);
					}
					break;
				}

			}
		});
	}
	
	private void addChangingYearListener(WheelView wheel,	final String label) {
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Index i maps to year 1957 + i, matching the adapter range set in onClick.
				for (int i = 0; i < Integer.parseInt(nowYear) - 1957 + 1; i++) {
					if (newValue == i) {
						yearDate = (1957 + i) + "";
						break;
					}
				}

			}
		});
	}
	
	class listitemOnclick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (customDialog!=null&&customDialog.isShowing()) {
				customDialog.dismiss();
			}
			// Writes the row's name value to the TextView, not its "no" code.
			textView.setText(list.get(position).get("name"));
		}
	}
	
	class  OnCancle implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			customDialog.dismiss();
		}
	}
	class  OnSure implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Calendar month = Calendar.getInstance();
			// Calendar months are zero-based, hence the minus one. The day is set to 1 so that the
			// month itself cannot roll over.
			month.set(Integer.parseInt(yearDate), Integer.parseInt(monthDate) - 1, 1);
			// The day wheel always offers 31 days, so an impossible day is clamped to the month's
			// last day, for example 2023-02-31 becomes 2023-02-28.
			if (Integer.parseInt(dayDate) > month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
				dayDate = "" + month.getActualMaximum(Calendar.DAY_OF_MONTH);
			}
			textView.setText(yearDate + "-" + monthDate + "-"+ dayDate);
			customDialog.dismiss();
			selectDate = yearDate + "-" + monthDate + "-"+ dayDate;
		}
	}
	
	private void ShowDialog(View v, View.OnClickListener leftON,
			View.OnClickListener rightON, String leftBtnName, String rightBtnName) {

		// 自定义Diallog
		customDialog = new CustomDialog(
				context,R.style.customDialog, name, v, leftON, rightON, leftBtnName,
				rightBtnName);
		// Outside touches and cancel are disabled, and the key listener consumes Back by returning
		// true, so only the buttons or a list choice close the dialog.
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.setCancelable(false);
		customDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		customDialog.show();

	}
}
