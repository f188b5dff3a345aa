/*
 * Lets the user pick phone contacts to invite and returns their numbers to the app by a
 * package-local broadcast. Contacts come from the list held by MyApplication, shown through
 * InviteAdapter; every checkbox change or select-all triggers mHandler, which counts selected
 * contacts and writes the count into the invite button. Search shows matching contacts in a new
 * adapter, select-all rebuilds the adapter over the full list, and finish clears every selection
 * on that shared list.
 */
package com.dorratia.activity.gainCost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.activity.common.listener.BackListener;
import com.dorratia.base.MyApplication;
import com.dorratia.base.RootBaseActivity;
import com.dorratia.bean.ContactBean;
import com.dorratia.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class InviteFriendActivity extends RootBaseActivity {
	/**
	 * The same list object as MyApplication's, so selection flags set here stay on the beans after
	 * this screen closes unless cleared.
	 */
	private List<ContactBean> list;
	private List<ContactBean> search_list;
	private ListView in_listview;
	private InviteAdapter inviteAdapter;
	private ImageView common_goBack;
	private ImageView common_set;
	private TextView common_text;
	private LinearLayout in_buttom_lin;
	private Button in_select_all;
	private Button in_yq;
	private MyApplication myApplication;
	private boolean isAll;
	private WeakReference<Context> mContext;
	private EditText input_friend_name;
	private Button search_friend_button;

	/**
	 * Counts over the full list, not search_list, so selections made in search results still count
	 * because they change the same beans.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int num=0;
			for (ContactBean contactBean : list) {
				if (contactBean.isSelect()) {
					num++;
				}
			}
			in_yq.setText("邀请好友（"+num+"）");
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_friend);
		mContext = new WeakReference<Context>(this);
		initUI();
		// initData needs in_listview from initUI, and setListener needs the buttons it finds.
		initData();
		setListener();

	}
	
	private void setListener() {
		common_goBack.setOnClickListener(new BackListener((Activity) mContext.get()));
		InviteOnclick iOn=new InviteOnclick();
		in_select_all.setOnClickListener(iOn);
		in_yq.setOnClickListener(iOn);
		search_friend_button.setOnClickListener(iOn);
		in_listview.setOnItemClickListener(new ListOnItemClick());
	
	}
	
	private void initUI() {
		common_goBack = (ImageView) findViewById(R.id.common_goBack);
		common_text = (TextView) findViewById(R.id.common_text);
		common_text.setText(mContext.get().getString(R.string.yq_xzyqhy));
		common_set = (ImageView) findViewById(R.id.common_set);
		common_set.setVisibility(View.GONE);
		
		in_listview=(ListView) findViewById(R.id.in_listview);
		
		in_buttom_lin=(LinearLayout) findViewById(R.id.in_buttom_lin);
		// Alpha 100 out of 255 lets the list show through the bottom bar.
		in_buttom_lin.getBackground().setAlpha(100);
		in_select_all=(Button) findViewById(R.id.in_select_all);
		in_yq=(Button) findViewById(R.id.in_yq);
		input_friend_name = (EditText) findViewById(R.id.input_friend_name);
		search_friend_button = (Button) findViewById(R.id.search_friend_button);
		
	}
	private void initData() {
		myApplication=(MyApplication) getApplication();
		list= myApplication.getContactBeanList();
		inviteAdapter=new InviteAdapter(list,mContext.get(), mHandler);
		in_listview.setAdapter(inviteAdapter);
	}
	
	class ListOnItemClick implements AdapterView.OnItemClickListener{

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The checkbox is the third child of the row layout; clicking it runs the adapter's
			// listener, so a row tap acts like a checkbox tap.
			LinearLayout lin=(LinearLayout) view;
			CheckBox checkBox= (CheckBox) lin.getChildAt(2);
			checkBox.performClick();
		}
		
	}
	class InviteOnclick implements View.OnClickListener{

		public void onClick(View v) {
			int ID=v.getId();
			if (ID==R.id.search_friend_button) {
				if(input_friend_name.getText().toString()!=null&&!input_friend_name.getText().toString().equals("")){
					search_list=new ArrayList<ContactBean>();
					if(list!=null&&list.size()>0){
						for (int i = 0; i < list.size(); i++) {
							// The match is exact and case-sensitive on the whole display name; a
							// partial name finds nothing.
							if (input_friend_name.getText().toString().equals(list.get(i).getDisplayName())) {
								search_list.add(list.get(i));
							}
						}
					}
					if(search_list!=null&&search_list.size()>0){
						inviteAdapter=new InviteAdapter(search_list,mContext.get(), mHandler);
						in_listview.setAdapter(inviteAdapter);
						inviteAdapter.notifyDataSetChanged();
					}else{
						ToastUtil.showLongToast(InviteFriendActivity.this,"您查询的联系人不存在");
					}
				}else{
					ToastUtil.showLongToast(InviteFriendActivity.this,"联系人姓名不能为空");
				}
			}else if(ID==R.id.in_select_all){
				// isAll only tracks this button's toggle, so the next press does the opposite even
				// if single boxes were changed in between.
				if(!isAll){
					isAll=true;
					in_select_all.setText("全不选");
					for (ContactBean contactBean : list) {
						contactBean.setSelect(true);
					}
				}else{
					isAll=false;
					in_select_all.setText("全选");
					for (ContactBean contactBean : list) {
						contactBean.setSelect(false);
					}
				}
				mHandler.obtainMessage().sendToTarget();
				// A new adapter is needed because the old one's mchecked copy would still show the
				// old states.
				inviteAdapter=new InviteAdapter(list,mContext.get(), mHandler);
				in_listview.setAdapter(inviteAdapter);
				inviteAdapter.notifyDataSetChanged();
				in_listview.setOnItemClickListener(new ListOnItemClick());
			}else{
				// Joins the selected numbers with ";", for example "111;222;", then drops the last
				// separator to get "111;222". With nothing selected the extra is an empty string.
				String num="";
				for (ContactBean contactBean : list) {
					if (contactBean.isSelect()) {
						num+=contactBean.getPhoneNum()+";";
					}
				}
				if (num.contains(";")) {
					num=num.substring(0, num.length() - 1);
				}
				Intent intent= new Intent("refreshNum");
				intent.putExtra("num", num);
				// Limits the broadcast to receivers inside this app's package.
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
				finish();
			}
		}
		
	}

	@Override
	public void finish() {
		// Resets every selection on the shared list so the next opening starts with nothing
		// checked.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setSelect(false);
		}
		inviteAdapter=null;
		super.finish();
	}
}
