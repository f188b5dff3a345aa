/*
 * Feeds rows of contacts with checkboxes to a ListView and reports every checkbox change to the
 * owning activity. At construction each contact's selection is copied into mchecked, which then
 * drives the checked state of rows; a checkbox click updates both mchecked and the contact and
 * sends an empty message to the given handler so the activity can recount. Rows are cached per
 * position in map instead of being reused.
 */
package com.dorratia.activity.gainCost;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.bean.ContactBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InviteAdapter extends BaseAdapter {
	private List<ContactBean> list;
	//标记每个checkbox的状态
	private List<Boolean> mchecked;
	private LayoutInflater layoutInflater;
	private Handler mHandler;
	/**
	 * Maps position to its inflated row; each position is inflated once and returned again, and
	 * convertView from the list is never reused.
	 */
	HashMap<Integer, View> map= new HashMap<Integer, View>();
	public InviteAdapter(List<ContactBean> list, Context mContext, Handler mHandler) {
		this.list=list;
		this.mHandler=mHandler;
		mchecked = new ArrayList<Boolean>();
		for (ContactBean contactBean : list) {
			mchecked.add(contactBean.isSelect());
		}
		layoutInflater = LayoutInflater.from(mContext);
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

	public View getView(final int postion, View convertView, ViewGroup parent) {
		final ContactBean contactBean= list.get(postion);
		Holder holder;
		if (map.get(postion) == null) {
			holder= new Holder();
			convertView = layoutInflater.inflate(R.layout.invite_friend_item, null);
			holder.if_img=(ImageView) convertView.findViewById(R.id.if_img);
			holder.if_name_text=(TextView) convertView.findViewById(R.id.if_name_text);
			holder.if_num_text=(TextView) convertView.findViewById(R.id.if_num_text);
			holder.if_check=(CheckBox) convertView.findViewById(R.id.if_check);
			// The listener keeps this position and this contactBean, fixed when the row is first
			// built.
			final int p = postion;
			map.put(postion, convertView);
			holder.if_check.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					CheckBox cb=(CheckBox)v;
					mchecked.set(p, cb.isChecked());
					contactBean.setSelect(cb.isChecked());
					// Sends an empty message; the receiving handler recounts selections from the
					// bean list, so no payload is needed.
					mHandler.obtainMessage().sendToTarget();
				}
			});
			convertView.setTag(holder);
		}else{
			convertView = map.get(postion);
			holder=(Holder)convertView.getTag();
		}

		holder.if_name_text.setText(contactBean.getDisplayName());
		holder.if_num_text.setText(contactBean.getPhoneNum());
		// Reapplied on every call so a cached row shows the current value in mchecked.
		holder.if_check.setChecked(mchecked.get(postion));
		return convertView;
	}
	class Holder{
		public ImageView if_img;
		public TextView if_name_text;
		public TextView if_num_text;
		public CheckBox if_check;
	}

}
