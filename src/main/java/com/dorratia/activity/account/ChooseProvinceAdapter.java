package com.dorratia.activity.account;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorratia.R;

import com.dorratia.bean.ProvinceBean;

/** The provinces of the location picker. */
public class ChooseProvinceAdapter extends BaseAdapter {

	private List<ProvinceBean> list;
	private Context context;

	public ChooseProvinceAdapter(List<ProvinceBean> list, Context context) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.chooseprovince_province_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.chooseProvince_proName)).setText(list.get(position).getProName());
		return convertView;
	}
}
