/*
 * Binds each entry of the application-wide call-log list held by MyApplication to a row that shows
 * a type icon, name, number, place, relative time and a repeat count. getView reuses recycled rows
 * through a ViewHolder stored in the view tag. It then resolves the display name against the
 * shared contact list and formats the date with getTime. Each row's call button opens
 * CallLog_Details with the row's bean and isCallLog set to true, which is the branch that activity
 * reads in onCreate. The list is read afresh on every call, so callers change it in MyApplication
 * and then refresh the adapter.
 */
package com.dorratia.activity.dialing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.CallLog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.base.MyApplication;
import com.dorratia.bean.CallLogBean;
import com.dorratia.bean.ContactBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CallLogAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private MyApplication myapp;
	private Context ctx;
	
	public CallLogAdapter(Context context) {
		// The context must be an Activity whose Application is MyApplication, or these casts throw
		// ClassCastException. The context is also kept for starting the details screen.
		myapp = (MyApplication) ((Activity)context).getApplication();
		ctx = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		int count = 0;
		
		// A null list counts as zero rows and is logged, so the ListView simply shows nothing.
		if (myapp.getCallLoglist() != null) {
			count = myapp.getCallLoglist().size();
		}else {
			Log.e("CallLogAdapter", "列表中没有数据");
		}
		
		return count;
	}

	@Override
	public Object getItem(int position) {
		return myapp.getCallLoglist().get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		// Rows are inflated only when no recycled view is offered. The holder caches the child
		// lookups in the tag, so later binds skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dialing_home_dial_calllog_list_item, null);
			
			holder = new ViewHolder();
			holder.call_type = (ImageView) convertView.findViewById(R.id.call_type);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.call_btn = (TextView) convertView.findViewById(R.id.call_btn);
			holder.callCount = (TextView)convertView.findViewById(R.id.dialing_callCount);
			holder.place=(TextView)convertView.findViewById(R.id.place);
						
			convertView.setTag(holder);
			
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		
		// Every branch below sets the icon and all three colours, because a recycled row still
		// carries the values of whichever entry it showed before.
		CallLogBean clb =myapp.getCallLoglist().get(position);
		// Other call types show no icon, in black.
		switch (clb.getType()) {
		case CallLog.Calls.INCOMING_TYPE:
			holder.call_type.setBackgroundResource(R.drawable.dialing_ic_calllog_incomming_normal);
			holder.name.setTextColor(Color.BLACK);
			holder.callCount.setTextColor(Color.BLACK);
			holder.number.setTextColor(Color.BLACK);
			
			break;
		
		case CallLog.Calls.OUTGOING_TYPE:
			holder.call_type.setBackgroundResource(R.drawable.dialing_ic_calllog_outgoing_nomal);
			holder.name.setTextColor(Color.BLACK);
			holder.callCount.setTextColor(Color.BLACK);
			holder.number.setTextColor(Color.BLACK);
			
			break;
		
		case CallLog.Calls.MISSED_TYPE:
			holder.call_type.setBackgroundResource(R.drawable.dialing_ic_calllog_missed_normal);
			holder.name.setTextColor(Color.RED);
			holder.callCount.setTextColor(Color.RED);
			holder.number.setTextColor(Color.RED);
			break;

		default:
			holder.call_type.setBackgroundResource(0);
			holder.name.setTextColor(Color.BLACK);
			holder.callCount.setTextColor(Color.BLACK);
			holder.number.setTextColor(Color.BLACK);
			break;
		}
		
		// The fallback name comes first: the bean's own name, or 未知 when it is null or empty. The
		// contact lookup below may replace it.
		if (clb.getName()!=null&&!clb.getName().equals("")) {
			holder.name.setText(clb.getName());
		}else{
			holder.name.setText("未知");
		}
		
		// The first contact whose number equals the call number exactly, with no space stripping,
		// wins. If none matches, the fallback set above stays.
		if (myapp.getContactBeanList()!= null&&myapp.getContactBeanList().size()>0) {
			for (int j = 0; j < myapp.getContactBeanList().size(); j++) {
				if (myapp.getContactBeanList().get(j).getPhoneNum().equals(clb.getNumber())) {
					holder.name.setText(myapp.getContactBeanList().get(j).getDisplayName());
					break;
				}
			}
		}else{
			// With no contacts loaded, a null name still shows 未知, while an empty name is shown as
			// it is.
			holder.name.setText(clb.getName()==null?"未知":clb.getName());
		}
		
		holder.number.setText(clb.getNumber());
		holder.place.setText(clb.getPlace());
	
		// A date string that does not parse in the yyyy-MM-dd HH:mm:ss form is only printed, and
		// the time view is left unchanged.
		try {
			holder.time.setText(getTime(clb.getDate()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The count appears only for grouped entries: a bean holding 3 calls shows (3), and one
		// holding 1 shows nothing.
		holder.callCount.setText(clb.getCallLog().size()>1?"("+clb.getCallLog().size()+")":"");
		// The listener is reattached on every bind, replacing the one a recycled row carried, so
		// the button always opens this position's bean.
		addViewListener(holder.call_btn, clb,position);
		
		return convertView;
	}
	private static class ViewHolder{
		
		ImageView call_type;
		TextView number;
		TextView time;
		TextView name;
		TextView place;
		TextView callCount;
		TextView call_btn;
		
	}
	
	
	/**
	 * Formats the time against local midnight. A call after 00:00 today shows HH:mm, one after
	 * 00:00 yesterday shows 昨天 HH:mm, and anything older shows month and day without the time.
	 * Input must match yyyy-MM-dd HH:mm:ss, or ParseException propagates to getView.
	 */
	private String getTime(String dateStr) throws ParseException {
		String todySDF = "HH:mm";
		String yesterDaySDF = "昨天 HH:mm";
		String otherSDF = "M月d日";
		String result = "";
		SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = sfd.parse(dateStr);
		Calendar dateCalendar = Calendar.getInstance();
		dateCalendar.setTime(date);
		
		
		Date now = new Date();
		Calendar targetCalendar = Calendar.getInstance();
		targetCalendar.setTime(now);//设置为当前系统时间
		targetCalendar.set(Calendar.HOUR_OF_DAY, 0);//时
		targetCalendar.set(Calendar.MINUTE, 0);     //分
		targetCalendar.set(Calendar.SECOND, 0);
		targetCalendar.set(Calendar.MILLISECOND, 0);
		
		
		// after() is strict, so a call stamped exactly 00:00:00 today falls to the yesterday
		// branch and shows 昨天 00:00.
		if(dateCalendar.after(targetCalendar)){//判断是否是同一天
			sfd = new SimpleDateFormat(todySDF);
			result = sfd.format(date);
		}else{
			// Moving the midnight back one day makes the second test cover the whole previous day;
			// a call at 23:40 the day before shows 昨天 23:40.
			targetCalendar.add(Calendar.DATE, -1);
			if(dateCalendar.after(targetCalendar)) {//判断是否是昨天
				sfd = new SimpleDateFormat(yesterDaySDF);
				result = sfd.format(date);
			}else{
				sfd = new SimpleDateFormat(otherSDF);
				result = sfd.format(date);
			}
		}
		return result;
	}
	
	private void addViewListener(View view, final CallLogBean clb, final int position) {//只能传递final类型
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//通话记录
				
				Intent intent = new Intent();
				// Passing the bean as an extra requires CallLogBean to be Serializable or
				// Parcelable. The receiving activity reads both keys from getExtras().
				intent.putExtra("callLogBean", clb);
				intent.putExtra("isCallLog", true);
				intent.setClass(ctx, CallLog_Details.class);
				ctx.startActivity(intent);
				
			}
		});
		
		
	}

}
