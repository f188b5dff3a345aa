/*
 * Adapter for the contact list. Row 0 is a search header, row 1 is a fixed service row, and each
 * row from 2 shows list.get(position - 2). allContactList holds the full data and list holds what
 * is shown. The Filter from getFilter replaces list and contactList with contacts whose name or
 * number contains the search text. setData swaps in a new full list, rebuilds the letter-to-row
 * index handed to QuickAlphabeticBar and re-applies the last search. A non-empty search result
 * broadcasts the action the fragment listens for, which switches its taps to contactList.
 */
package com.dorratia.activity.addressBook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia._ui.QuickAlphabeticBar;
import com.dorratia.activity.dialing.CallUp;
import com.dorratia.base.MyApplication;
import com.dorratia.bean.ContactBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 *  @类名称： ContactHomeAdapter.java
 *  @内容摘要： 联系人列表适配器
 */

public class ContactHomeAdapter extends BaseAdapter {
	
	/**
	 * The three types match getItemViewType, so the ListView only hands a recycled row to a
	 * position of the same type.
	 */
	private final int ViewTypeCount=3;
	private final int ViewType_search=0;
	private final int ViewType_kefu=1;
	private final int ViewType_contact=2;
	private int currentType;
	
	private LayoutInflater inflater;
	private HashMap<String, Integer> alphaIndexer;
	private String[] sections;
	private List<ContactBean> list;
	private Context ctx;
	private MyApplication myApp;
	QuickAlphabeticBar alpha;
	/** 所有联系人 **/
	private List<ContactBean> allContactList;
	/**
	 * Last search text, stored by performFiltering and re-applied by setData; the initial ""
	 * matches every contact, since indexOf("") returns 0.
	 */
	private String mCursearchStr="";
	/**
	 * Stays null until the first publishResults; afterwards it is the same object as list.
	 */
	public ArrayList<ContactBean> contactList;

	/**
	 * Builds the letter index from the application's contact list. "搜" maps to 0, and each letter
	 * maps to the row of its first contact, which is its index plus two. For example, sort keys
	 * "Anna", "Bob", "Ben" give {搜=0, A=2, B=3}. Only the first contact with a letter counts, so
	 * the list is expected in sort-key order.
	 */
	public ContactHomeAdapter(Context context, QuickAlphabeticBar alpha) {
		ctx = context;
		inflater = LayoutInflater.from(context);
		myApp=(MyApplication) ((Activity) context).getApplication();
		allContactList = myApp.getContactBeanList();
		list =allContactList;
		alphaIndexer = new HashMap<String, Integer>();
		sections = new String[list.size()];
		this.alpha=alpha;
		// 建立拼音索引表
			alphaIndexer.put("搜", 0);
			for (int i = 0; i < list.size(); i++) {
				String name = getAlpha(list.get(i).getSortKey());
				if (!alphaIndexer.containsKey(name)) {
					alphaIndexer.put(name, i+2);
				} // if
			} // for
			Set<String> sectionLetters = alphaIndexer.keySet();
			ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
			Collections.sort(sectionList);
			sections = new String[sectionList.size()];
			sectionList.toArray(sections);
			this.alpha.setAlphaIndexer(alphaIndexer);
	}//ContactHomeAdapter

	/**
	 * 更新数据源、索引等信息
	 * @param list
	 */
	public void setData(List<ContactBean> list) {
		// After this, list and allContactList are the same object until the filter below publishes
		// a new list.
		this.list = list;
		allContactList = list;
		alphaIndexer = new HashMap<String, Integer>();
		sections = new String[list.size()];
		alphaIndexer.put("搜", 0);
		for (int i = 0; i < list.size(); i++) {
			String name = getAlpha(list.get(i).getSortKey());
			if (!alphaIndexer.containsKey(name)) {
				alphaIndexer.put(name, i+2);
			} // if
		} // for
		Set<String> sectionLetters = alphaIndexer.keySet();
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
		Collections.sort(sectionList);
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
		// With an empty search string this copies every contact into a new displayed list.
		getFilter().filter(mCursearchStr);
		alpha.setAlphaIndexer(alphaIndexer);
	}//setData

	@Override
	public int getItemViewType(int position) {
		if (position==0) {
			return ViewType_search;
		}else if (position==1) {
			return ViewType_kefu;
		}
		return ViewType_contact;
	}//getItemViewType
	
	@Override
	public int getViewTypeCount() {
		return ViewTypeCount;
	}//getViewTypeCount
	
	public int getCount() {
		// Adds the two fixed rows, so three contacts give a count of 5; a null list gives 0, which
		// hides the fixed rows too.
		return  (list == null) ? 0 : list.size()+2;
	} // getCount

	@Override
	public Object getItem(int position) {
		// The fixed rows have no item; for example, position 2 returns the first contact.
		return (list == null) ? null :(position>1?list.get(position-2):null);
	} // getItem

	@Override
	public long getItemId(int position) {
		// The fixed rows get ids -2 and -1.
		return position-2;
	} // getItemId

	public void remove(int i) {
		// Takes a row position, so remove(2) drops the first displayed contact.
		list.remove((i-2));
	} // remove

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		currentType=getItemViewType(position);
		if (currentType==ViewType_search) {
			ViewHolder_search vh;
			// Inflates each row type once and afterwards reuses the recycled view and its cached
			// holder.
			if (convertView == null) {
				convertView =inflater.inflate(R.layout.contact_home_list_item_search, null);
				vh = new ViewHolder_search();
				vh.all_Contact_Info = (TextView) convertView.findViewById(R.id.all_contact_info);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder_search) convertView.getTag();
			}//else
		}else if (currentType==ViewType_kefu) {
			// The service row binds no data, so a recycled view is returned unchanged.
			if (convertView == null) {
				convertView =inflater.inflate(R.layout.contact_home_list_item_kf, null);
			}//convertView&&currentType
		}else {
			ViewHolder vh;
			if (convertView == null) {
				convertView =inflater.inflate(R.layout.contact_home_list_item, null);
				vh = new ViewHolder();
				vh.qcb = (QuickContactBadge) convertView.findViewById(R.id.qcb);
				vh.alpha = (TextView) convertView.findViewById(R.id.alpha);
				vh.alpha.setTypeface(MyApplication.fontFace_en);
				vh.name = (TextView) convertView.findViewById(R.id.name);
				vh.number = (TextView) convertView.findViewById(R.id.number);
				vh.number.setTypeface(MyApplication.fontFace_en);
				vh.all_callBtn = (TextView) convertView.findViewById(R.id.all_callBtn);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			if (position >= 2) {
				// An empty displayed list is reset to the application's list before the row is
				// read.
				if (list.size()==0) {
					MyApplication app=(MyApplication) ((Activity) ctx).getApplication();
					list =app.getContactBeanList();
					notifyDataSetChanged();
				}
				ContactBean cb = list.get(position-2);
				final String name = cb.getDisplayName();
				final String number = cb.getPhoneNum();
	
	
				vh.name.setText(name);
				vh.number.setText(number);
				vh.qcb.setImageResource(R.drawable.user_icon_normal);
				
			
				String currentStr = getAlpha(cb.getSortKey());
				// 上一个
				String previewStr;
	
				// The letter header shows only where the letter changes; for sort keys "Anna",
				// "Bob", "Ben" at rows 2 to 4 it shows A, shows B, then hides. Row 2 compares with
				// " ", so it always shows.
				previewStr = (position - 3) >= 0 ? getAlpha(list.get(position - 3).getSortKey()) : " ";
	
	
				if (!previewStr.equals(currentStr)) {
					vh.alpha.setVisibility(View.VISIBLE);
					vh.alpha.setText(currentStr);
				} else {
					vh.alpha.setVisibility(View.GONE);
				}
				
	
				// 归属地
				if (cb.getPlace()!=null&&!cb.getPlace().equals("")) {
					vh.all_callBtn.setText(cb.getPlace());
				}else {
					vh.all_callBtn.setText("未知城市");
				}//else
			}//if
		}//else
		return convertView;
	} // getView

	/**
	 * Tapping the view starts CallUp with the contact's number and name as telNum and telName.
	 */
	private void addViewListener(View view, final ContactBean dorratia, int position) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("telNum", dorratia.getPhoneNum());
				intent.putExtra("telName", dorratia.getDisplayName());
				intent.setClass(ctx, CallUp.class);
				ctx.startActivity(intent);
			} // onClick
		});
	} // addViewListener

	/**
	 * Same as addViewListener, but it takes the number and name directly.
	 */
	private void addKFViewListener(View view, final String num,final String name) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					Intent intent = new Intent();
					intent.putExtra("telNum", num);
					intent.putExtra("telName", name);
					intent.setClass(ctx,CallUp.class);
					ctx.startActivity(intent);
			} // onClick
		});
	} // addKFViewListener

	private static class ViewHolder_search {
		TextView all_Contact_Info;
	}
	
	private static class ViewHolder {
		QuickContactBadge qcb;
		TextView alpha;
		TextView name;
		TextView number;
		TextView all_callBtn; // 归属地
	} // ViewHolder
	
	/**
	 * 获取排序字母
	 * @param str
	 * @return
	 */
	private String getAlpha(String str) {
		// Null, blank or non-letter keys all group under "#".
		if (str == null) {
	        return "#";
		}//if
		if (str.trim().length() == 0) {
	           return "#";
		}// if
		// Only the first non-blank character counts: "  bob" gives "B" and "3com" gives "#".
		char c = str.trim().substring(0, 1).charAt(0);
		Pattern pattern = Pattern
		                    .compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			return (c + "").toUpperCase();
		}else{
		    return "#";
	    } // else
	} // getAlpha
	
	/**
	 * 搜索过滤器
	 */
	private Filter filter;

	public Filter getFilter(){
		// One Filter serves every call, so a newer search supersedes an older one. performFiltering
		// runs off the UI thread and publishResults runs on it, so list and contactList are only
		// replaced on the UI thread.
		if (filter != null) {
			return filter;
		}
		filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,FilterResults results) {
				// results.values is always the ArrayList built in performFiltering, so both casts
				// hold.
				list = (ArrayList<ContactBean>) results.values;
				contactList = (ArrayList<ContactBean>) results.values;
				// With matches, it broadcasts the search action and redraws; with none, list is
				// empty, only the two fixed rows remain, and the data is marked invalid.
				if (results.count > 0) {
					Intent intent = new Intent();
					intent.setAction("search.contacts.from.list");
					ctx.sendBroadcast(intent);
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			} // publishResults
			
			@Override
			protected FilterResults performFiltering(CharSequence s) {
				mCursearchStr = s.toString();
				FilterResults results = new FilterResults();
				ArrayList<ContactBean> matches = new ArrayList<ContactBean>();
				if (allContactList != null&&allContactList.size() != 0) {
					for (ContactBean cb : allContactList) {
						// Case-sensitive substring test on the name or number, so "138" matches
						// the number "13800000000"; both fields must be non-null.
						if (cb.getDisplayName().indexOf(mCursearchStr) >= 0
								|| cb.getPhoneNum().indexOf(mCursearchStr) >= 0) {
							matches.add(cb);
						}//if
					} // for
				}//if
				results.values = matches;
				results.count = matches.size();
				return results;
			} // performFiltering
		};//Filter
		return filter;
	}//getFilter
}//ContactHomeAdapter
