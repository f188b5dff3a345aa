/*
 * Feeds a list view from a list of AccoutListBean rows, giving the first row, the last row and the
 * rows between them separate layouts. getItemViewType and getView pick the layout with the same
 * position tests, so a recycled view always comes back for a row of matching type and only needs
 * its icon and text rebound. The boolean passed in decides whether each row shows the bean's title
 * or its memo.
 */
package com.dorratia.activity.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.bean.AccoutListBean;

import java.util.List;

public class AccountListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<AccoutListBean> list;
	/**
	 * Captured once at construction, so the top and bottom tests compare against this count rather
	 * than the list's current size.
	 */
	private int size;
	private boolean isAcoount=false;
	public AccountListAdapter(List<AccoutListBean> list, Context context,boolean isAcoount) {
		this.list = list;
		this.layoutInflater = LayoutInflater.from(context);
		this.size = list.size();
		this.isAcoount=isAcoount;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Position 0 is tested first, so in a one-item list the single row gets TOP, not BUM.
		if (position==0) {
			return ViewType.TOP;
		} else if (position==size-1) {
			return ViewType.BUM;
		} else {
			return ViewType.MID;
		}
	}
	
	public int getViewTypeCount() {
		return 3;
	}

	public interface ViewType {
		int TOP = 0;
		int MID = 1;
		int BUM = 2;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		Holder holder = null;
		if (view == null) {
			if (position==0) {
				view = layoutInflater.inflate(R.layout.accout_list_item, null);
			} else if (position==size-1) {
				view = layoutInflater.inflate(R.layout.accout_list_item_buttom, null);
			} else {
				view = layoutInflater.inflate(R.layout.accout_list_item_mid, null);
			}
	
			holder = new Holder();
			holder.aclist_img = (ImageView) view.findViewById(R.id.aclist_img);
			holder.aclist_text = (TextView) view.findViewById(R.id.aclist_text);
			holder.position=position;
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		// The icon is always set, while the text comes from the title or the memo depending on
		// isAcoount.
		AccoutListBean iId = list.get(position);
		holder.aclist_img.setImageResource(iId.getImgRes());
		if (isAcoount) {
			holder.aclist_text.setText(iId.getTitle());
		}else{
			holder.aclist_text.setText(iId.getMemo());
		}
		return view;
	}

	class Holder {
		ImageView aclist_img;
		TextView aclist_text;
		int position;
	}

}
