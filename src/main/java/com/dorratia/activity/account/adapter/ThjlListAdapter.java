/*
 * Shows ThjlBean records five per page, each row filling five text fields: called number, start
 * time, duration, cost and the lsave value. assignment sets the full list in mIList and makes it
 * the displayed list. The Filter from getFilter parses a page number, copies that five-item slice
 * of mIList into a new list and publishes it as the displayed list, leaving mIList whole. setIsoem
 * controls whether the cost field is visible.
 */
package com.dorratia.activity.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.bean.ThjlBean;
import com.dorratia.utils.SharedPrenfenceUtil;

import java.util.ArrayList;
import java.util.List;

public class ThjlListAdapter extends BaseAdapter{
	private List<ThjlBean> mIList;
	private LayoutInflater layoutInflater;//获取视图管理器从而获取 Layout里的视图
	private List<ThjlBean> list;
	private String isoem="";
	public ThjlListAdapter(Context context){	
		this.layoutInflater = LayoutInflater.from(context);	
		new SharedPrenfenceUtil(context);
	}
	public void setIsoem(String isoemm){
		isoem=isoemm;
	}
	public void assignment(List<ThjlBean> allList){
		this.mIList=allList;
		this.list=mIList;
	}

	private int itemHeight=70;
	public void setItemHeight(int width)
	{
		this.itemHeight=width;
	}
	
	/**
	 * list is null until assignment runs, so assignment must be called first.
	 */
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder =null;
		if (convertView==null) {
			holder=new Holder();
			convertView=layoutInflater.inflate(R.layout.thjl_list_item, null);
			holder.acdl_called_num=(TextView)convertView.findViewById(R.id.acdl_called_num);
			holder.acdl_start_time=(TextView)convertView.findViewById(R.id.acdl_start_time);
			holder.acdl_duration=(TextView)convertView.findViewById(R.id.acdl_duration);
			holder.acdl_cost=(TextView)convertView.findViewById(R.id.acdl_cost);
			holder.acdl_lsave=(TextView)convertView.findViewById(R.id.acdl_lsave);
			convertView.setTag(holder);
		} else {
			holder=(Holder) convertView.getTag();
		}
		
		ThjlBean iId = list.get(position);
		holder.acdl_called_num.setText(iId.getCalled_num());
		holder.acdl_start_time.setText(iId.getStart_time());
		holder.acdl_duration.setText(iId.getDuration());		
		holder.acdl_cost.setText(iId.getCost());	
		holder.acdl_lsave.setText(iId.getLsave());	
		
		// "0" shows the cost field and "1" hides it. Any other value, including the default empty
		// string, leaves the visibility unchanged, which for a recycled row is whatever an earlier
		// bind set.
		if (isoem.equals("0")) {
			holder.acdl_cost.setVisibility(View.VISIBLE);
		} else if (isoem.equals("1")) {
			holder.acdl_cost.setVisibility(View.GONE);
		}
		return convertView;
	}

	class Holder{
		TextView acdl_called_num;
		TextView acdl_start_time;
		TextView acdl_duration;
		TextView acdl_cost;
		TextView acdl_lsave;
	}
	@SuppressWarnings("unchecked")
	public Filter getFilter() {
		Filter filter = new Filter() {	
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Swaps in the page slice, while mIList stays untouched for the next page request.
				list = (ArrayList<ThjlBean>) results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

			@Override
			protected FilterResults performFiltering(CharSequence s) {
				FilterResults results = null;
				
				// Pages start at 1 and the constraint must parse as an int. For page 3 of a
				// 12-item list, startNum is 10 and endNum is min(15, 12) = 12, so two rows are
				// shown.
				int pager=Integer.parseInt(s.toString());
				int startNum=(pager-1)*5;//开始的pager(从0幵始)
				int endNum=((pager-1)*5+5)>mIList.size()?mIList.size():((pager-1)*5+5);
				
				results = new FilterResults();
				ThjlBean obj;
				List<ThjlBean> thjlList = new ArrayList<ThjlBean>();

				if (mIList != null && mIList.size() != 0) {
					  for(int i=startNum;i<endNum;i++){

						  obj = mIList.get(i);
						  thjlList.add(obj);
					  }
				}

				results.values = thjlList;
				results.count = thjlList.size();

				return results;		
			}						
		};
		return filter;
	}
}
