/*
 * Shows the details of one phone number and its call history. It is opened either from a call-log
 * row (isCallLog true, bean under callLogBean) or from a contact (contactBean). onCreate takes the
 * name, number and place from whichever bean arrived, works out flag and contactId, and finds the
 * grouped CallLogBean whose entries fill the list; initUI then resolves the shown name and wires
 * the buttons. Tapping a history entry asks for confirmation, then deletes that single call from
 * the system call log and from the shown list. The menu button opens a bottom dialog fed with the
 * number, flag, contactId and shown name, and the call row starts CallUp.
 */
package com.dorratia.activity.dialing;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia._ui.CornerListView;
import com.dorratia.base.MyApplication;
import com.dorratia.base.RootBaseFragmentActivity;
import com.dorratia.bean.CallLogBean;
import com.dorratia.bean.ContactBean;
import com.dorratia.bean.DorraTiaFriendBean;
import com.dorratia.utils.ToastUtil;

import java.util.List;

public class CallLog_Details extends RootBaseFragmentActivity implements View.OnClickListener{

	private TextView TVgoBack;
	private TextView TVmenu;
	private RelativeLayout call_Layout;
	private CallLog_DetailsAdapter adapter;
	private TextView callLog_details_name,callLog_details_telNum,callLog_details_netPhone_telNum,callLog_details_telPlace;
	private CornerListView callLog_Details_ListView;
	private List<CallLogBean> allData;
	private CallLogBean clb = null;
	private ContactBean ctb = null;
	private String name;
	private String telNum;
	private boolean isCallLog = false;
	private String telPlace;
	private MyApplication app;
	private CallLog_Details_Dialog dialog;
	/**
	 * These are the values of flag: not among the contacts, a contact absent from the Dorratia
	 * friend list, and a contact present in it.
	 */
	private final int notContact = 1;
	private final int isContactNotDorratia = 2;
	private final int isContactIsDorratia = 3;
	private int flag;
	/**
	 * Stays -1 unless a contact with this number is found.
	 */
	private int contactId = -1;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialing_calllog_details);
		// getExtras() must be non-null, so every launcher has to put isCallLog. A missing key
		// reads as false and takes the contact branch.
		isCallLog = getIntent().getExtras().getBoolean("isCallLog");
		app = (MyApplication) getApplication();
		if (!isCallLog) {
			ctb = (ContactBean)getIntent().getExtras().get("contactBean");
			name = ctb.getDisplayName();
			telNum = ctb.getPhoneNum();
			telPlace = ctb.getPlace();
			contactId = ctb.getContactId();
			
			// A contact is already known here, so the friend check is called directly and flag is
			// 2 or 3, never 1.
			flag = checkDorratia(telNum);
			// Takes the first call-log bean whose number equals the contact's number exactly. If
			// none matches, clb stays null and no history list is shown.
			for (int i = 0; i < app.getCallLoglist().size(); i++) {
				if (telNum.equals(app.getCallLoglist().get(i).getNumber())) {
					clb = app.getCallLoglist().get(i);
					break;
				}
			}
		}else{
			clb = (CallLogBean)getIntent().getExtras().get("callLogBean");		
			name = clb.getName();
			telNum = clb.getNumber();
			telPlace = clb.getPlace();
			// From the call log the number may or may not be a contact, so checkFriend yields 1, 2
			// or 3 and fills contactId when a contact matches.
			flag = checkFriend(telNum);
			
		}
		initUI();
		}
	
	/**
	 * Spaces are stripped from each contact number but not from num, so a contact stored with
	 * spaces still matches the unspaced call number. The first match sets contactId and hands over
	 * to checkDorratia.
	 */
	private int checkFriend(String num) {
		MyApplication app = (MyApplication) getApplication();
		for (int i = 0; i < app.getContactBeanList().size(); i++) {
			if (num.equals(app.getContactBeanList().get(i).getPhoneNum().replaceAll(" ", ""))) {
				contactId = app.getContactBeanList().get(i).getContactId();
				return checkDorratia(num);
			}
		}
		
		return notContact;
	}
	
	/**
	 * Returns isContactIsDorratia on the first friend whose number, with spaces removed, equals
	 * num, and isContactNotDorratia otherwise. It is only reached once the number is known to be a
	 * contact.
	 */
	private int checkDorratia(String num) {
		MyApplication app = (MyApplication) getApplication();
		for (int i = 0; i < app.getDorratiaFriendList().size(); i++) {
			if (num.equals(app.getDorratiaFriendList().get(i).getPhoneNumber().replaceAll(" ",""))) {
				return isContactIsDorratia;
				}
			}
			return isContactNotDorratia;
		}
	
	private void initUI() {
		callLog_details_name = (TextView) findViewById(R.id.callLog_details_name);
		callLog_details_telNum = (TextView) findViewById(R.id.callLog_details_telNum);
		callLog_details_netPhone_telNum = (TextView)findViewById(R.id.callLog_details_netPhone_telNum);
		callLog_details_telPlace = (TextView)findViewById(R.id.callLog_details_telPlace);
		
		// Name priority, lowest first: the placeholder, then the call-log bean's name, then the
		// first contact whose number equals telNum exactly, which overrides both.
		callLog_details_name.setText("未知联系人");
		if (clb != null && clb.getName()!=null) {
			callLog_details_name.setText(clb.getName());
		}
		for (int j = 0; j < app.getContactBeanList().size(); j++) {
			if (app.getContactBeanList().get(j).getPhoneNum().equals(telNum)) {
				callLog_details_name.setText(app.getContactBeanList().get(j).getDisplayName());
				break;
			}
		}
		
		callLog_details_telNum.setText(telNum);
		// The same number fills both the plain number field and the net phone row.
		callLog_details_netPhone_telNum.setText(telNum);
		callLog_details_telPlace.setText(telPlace);
		
		callLog_Details_ListView = (CornerListView) findViewById(R.id.callLog_Details_ListView);
		if (clb!= null&&clb.getCallLog().size()>0) {
			 allData = clb.getCallLog();
			 adapter = new CallLog_DetailsAdapter(allData,CallLog_Details.this);
			 callLog_Details_ListView.setAdapter(adapter);
			 
		}
			// The listener is set even without an adapter; with no adapter the list has no items
			// to tap.
			callLog_Details_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long itemId) {
				
				final AlertDialog.Builder deleteDialog = new AlertDialog.Builder(CallLog_Details.this);
				deleteDialog.setTitle("温馨提示!");
				deleteDialog.setMessage("您是否要删除该条通话记录?");
				deleteDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The entry is looked up by its position in the adapter, which holds the
						// same list object as allData, so the later remove(position) drops this
						// same entry.
						CallLogBean allCallLogBean = (CallLogBean) adapter.getItem(position);
						ContentResolver resolver = getContentResolver();
						// Only rows with the same number are fetched, narrowing the search before
						// matching on the entry's own id.
						Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI, new String[] { "_id" }, "number=?",new String[] { allCallLogBean.getNumber() }, null);
						cursor.moveToFirst();
						for (int i = 0; i < cursor.getCount(); i++) {
							cursor.moveToPosition(i);
							// _id is the only projected column, so this index and cursor.getInt(0)
							// read the same value.
							int deleteId = cursor.getInt(cursor.getColumnIndex("_id"));
							// Only the row whose _id equals the bean's id is deleted; other calls
							// from the number stay in the system log.
							if (deleteId == allCallLogBean.getId()) {
								int id = cursor.getInt(0);
								resolver.delete(CallLog.Calls.CONTENT_URI, "_id=?", new String[] { String.valueOf(id) });
								// The shown list changes only after the provider delete, and only
								// when a matching row was found.
								allData.remove(position);
								adapter.notifyDataSetChanged();
								ToastUtil.showLongToast(CallLog_Details.this, "该条通话记录已经删除");
								}
							}
						cursor.close();
						}
					});
				
				deleteDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				deleteDialog.create();
				deleteDialog.show();
			}

	
		});
			
			TVgoBack = (TextView)findViewById(R.id.callLog_Details_goBack);
			TVgoBack.setOnClickListener(this);
			TVmenu = (TextView)findViewById(R.id.callLog_Details_menu);
			TVmenu.setOnClickListener(this);
			call_Layout = (RelativeLayout)findViewById(R.id.callLog_details_netPhone);
			call_Layout.setOnClickListener(this);
			
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("CallLog_Details---->onDestroy");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.callLog_Details_goBack:
			finish();
			break;
		case R.id.callLog_Details_menu:
			//弹出菜单提示
			dialog = new CallLog_Details_Dialog(CallLog_Details.this,R.style.customDialog_Translucent,telNum,flag,contactId,callLog_details_name.getText().toString(),true);
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			dialog.show();
			
			WindowManager windowManager = getWindowManager();  
			Display display = windowManager.getDefaultDisplay();  
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();  
			// After show(), the window width is set to the full display width, so with bottom
			// gravity the dialog spans the bottom edge of the screen.
			lp.width = display.getWidth(); 
			dialog.getWindow().setAttributes(lp);  
			
			break;
		case R.id.callLog_details_netPhone:
			Intent call_Intent = new Intent();
			// CallUp receives the number and the resolved display name rather than the raw bean
			// name.
			call_Intent.putExtra("telNum", telNum);
			call_Intent.putExtra("telName", callLog_details_name.getText().toString());
			call_Intent.setClass(CallLog_Details.this, CallUp.class);
			startActivity(call_Intent);
			break;
			
		default:
			break;
		}
		
	}
	
	@Override
	public void finish() {
		
		super.finish();
	}
	/**
	 * A message with what == 1 empties the history list, when there is one.
	 */
	protected  Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// adapter is only created together with allData, so checking adapter also keeps
			// allData from being null here.
			if (msg.what==1 && adapter != null) {
				
				// removeAll with the list itself empties it in place. Because it is the adapter's
				// own list, the notify then redraws an empty history.
				allData.removeAll(allData);
				adapter.notifyDataSetChanged();
				
			}
					
		}

	};
}
