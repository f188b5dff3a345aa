package com.dorratia.activity.gainCost;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorratia.R;

/** The feedback types, each "id,name". */
public class FeedbackTypeAdapter extends BaseAdapter {

	private List<String> list;
	private Context context;

	public FeedbackTypeAdapter(List<String> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.feedback_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.feedback_type_item_txt)).setText(list.get(position).split(",")[1]);
		return convertView;
	}
}
