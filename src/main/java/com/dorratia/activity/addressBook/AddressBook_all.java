/*
 * Shows the phone's contacts as a list with a letter scroll bar and a search box. When the stored
 * "from_hide" flag is "yes", it relaunches the app's launch activity and resets the flag instead
 * of building the list. Otherwise it finds the views and registers one receiver for both the
 * refresh and the search broadcast. It builds a ContactHomeAdapter at once only if the application
 * already holds contacts. The receiver sets isBySearch, which decides whether a tapped row is read
 * from the adapter's filtered contactList or from the full contactBeanList. In both cases the
 * first two rows are fixed, so contact rows are offset by two.
 */
package com.dorratia.activity.addressBook;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.dorratia.R;
import com.dorratia._ui.QuickAlphabeticBar;
import com.dorratia.base.MyApplication;
import com.dorratia.base.RootBaseFragment;
import com.dorratia.bean.ContactBean;
import com.dorratia.utils.SharedPrenfenceUtil;
import com.dorratia.utils.ToastUtil;

import java.util.List;

/**
 *  @类名称：AddressBook_all.java
 *  @内容摘要： 所有联系人列表([主页])
 */

public class AddressBook_all extends RootBaseFragment {
	private MyApplication myApplication;
	private List<ContactBean> contactBeanList;
	private ContactHomeAdapter adapter;

	private ListView personList; // 用来显示联系人的
	private QuickAlphabeticBar alpha; // 快速移动触摸移动
	private EditText search_ContactInfo; // 搜索输入框
	/**
	 * Set to true by the receiver when the adapter's filter broadcasts a non-empty result; only
	 * onDestroy sets it back to false.
	 */
	private boolean isBySearch=false;
	/**
	 * Screen height in pixels, filled by initUI; the letter bar is given this height minus 100.
	 */
	private float screenHeight = 0;

	private SharedPrenfenceUtil sp;

	/** 不是HiTalk好友的判断值 **/
	private final int isContactNotDorratia = 2;	
	/** 是HiTalk好友的判断值 **/
	private final int isContactIsDorratia = 3;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	} // onCreate

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	} // onAttach

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		return inflater.inflate(R.layout.addressbook_all, null);
	} // onCreateView

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		sp = new SharedPrenfenceUtil(getActivity());

		// The flag is written back as "no" right after the relaunch, so the next creation takes
		// the normal path; on this path initUI is not called and the view fields stay null.
		if (sp.getStringValue("from_hide", "") != null
				&& sp.getStringValue("from_hide", "").equals("yes")) {
			Intent i = getActivity().getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(
							getActivity().getBaseContext().getPackageName());
			// CLEAR_TOP makes an existing instance of the launch activity come forward and removes
			// the activities stacked above it in the task.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			sp.putStringValue("from_hide", "no");
			// Without commit the "no" value would not be persisted and the relaunch would repeat.
			sp.commit();
		} else {
			// Must run before the adapter is built, since the adapter constructor takes alpha and
			// setAdapter uses personList and search_ContactInfo.
			initUI();
			
			myApplication = (MyApplication) getActivity().getApplication();
			// The refresh receiver is always registered. The adapter is created here only when
			// contacts exist at this point; otherwise the toast is shown and the receiver creates
			// it once contacts arrive.
			IntentFilter refreshContactsFilter = new IntentFilter();
			refreshContactsFilter.addAction("com.dorratia.refreshContactsList");
			refreshContactsFilter.addAction("search.contacts.from.list");
			refreshContactsBroad = new refreshContactsBroad();
			getActivity().registerReceiver(refreshContactsBroad, refreshContactsFilter);
			if (myApplication.getContactBeanList()!=null&&myApplication.getContactBeanList().size()!=0) {
				adapter = new ContactHomeAdapter(getActivity(),alpha);
				personList.setAdapter(adapter);
				setAdapter();
			}else {
				ToastUtil.showLongToast(getActivity(), "暂无或无法读取联系人，请允许权限或新添联系人");
			}
		}
	} // onActivityCreated

	/**
	 * 设置适配器
	 */
	private void setAdapter() {
		initListener(); // 设置监听器
		alpha.init(getActivity(),R.id.fast_position); // 快速滚手指放上去的Popup
		alpha.setListView(personList);
		alpha.setVisibility(View.VISIBLE);
		alpha.setHight(screenHeight-100);
		// Keeps the application's full list, which matches the row order only while no search has
		// narrowed the adapter.
		contactBeanList = myApplication.getContactBeanList();
		personList.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 条目的点击事件监听器
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Row 0 is the search header and does nothing when tapped; row 1 is the
						// fixed service row.
						if (position==1) {
							System.out.println("客服。。。。");
							Intent intent=new Intent();
							intent.putExtra("name", "示例客服");
							intent.putExtra("num", MyApplication.earnmoneyType7);
							intent.putExtra("place", "东恒客服");
							intent.setClass(getActivity(), AddressBook_NotFriend.class);
							startActivity(intent);
						} else if (position > 1) {
							// Contact rows map to index position minus two, so tapping position 5
							// opens the contact at index 3.
							if (isBySearch) {
								
								Intent contactsIntent=new Intent();
								// The adapter's contactList is set only in publishResults, and
								// isBySearch turns true only through the broadcast sent there, so
								// contactList is filled by the time this branch runs.
								contactsIntent.putExtra("name", adapter.contactList.get(position-2).getDisplayName());
								contactsIntent.putExtra("num", adapter.contactList.get(position-2).getPhoneNum());
								contactsIntent.putExtra("place", adapter.contactList.get(position-2).getPlace());
								contactsIntent.putExtra("connect_id", adapter.contactList.get(position-2).getContactId());
								contactsIntent.setClass(getActivity(), AddressBook_NotFriend.class);
								startActivity(contactsIntent);
							} else {
								System.out.println("联系人");
								Intent intent=new Intent();
								intent.putExtra("name", contactBeanList.get(position-2).getDisplayName());
								intent.putExtra("num", contactBeanList.get(position-2).getPhoneNum());
								intent.putExtra("place", contactBeanList.get(position-2).getPlace());
								intent.putExtra("connect_id", contactBeanList.get(position-2).getContactId());
								intent.setClass(getActivity(), AddressBook_NotFriend.class);
								startActivity(intent);
							}//else
						}
					}//onItemClick
		});//setOnItemClickListener
	}//setAdapter

	/**
	 * 验证此手机号是否为HiTalk好友
	 * @param num 手机号
	 * @return 是返回3，否则返回2
	 */
	private int checkDorratia(String num) {
		// Compares num with each friend's number after removing spaces, so "138 0000 0000" matches
		// "13800000000"; num must not be null.
		MyApplication app=(MyApplication) getActivity().getApplication();
		for (int i = 0; i < app.getDorratiaFriendList().size(); i++) {
			if (num.equals(app.getDorratiaFriendList().get(i).getPhoneNumber()
					.replaceAll(" ", ""))) {
				return isContactIsDorratia;// 是
			}
		}
		return isContactNotDorratia;// 否
	}// checkDorratia


	@Override
	public void onResume() {
		super.onResume();
	} // onResume

	/**
	 * 控件初始化
	 */
	private void initUI() {
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenHeight=metric.heightPixels;
		// Looked up through the activity, which works because the fragment's inflated view is
		// attached by the time onActivityCreated runs.
		personList = (ListView) getActivity().findViewById(R.id.acbuwa_list);
		alpha = (QuickAlphabeticBar) getActivity().findViewById(R.id.addressbook_fast_scroller);
		search_ContactInfo = (EditText) getActivity().findViewById(R.id.contact_search_by_info);
	} // initUI

	/**
	 * 事件监听
	 */
	private void initListener() {
		// Keeps focus on the search box when it already holds text; otherwise it hides the soft
		// keyboard.
		if (search_ContactInfo.getText().toString().length() > 0)
			search_ContactInfo.requestFocus();
		else {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(search_ContactInfo.getWindowToken(),0);
		}
		search_ContactInfo.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				if (adapter != null) {
					if (adapter.getFilter() != null) {
						// Each change filters the full contact list by the whole current text, not
						// by the typed characters alone.
						adapter.getFilter().filter(s);
					}
				}
			} // onTextChanged

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			} // beforeTextChanged

			@Override
			public void afterTextChanged(Editable s) {
			} // afterTextChanged
			
		});
	} // initListener

	/** 刷新列表的广播接收器 **/
	private refreshContactsBroad refreshContactsBroad;

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("onDestroy");
		// Clears the search mode so a later instance starts by reading the full list.
		isBySearch=false;
		// The receiver is null only if the list was never built. Any failure to unregister is
		// ignored.
		if (refreshContactsBroad != null) {
			try {
				getActivity().unregisterReceiver(refreshContactsBroad);
			} catch (Exception e) {
			}
		}
	}// onDestroy

	/*
	 * 刷新列表广播接收器
	 */
	class refreshContactsBroad extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("search.contacts.from.list")) {
				isBySearch=true;
			} else if (intent.getAction().equals("com.dorratia.refreshContactsList")) {
				// A refresh with no contacts is ignored, which leaves any current list on screen.
				if (myApplication.getContactBeanList()!=null&&myApplication.getContactBeanList().size()>0) {
					if (adapter!=null) {
						// setData rebuilds the letter index and re-runs the last search, and the
						// adapter is set again on the list so the rows rebind.
						adapter.setData(myApplication.getContactBeanList());
						contactBeanList=myApplication.getContactBeanList();
						personList.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						alpha.setListView(personList);
					}else {
						// First arrival of contacts: the adapter and listeners are created here,
						// because onActivityCreated skipped them when the list was empty.
						contactBeanList=myApplication.getContactBeanList();
						adapter = new ContactHomeAdapter(getActivity(),alpha);
						personList.setAdapter(adapter);
						setAdapter();
					}
				} // if
			} // if
		} // onReceive
	} // refreshContactsBroad

} // AddressBook_all
