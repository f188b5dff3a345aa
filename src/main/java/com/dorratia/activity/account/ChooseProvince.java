/*
 * Lets the user pick a city in two steps: first a province list loaded from ProvinceCityUtil, then
 * the cities of the tapped province in a second list on the same screen. Only one of the two lists
 * is visible at a time, and the back button reads that visibility to decide whether to step back
 * to provinces or leave. Picking a city, or backing out from the province level, finishes with
 * result code 99 and a "cityName" extra, which is empty when nothing was chosen.
 */
package com.dorratia.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.base.RootBaseActivity;
import com.dorratia.bean.ProvinceBean;
import com.dorratia.bean.ProvinceCityBean;
import com.dorratia.utils.LoadingDialog;
import com.dorratia.utils.ProvinceCityUtil;

import java.util.List;

public class ChooseProvince extends RootBaseActivity implements View.OnClickListener {
	private ListView chooseprovince_ListView,chooseprovince_cityListView;
	private ChooseProvinceAdapter provinceAdapter;
	private ChooseProvinceCityAdapter cityAdapter;
	private ImageView common_goBack;
	private TextView common_text;
	
	/**
	 * Shared with the item listener, which indexes it by the tapped position.
	 */
	List<ProvinceBean> list=null;
	ProvinceCityUtil pc=null;
	LoadingDialog loadingDialog=null;
	/**
	 * Holds the cities of the province tapped last; the second-level listener reads this field, so
	 * a city tap always refers to the province currently open.
	 */
	List<ProvinceCityBean> cityList=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.accout_chooseprovince);
		initUI();
		getData();
	}
	private void initUI(){
		chooseprovince_ListView=(ListView) findViewById(R.id.chooseprovince_ListView);
		chooseprovince_cityListView=(ListView) findViewById(R.id.chooseprovince_cityListView);
		common_goBack=(ImageView) findViewById(R.id.common_goBack);
		common_goBack.setOnClickListener(this);
		common_text=(TextView) findViewById(R.id.common_text);
	}
	private void getData(){
		// The dialog is shown and dismissed within this same call, because the province lookup
		// below runs synchronously.
		loadingDialog=new LoadingDialog(this, "加载中...");
		loadingDialog.show();
		pc=new ProvinceCityUtil();
		//获取数据
		list=pc.getProvinceList();
		provinceAdapter=new ChooseProvinceAdapter(list, this);
		chooseprovince_ListView.setAdapter(provinceAdapter);
		
		chooseprovince_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A province with no cities leaves cityList empty, so the tap does nothing and the
				// province list stays on screen.
				cityList=pc.getCityByProvinceID(list.get(position).getProSort());
				if(cityList.size()>0){
					chooseprovince_ListView.setVisibility(View.GONE);
					cityAdapter=new ChooseProvinceCityAdapter(cityList, ChooseProvince.this);
					chooseprovince_cityListView.setAdapter(cityAdapter);
					chooseprovince_cityListView.setVisibility(View.VISIBLE);
					// The title shows the province name until the back button resets it.
					common_text.setText(list.get(position).getProName());
					
					//注册第二级选择监听器
					chooseprovince_cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Each province tap installs a fresh listener on the city list,
							// replacing the one from the previous province.
							Intent data=new Intent();
							data.putExtra("cityName", cityList.get(position).getCityName());
							setResult(99, data);
							finish();
						}
					});
				}
			}
		});
		loadingDialog.dismiss();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.common_goBack:
				// A visible province list means the first level. Otherwise the city list is
				// showing, and back only swaps the lists instead of finishing.
				if(chooseprovince_ListView.getVisibility()==View.VISIBLE){
					//代表现在处于第一级列表状态
					Intent data=new Intent();
					// Both exits use result code 99, so this empty name is what tells the caller
					// nothing was picked.
					data.putExtra("cityName", "");
					setResult(99, data);
					finish();
				}else{
					//代表现在处于第二级列表状态
					common_text.setText("所在地");
					chooseprovince_cityListView.setVisibility(View.GONE);
					chooseprovince_ListView.setVisibility(View.VISIBLE);
				}
		}
	}
}
