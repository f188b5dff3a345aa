/*
 * Lists ProvinceCityBean items by their city name, one chooseprovince_city_item row each, while
 * TextListAdapter handles inflating and recycling.
 */
package com.dorratia.activity.account;

import java.util.List;

import android.content.Context;

import com.dorratia.R;
import com.dorratia.activity.account.adapter.TextListAdapter;
import com.dorratia.bean.ProvinceCityBean;

/** The cities of the chosen province. */
public class ChooseProvinceCityAdapter extends TextListAdapter<ProvinceCityBean> {

	public ChooseProvinceCityAdapter(List<ProvinceCityBean> list, Context context) {
		// The row layout must contain chooseProvince_cityName, because getView casts that view to
		// a TextView.
		super(list, context, R.layout.chooseprovince_city_item, R.id.chooseProvince_cityName);
	}

	@Override
	protected String text(ProvinceCityBean item) {
		return item.getCityName();
	}
}
