/*
 * Lists ProvinceBean items by their province name, one chooseprovince_province_item row each,
 * while TextListAdapter handles inflating and recycling.
 */
package com.dorratia.activity.account;

import java.util.List;

import android.content.Context;

import com.dorratia.R;
import com.dorratia.activity.account.adapter.TextListAdapter;
import com.dorratia.bean.ProvinceBean;

/** The provinces of the location picker. */
public class ChooseProvinceAdapter extends TextListAdapter<ProvinceBean> {

	public ChooseProvinceAdapter(List<ProvinceBean> list, Context context) {
		// The row layout must contain chooseProvince_proName, because getView casts that view to a
		// TextView.
		super(list, context, R.layout.chooseprovince_province_item, R.id.chooseProvince_proName);
	}

	@Override
	protected String text(ProvinceBean item) {
		return item.getProName();
	}
}
