/*
 * Lists the individual calls of one grouped call-log entry, showing type icon, number, place,
 * duration, and the call's day and time in separate columns. It keeps the list it is constructed
 * with by reference, so CallLog_Details can remove items from that same list and call
 * notifyDataSetChanged. Each row's time comes from nianyueri as a day,time pair that getView
 * splits on the comma, and durations come from convertTime.
 */
package com.dorratia.activity.dialing;

import android.content.Context;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.bean.CallLogBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CallLog_DetailsAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	List<CallLogBean> list;

    public CallLog_DetailsAdapter(List<CallLogBean> list,Context context) {
    	
        super();
        
        this.list = list;
        inflater = LayoutInflater.from(context);
    }
    
    /**
     * Clears the held list before copying, which also empties the caller's original list, since
     * the two are shared. Passing the held list itself would leave it empty.
     */
    public void setData(List<CallLogBean> l) {
    	list.clear();
    	list.addAll(l);
    	notifyDataSetChanged();
    }

    @Override
    public int getCount() {
    	
    	return list.size();
    	
    }

    @Override
    public Object getItem(int position) {
    	
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder = null;
    	
    	// Views are inflated only when none is recycled, with the child lookups cached in the tag.
    	if (convertView == null) {
    		
    		convertView = inflater.inflate(R.layout.dialing_calllog_details_list_item, null);
    		holder = new ViewHolder();
    		holder.callLog_Details_call_type = (ImageView)convertView.findViewById(R.id.callLog_Details_call_type);
    		holder.callLog_Details_number = (TextView)convertView.findViewById(R.id.callLog_Details_number);
    		holder.callLog_Details_place = (TextView)convertView.findViewById(R.id.callLog_Details_place);
    		holder.callLog_Details_time = (TextView)convertView.findViewById(R.id.callLog_Details_time);
    		holder.callLog_Details_yueri = (TextView)convertView.findViewById(R.id.callLog_Details_yueri);
    		holder.callLog_Details_shifen = (TextView)convertView.findViewById(R.id.callLog_Details_shifen);
    		
    		
    		convertView.setTag(holder);
    		
    	}else{
    		holder = (ViewHolder)convertView.getTag();
    	}

    	// Positions come from getCount, so within normal binding this guard always holds; an empty
    	// list yields no rows at all.
    	if (list != null && list.size() > 0) {

    		CallLogBean clb = list.get(position);
    		// Other call types show no icon.
    		switch (clb.getType()) {
    		case CallLog.Calls.INCOMING_TYPE:
    			holder.callLog_Details_call_type.setBackgroundResource(R.drawable.dialing_ic_calllog_incomming_normal);
    			break;

    		case CallLog.Calls.OUTGOING_TYPE:
    			holder.callLog_Details_call_type.setBackgroundResource(R.drawable.dialing_ic_calllog_outgoing_nomal);
    			break;

    		case CallLog.Calls.MISSED_TYPE:
    			holder.callLog_Details_call_type.setBackgroundResource(R.drawable.dialing_ic_calllog_missed_normal);
    			break;
    		default:
    			holder.callLog_Details_call_type.setBackgroundResource(0);
    			break;
    		}
    		
    		// Number, place, duration and date are set on every bind, so a recycled row shows
    		// nothing from its previous entry.
    		holder.callLog_Details_number.setText(clb.getNumber());		
    		holder.callLog_Details_place.setText(clb.getPlace());
    		holder.callLog_Details_time.setText(convertTime(clb.getDuration()));
    		try {
				// nianyueri runs twice, once per column. Index 0 is the day label and index 1 is
				// HH:mm, so 昨天,14:05 gives 昨天 and 14:05.
				holder.callLog_Details_yueri.setText(nianyueri(clb.getDate()).split(",")[0]);
				holder.callLog_Details_shifen.setText(nianyueri(clb.getDate()).split(",")[1]);
			} catch (ParseException e) {
				e.printStackTrace();
			}
    		
    		
    		
    	}
    	
    	return convertView;
    }
   
    
    	
    	
    class ViewHolder {
    	
    	ImageView callLog_Details_call_type;
    	TextView callLog_Details_yueri;
    	TextView callLog_Details_number;
    	TextView callLog_Details_place;
    	TextView callLog_Details_time;
    	TextView callLog_Details_shifen;
    	
    }
    
    
    // 返回"日期,时分"，由getView按逗号拆分
    private String nianyueri(String dateStr) throws ParseException {
		// Parses the stored yyyy-MM-dd HH:mm:ss string, keeps its HH:mm, then compares it with
		// local midnight. The day label is 今天 after midnight today, 昨天 after midnight yesterday,
		// and otherwise the month and day. after() is strict, so exactly 00:00:00 today counts as
		// yesterday.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = sdf.parse(dateStr);
		SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
		String hhmm = sdf1.format(date);
		
		Calendar dateCalendar = Calendar.getInstance();
		dateCalendar.setTime(date);
		
		Date now = new Date();
		Calendar targetCalendar = Calendar.getInstance();
		targetCalendar.setTime(now);//设置为当前系统时间
		targetCalendar.set(Calendar.HOUR_OF_DAY, 0);//时
		targetCalendar.set(Calendar.MINUTE, 0);     //分
		targetCalendar.set(Calendar.SECOND, 0);
		targetCalendar.set(Calendar.MILLISECOND, 0);

		
		if(dateCalendar.after(targetCalendar)){//判断是否是同一天
			return "今天,"+hhmm;
		}
		else{
			targetCalendar.add(Calendar.DATE, -1);
			if(dateCalendar.after(targetCalendar))//判断是否是昨天
				return "昨天,"+hhmm;
			else{
				// Month and day contain no comma, so the split in getView always yields exactly
				// two parts.
				sdf1 = new SimpleDateFormat("M月d日");
				return sdf1.format(date)+","+hhmm;
			}
		}
	}
    
    /**
     * Up to 60 seconds shows seconds only, so 60 gives 60秒. Up to an hour gives minutes and
     * seconds: 61 gives 1分1秒 and 3600 gives 60分0秒. Beyond an hour, 3725 gives 1小时2分5秒. Negative
     * input takes the first branch and prints as it is.
     */
    private String convertTime(int seconds) {
		if (seconds <= 60) {
			return seconds + "秒";
		} else if (seconds > 60 && seconds <= 3600) {
			return seconds / 60 + "分" + (seconds % 60) + "秒";
		} else if (seconds > 3600) {
			return seconds / 3600 + "小时" + ((seconds % 3600) / 60) + "分"+ (seconds % 60) + "秒";
		}
		return null;
	}
}
