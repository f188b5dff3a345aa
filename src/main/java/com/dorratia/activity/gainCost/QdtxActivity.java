/*
 * Lets the user set a daily reminder time and toggle an alarm flag, both kept in shared
 * preferences under "dorratia_qd_time" (stored as 24-hour "HH:mm") and "is_alarm". initData splits
 * the stored time into a 12-hour hour, a minute and an AM/PM flag in newTime, and select positions
 * the three wheels to match. Wheel listeners keep rHour, rMin and rDay in step with the wheels.
 * The back button compares these against newTime and sets save_info flags, and onPause writes the
 * preferences according to those flags.
 */
package com.dorratia.activity.gainCost;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.activity.account.calendarutil.ArrayWheelAdapter;
import com.dorratia.activity.account.calendarutil.NumericWheelAdapter;
import com.dorratia.activity.account.calendarutil.OnWheelChangedListener;
import com.dorratia.activity.account.calendarutil.OnWheelScrollListener;
import com.dorratia.activity.account.calendarutil.WheelView;
import com.dorratia.base.RootBaseActivity;
import com.dorratia.utils.SharedPrenfenceUtil;

import java.lang.ref.WeakReference;

public class QdtxActivity extends RootBaseActivity {
	private WheelView hours;
	private WheelView months;
	private WheelView day;
	// 时 分 上午/下午

	private TextView hours_text;// 时
	private TextView mins_text;// 分
	private TextView days_text;// 上午/下午

	private ImageView common_set;
	private ImageView common_goBack;
	private TextView common_text;

	private WeakReference<Context> mContext;
	private CheckBox qdtx_check;

	private String[] time = null;
	// 存储 当前选择的 小时 分钟 上午/下午
	private int rDay;
	private String rHour;
	private String rMin;
	// 初始时间：小时 分钟 上午/下午(1/2)
	private String[] newTime = new String[3];

	private String[] items;// 判断 AM,PM
	private boolean timeChanged = false;
	private boolean timeScrolled = false;
	SharedPrenfenceUtil sp;
	
	// 保存后刷新界面
	private int[] save_info = new int[] { 0, 0 };// 保存了，刷新界面 时间重置了，刷新后台

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qdtx);
		mContext = new WeakReference<Context>(this);
		sp = new SharedPrenfenceUtil(QdtxActivity.this);
		initUI();
		initData();
		setListener();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sends the hardware back key through the same click handler as the on-screen back button,
		// so save_info is set before the default back handling runs.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			
			common_goBack.performClick();
		}
		
		return super.onKeyDown(keyCode, event);
	}

	private void setListener() {
		common_goBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String changed="";
				// The comparison must run before the PM conversion below, because newTime[0] holds
				// the 12-hour value. For example, a stored "15:45" loads as "3", PM. Converting
				// first would turn rHour into "15", and PM times would always look changed.
				changed+=Integer.parseInt(newTime[0])==Integer.parseInt(rHour)?"0":"1";
				changed+=Integer.parseInt(newTime[1])==Integer.parseInt(rMin)?"0":"1";
				changed+=Integer.parseInt(newTime[2])==rDay?"0":"1";
				System.out.println("changed:"+changed);
				// Converts back to 24-hour before saving: PM with hour "03" becomes "15", and "12"
				// stays "12".
				if(rDay==2){//表示 是 PM
					rHour=(Integer.parseInt(rHour) % 12 + 12)+"";
				}
				save_info[0]=1;
				if(changed.contains("1")){
					save_info[1]=1;
					System.out.println("时间重设");
				}

				finish();

			}
		});

		addChangingminsListener(months, "点");
		addChangingHoursListener(hours, "分");
		addChangingDayListener(day, "");

		
		// 时钟转动监控
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {

			// Because timeScrolled stays true between onScrollingStarted and onScrollingFinished,
			// this block is skipped while a wheel is being dragged.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!timeScrolled) {// 滚轮没在转动
									// 未处于转动过程中

					timeChanged = true;// 时间改变了
					timeChanged = false;// 获取时间之后，初始化 Changed
				}
			}
		};
		// 为3个时间滚轮 添加时间改变监听 动态显示时间
		hours.addChangingListener(wheelListener);
		months.addChangingListener(wheelListener);
		day.addChangingListener(wheelListener);

		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				timeScrolled = true;// Scolled滚轮开始转动
			}

			public void onScrollingFinished(WheelView wheel) {
				timeScrolled = false;// Scolled滚轮停止转动
				timeChanged = true;// 滚轮转动就算动了时间
				timeChanged = false;
			}
		};
		// 为3个时间滚轮添加 滚轮滑动监听 动态显示时间
		hours.addScrollingListener(scrollListener);
		months.addScrollingListener(scrollListener);
		day.addScrollingListener(scrollListener);
	}

	/**
	 * 加载数据 时间格式 HH:mm
	 */
	private void initData() {
		// The second argument, "", is the value used when the key is absent. Empty or missing
		// values fall back to 08:30.
		String date = sp.getStringValue("dorratia_qd_time","");

		boolean isAr=sp.getBleanValue("is_alarm", false);
		System.out.println("baseDate:"+date+",is:"+isAr);
		qdtx_check.setChecked(isAr);
		if(date==null||date.equals("")||date.equals("dorratia_qd_time")){//设置 默认时间 8点30
			date="08:30";
		}
		time = date.split(":");
		newTime[1]=time[1];//设置分钟
		// For example, "15:45" gives newTime = {"3", "45", "2"}, and "08:30" gives {"08", "30",
		// "1"}. Hours below 12 keep their original text, leading zero included.
		if (Integer.parseInt(time[0])<12) {
			newTime[0]=time[0];
			newTime[2]="1";
		
		}else {
			newTime[0]=(Integer.parseInt(time[0])-12)+"";
			newTime[2]="2";
		}
		
		// Hours
		hours.setAdapter(new NumericWheelAdapter(0, 12, "%02d"));
		hours.setCyclic(true);
		select(hours, 0, 12, 0);

		// Mins
		months.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		months.setCyclic(true);
		select(months, 0, 59, 1);

		// AM / PM
		items = new String[] { "AM", "PM" };
		day.setAdapter(new ArrayWheelAdapter<String>(items));
		// AM/PM values are 1 and 2, so start 1 maps the value to index value-1. For example, PM
		// (2) selects index 1, which is "PM".
		select(day, 1, 2, 2);
	}

	/**
	 * 加载界面
	 */
	private void initUI() {
		common_goBack = (ImageView) findViewById(R.id.common_goBack);
		common_text = (TextView) findViewById(R.id.common_text);
		common_text.setText("寻宝提醒");
		common_set = (ImageView) findViewById(R.id.common_set);
		common_set.setVisibility(View.GONE);
		

		hours = (WheelView) findViewById(R.id.hour);
		months = (WheelView) findViewById(R.id.mins);
		day = (WheelView) findViewById(R.id.day);
		hours_text = (TextView) findViewById(R.id.hours_text);
		mins_text = (TextView) findViewById(R.id.mins_text);
		days_text = (TextView) findViewById(R.id.days_text);
		qdtx_check=(CheckBox)findViewById(R.id.qdtx_check);
	}

	/**
	 * 将滚轮选中到 newTime[type] 对应的位置，并记录当前值
	 */
	private void select(WheelView date, int start, int end, int type) {
		// Searches the range start..end for the stored value and selects its offset from start. It
		// also seeds rHour, rMin or rDay, since the change listeners only fire on later moves. If
		// the value is out of range, nothing is selected or recorded.
		int ss = Integer.parseInt(newTime[type]);
		for (int i = 0; i < end - start + 1; i++) {
			if (ss == start + i) {
				date.setCurrentItem(i);
				if (type == 0) {
					rHour = ss + "";// 默认当前小时
					if (ss < 10) {
						rHour = "0" + ss;
					}
				} else if (type == 1) {
					rMin = ss + "";
					if (ss < 10) {
						rMin = "0" + ss;
					}
				} else {
					rDay = ss;
				}

				break;
			}
		}
	}

	/**
	 * 添加 hours时间改变监听
	 * 
	 * @param wheel
	 *            目标 WheelView
	 * @param label
	 *            形容词
	 * 
	 */
	private void addChangingHoursListener(final WheelView wheel, String label) {
		wheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				hours_text.setText(newValue + "");
				// The index equals the hour shown, so index 7 becomes "07".
				rHour = newValue + "";
				if (newValue < 10) {
					rHour = "0" + newValue;
				}
				System.out.println("rHour:" + rHour);

			}
		});

	}

	/**
	 * 添加 mins 时间改变监听
	 * 
	 * @param wheel
	 *            目标 WheelView
	 * @param label
	 *            形容词
	 */
	private void addChangingminsListener(final WheelView wheel, String label) {
		wheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Index 30 is minute "30".
				mins_text.setText(newValue + "");
				rMin = newValue + "";
				if (newValue < 10) {
					rMin = "0" + newValue;
				}
				System.out.println("rMin:" + rMin);

			}
		});

	}

	/**
	 * 添加 AM/PM 改变监听
	 * 
	 * @param wheel
	 *            目标 WheelView
	 * @param label
	 *            形容词
	 */
	private void addChangingDayListener(final WheelView wheel, String label) {
		wheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				days_text.setText(" " + items[newValue]);
				// Index 0 is "AM", which maps to rDay 1, and index 1 is "PM", which maps to rDay
				// 2.
				rDay = newValue + 1;
				System.out.println("rDay:" + rDay);
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// save_info is only set by the back handler, so pausing for any other reason leaves the
		// preferences untouched.
		if (save_info[0] == 1) {
			sp.putBooleanValue("is_alarm", qdtx_check.isChecked());
			sp.commit();
		}
		/**
		 * 时间重新设置 保存新时间
		 */
		if (save_info[1] == 1) {

			// rHour has already been converted to 24-hour form by the back handler. For example, 3
			// PM with 45 minutes is saved as "15:45".
			sp.putStringValue("dorratia_qd_time", rHour + ":" + rMin);
			sp.putStringValue("is_alarmed", "is_alarmed");
			sp.putStringValue("date_alarm", "date_alarm");
			sp.commit();
		}

	}


	@Override
	public void finish() {
		super.finish();
	}

}
