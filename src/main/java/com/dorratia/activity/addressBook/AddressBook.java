/*
 * Builds the address-book page. It inflates the addressbook layout, shows an AddressBook_all
 * fragment in addressbook_content_frame, and opens the system new-contact screen from its add
 * button. Child fragments are recorded in fragMap when the page is built and removed through the
 * fragment manager in onDestroy. initUI looks its views up through getActivity(), so it runs from
 * onActivityCreated, after the activity's onCreate has finished.
 */
package com.dorratia.activity.addressBook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dorratia.R;
import com.dorratia.base.RootBaseFragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 通讯录分页类
 *
 */
public class AddressBook extends RootBaseFragment implements View.OnClickListener{
	
	private AddressBook_all addressBook_all;
	private FrameLayout head_relative_layout;
	//add contact Button
	private Button addContactBtn;
	/**
	 * Fragments listed here are destroyed in onDestroy. Null values, such as the "dorratia" entry,
	 * are skipped.
	 */
	private Map<String,Fragment> fragMap = new HashMap<String, Fragment>();
	
	/**
	 * Static, so every instance shares it; it holds whatever getHeight() returned for the content
	 * frame when initUI last ran.
	 */
	public static float head_relative_height;
	
	/**
	 * 重写Fragment生命周期--onCreate()<br>
	 * 在初始化/重新创建时调用
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 重写Fragment生命周期--onAttach()<br>
	 * 在关联到Activity时调用
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with a null parent, so any layout params on its root are not
		// resolved against a container.
		return inflater.inflate(R.layout.addressbook,null);
	}
	
	/**
	 * 重写Fragment生命周期--onActivityCreated()<br>
	 * 该函数在activity的onCreate()调用结束后被调用
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
		
		/**
		 *用于fragment的替换显示
		 */
		if(addressBook_all == null){
			addressBook_all = new AddressBook_all();
		}
		fragMap.put("all", addressBook_all);
		fragMap.put("dorratia", null);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// replace removes any fragment already in the frame before adding this one.
		transaction.replace(R.id.addressbook_content_frame, addressBook_all);
		transaction.commit();
	}
	
		
	/**
	 * 重写Fragment生命周期--onResume()<br>
	 * 在可见或重新回到前台时被调用
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
	
	

	/**
	 * 初始化控件
	 */
	private void initUI(){


		addContactBtn = (Button) getActivity().findViewById(R.id.addContactBtn);
		addContactBtn.setOnClickListener(this);
		
		head_relative_layout = (FrameLayout) getActivity().findViewById(R.id.addressbook_content_frame);
		head_relative_height = head_relative_layout.getHeight();
	}
	
	/**
	 * 重写Fragment生命周期--onDestroy()<br>
	 * 在销毁时调用此方法
	 */
	@Override
	public void onDestroy() {
		
		removeAllFragment();
		super.onDestroy();
		System.out.println("AddressBook----->onDestroy");
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
			case R.id.addContactBtn:
				//跳转到添加联系人界面
				Uri insertUri = ContactsContract.Contacts.CONTENT_URI;  
				// ACTION_INSERT on the contacts URI asks the system contacts app to open an empty
				// new-contact form.
				Intent intent = new Intent(Intent.ACTION_INSERT, insertUri);  
				startActivity(intent);  
				break;

			default:
				break;
		}
	}

	/**
	 * 删除所有fragment
	 */
	private void removeAllFragment(){
		String key;
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Iterator<String> iterator = fragMap.keySet().iterator();
		while(iterator.hasNext()){
			key = iterator.next();
			Fragment value = fragMap.get(key);
			// Null entries are skipped because remove needs an actual fragment.
			if(value != null){
				transaction.remove(value);
			}
		}
		// Only a removed address book takes its children along; a destroyed activity destroys them.
		if(isRemoving()){
			transaction.commitAllowingStateLoss();
		}
	}
}
