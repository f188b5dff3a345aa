/*
 * Shows JljlBean records in a list five at a time. assignment stores the full list in mIList and
 * also makes it the displayed list. The Filter from getFilter takes a page number as its
 * constraint, copies that page of mIList into a new list and swaps it in as the displayed list, so
 * each page is cut from the full data. getView binds three text fields per row and forces every
 * row to the height set through setItemHeight.
 */
package com.dorratia.activity.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.bean.JljlBean;

import java.util.ArrayList;
import java.util.List;

public class JljlListAdapter extends BaseAdapter {
	/**
	 * Full data set kept for paging, while list holds the slice currently shown.
	 */
	private List<JljlBean> mIList;
	private LayoutInflater layoutInflater;// 获取视图管理器从而获取 Layout里的视图
	private List<JljlBean> list;

	public JljlListAdapter(Context context) {
		this.layoutInflater = LayoutInflater.from(context);
	}

	public void assignment(List<JljlBean> allList) {
		this.mIList = allList;
		this.list = mIList;
	}

	private int itemHeight = 70;

	public void setItemHeight(int width) {
		this.itemHeight = width;
	}

	/**
	 * list stays null until assignment has been called, so that call must come before the list
	 * view asks for a count.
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
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.jljl_list_item, null);
			holder.acdj_xmlx_text = (TextView) convertView
					.findViewById(R.id.acdj_xmlx_text);
			holder.acdj_xfje_text = (TextView) convertView
					.findViewById(R.id.acdj_xfje_text);
			holder.acdj_xfsj_text = (TextView) convertView
					.findViewById(R.id.acdj_xfsj_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The height is in pixels, and the default of 70 applies until setItemHeight is called.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				itemHeight);
		convertView.setLayoutParams(lp);

		JljlBean iId = list.get(position);
		holder.acdj_xmlx_text.setText(iId.getXmlx());
		holder.acdj_xfje_text.setText(iId.getXfje());
		holder.acdj_xfsj_text.setText(iId.getXfsj());
		return convertView;
	}

	class Holder {
		TextView acdj_xmlx_text;
		TextView acdj_xfje_text;
		TextView acdj_xfsj_text;
	}

	@SuppressWarnings("unchecked")
	public Filter getFilter() {
		Filter filter = new Filter() {
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Only the displayed list is replaced, and mIList keeps every record for later
				// pages.
				list = (ArrayList<JljlBean>) results.values;
				// An empty page invalidates the data set instead of only signalling a change.
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

			@Override
			protected FilterResults performFiltering(CharSequence s) {
				FilterResults results = null;

				// The constraint must be a decimal page number starting at 1, because non-numeric
				// text makes parseInt throw NumberFormatException. Page 2 of a 7-item list gives
				// startNum 5 and endNum min(10, 7) = 7, so items 5 and 6 are shown. A page past
				// the end makes startNum not less than endNum and yields an empty result.
				int pager = Integer.parseInt(s.toString());
				int startNum = (pager - 1) * 5;// 开始的pager(从0幵始)
				int endNum = ((pager - 1) * 5 + 5) > mIList.size() ? mIList
						.size() : ((pager - 1) * 5 + 5);

				results = new FilterResults();
				JljlBean obj;
				List<JljlBean> thjlList = new ArrayList<JljlBean>();

				if (mIList != null && mIList.size() != 0) {
					for (int i = startNum; i < endNum; i++) {
						obj = mIList.get(i);
						thjlList.add(obj);
					}
				}
				results.values = thjlList;
				results.count = thjlList.size();

				return results;
			}
		}	;
		return filter;
	}
}
