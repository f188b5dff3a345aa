/*
 * Shows details for a phone contact who is not a friend: the name, number, place and contact id
 * from the intent extras, plus any call-log entries the app has cached for that number. On resume,
 * and on each "com.dorratia.refreshContactsList" broadcast, the shown values are rewritten from
 * MyApplication's contact list by contact id. From here the user can delete an entry from the
 * system call log, send an SMS invitation, open the call-log menu dialog, or place a call.
 * Finishing with the extra type "hide" broadcasts "hide.the.contact".
 */
package com.dorratia.activity.addressBook;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia._ui.CornerListView;
import com.dorratia.activity.dialing.CallLog_DetailsAdapter;
import com.dorratia.activity.dialing.CallLog_Details_Dialog;
import com.dorratia.activity.dialing.CallUp;
import com.dorratia.base.MyApplication;
import com.dorratia.base.RootBaseFragmentActivity;
import com.dorratia.bean.CallLogBean;
import com.dorratia.bean.ContactBean;
import com.dorratia.utils.LoadingDialog;
import com.dorratia.utils.SharedPrenfenceUtil;
import com.dorratia.utils.ToastUtil;

import java.util.List;

/**
 * 手机通讯录---详情界面(非好友)
 *
 */
public class AddressBook_NotFriend extends RootBaseFragmentActivity implements View.OnClickListener {
	//定义布局中相应的控件
	private TextView name,telNum,place,address_notfriend_goBack,notfriend_Details_menu,netPhoneTelNum;
	private RelativeLayout address_notfriend_netPhone;
	private refreshContactsBroad refreshContacts;
	/**
	 * s_num is the key for the call-log lookup and the menu's contact search, and s_place decides
	 * which call path the net-phone row takes; both can be replaced on refresh.
	 */
	private String s_name,s_num,s_place;
	private Button addressbook_notfriend_yaoqing;
	private View address_notfriend_view3;
	//数据适配器
	private CallLog_DetailsAdapter adapter;
	//该号码的通话记录数据
	private List<CallLogBean> allData;
	//自定义弹出窗口
	private CallLog_Details_Dialog dialog; 
	//通话记录列表
	private CornerListView calllog_listView;
	//等待提示框
	private LoadingDialog loadingDialog;
	//客户端存储对象
	private SharedPrenfenceUtil sp;
	//连接id
	private int mContectID = 0,contactId=-1;
	
	/**
	 * A what=1 message empties the shown call-log list in place and redraws it. Any other what
	 * dismisses the loading dialog if it is showing, then toasts msg.obj, which must be a String.
	 */
	public Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			
			if(msg.what == 1){
				if(allData != null){
					//如果有数据 就清空原来的数据
					allData.removeAll(allData);
					//适配数据
					adapter.notifyDataSetChanged();
				}
			}else{
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				
				ToastUtil.showShortToast(AddressBook_NotFriend.this, (String)msg.obj);
			}
		};
	};
	
	/**
	 * 重写Activity生命周期--onCreate()<br>
	 * 在Activity初始化/重新创建时调用
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addressbook_details_notfriend);
		
		//获取好友名字
		s_name = getIntent().getExtras().getString("name");
		//获取好友号码
		s_num = getIntent().getExtras().getString("num");
		//获取好友归属地
		s_place = getIntent().getExtras().getString("place");
		//获取连接id
		mContectID = getIntent().getExtras().getInt("connect_id");
		
		// initUI reads s_num and s_place at once, so both must already be set, and s_place must
		// not be null.
		initUI();		
		
		IntentFilter refreshContactsFilter=new IntentFilter();
        //注册广播
		refreshContactsFilter.addAction("com.dorratia.refreshContactsList");
		refreshContacts=new refreshContactsBroad();
		// Until onDestroy, refresh broadcasts rewrite the shown name, number and place from the app's
		// contact list.
		registerReceiver(refreshContacts, refreshContactsFilter);
	}

	
	/*
	 * 定义广播
	 */
	class refreshContactsBroad extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
        	if(intent.getAction().equals("com.dorratia.refreshContactsList")){
        		// The receiver is an inner class, so it reads the activity's application and
        		// updates the activity's own fields and views.
        		MyApplication myApplication = (MyApplication)getApplication();
        		List<ContactBean> list = myApplication.getContactBeanList();
        		// If several beans share the id, the one with the shown number is kept, else the
        		// last match. With no match, the values from the intent stay.
        		String tapped = s_num;
        		for(ContactBean bean : list){
        			if(mContectID == bean.getContactId()){
        				//获取好友名字
        				s_name  = bean.getDisplayName();
        				//获取好友号码
        				s_num = bean.getPhoneNum();
        				//获取好友归属地
        				s_place = bean.getPlace();
        				if(s_num.equals(tapped)) break;
        			}
        		}
        		// The views are updated only after initUI has assigned them; before that the new
        		// values are just stored.
        		if(name != null){
        			name.setText(s_name);
        			telNum.setText(s_num);
        			place.setText(s_place);
        			netPhoneTelNum.setText(s_num);
        		}
        	}
        }
    }

	/**
	 * 初始化控件
	 */
	@SuppressWarnings("deprecation")
	private void initUI() {
		// sp is created here so that onResume, which runs after onCreate, can write through it.
		sp = new SharedPrenfenceUtil(this);
		//显示好友名字
		name = (TextView) findViewById(R.id.addressbook_not_friend_details_name);
		name.setText(s_name);
		//显示好友号码
		telNum = (TextView) findViewById(R.id.addressbook_not_friend_details_telNum);
		telNum.setText(s_num);
		//网络电话号码
		netPhoneTelNum = (TextView) findViewById(R.id.addressbook_not_friend_details_netPhone_telNum);
		netPhoneTelNum.setText(s_num);
		//显示归属地信息
		place = (TextView) findViewById(R.id.addressbook_not_friend_details_telPlace);
		place.setText(s_place);
		//返回上一层
		address_notfriend_goBack = (TextView) findViewById(R.id.address_notfriend_goBack);
		address_notfriend_goBack.setOnClickListener(this);
		//网络电话
		address_notfriend_netPhone = (RelativeLayout) findViewById(R.id.address_notfriend_netPhone);
		address_notfriend_netPhone.setOnClickListener(this);
		//邀请
		addressbook_notfriend_yaoqing = (Button) findViewById(R.id.addressbook_notfriend_yaoqing);
		addressbook_notfriend_yaoqing.setOnClickListener(this);
		//菜单按钮
		notfriend_Details_menu = (TextView) findViewById(R.id.notfriend_Details_menu);
		notfriend_Details_menu.setOnClickListener(this);
		calllog_listView = (CornerListView) findViewById(R.id.callLog_Details_notfriend);
		//电话呼叫下方的分隔线
		address_notfriend_view3 = findViewById(R.id.address_notfriend_view3);
		// For this one place value the separator and the invite button are hidden; any other value
		// shows both.
		if(s_place.equals("东恒客服")){
			address_notfriend_view3.setVisibility(View.GONE);
			//hitalk邀请按钮
			addressbook_notfriend_yaoqing.setVisibility(View.GONE);
		}else{
			address_notfriend_view3.setVisibility(View.VISIBLE);
			//hitalk邀请按钮
			addressbook_notfriend_yaoqing.setVisibility(View.VISIBLE);
		}
		
		//得到MyApplication对象
		MyApplication application = (MyApplication)getApplication();
		boolean found = false;
		CallLogBean callbean = null;
		
		// The first cached call-log group whose number equals s_num exactly is used, so numbers
		// that differ only by spaces or a prefix do not match.
		if(application.getCallLoglist() != null && application.getCallLoglist().size()>0){
			for(int i=0;i<application.getCallLoglist().size();i++){
				if(s_num.equals(application.getCallLoglist().get(i).getNumber())){
					found = true;
					callbean = application.getCallLoglist().get(i);
					break;
				}
			}
		}
		
		// With no matching group, or an empty one, no adapter is set and allData stays null.
		if(found){
			/****--------如果本地有通话记录-------*****/
			if(callbean.getCallLog().size()>0){
				//联系人通话记录
				allData = callbean.getCallLog();
				
				adapter = new CallLog_DetailsAdapter(allData,AddressBook_NotFriend.this);
				calllog_listView.setAdapter(adapter);
			}
		}
		
		/**
		 * 联系人详情里面的电话记录的点击事件--删除通话记录
		 */
		calllog_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long itemId) {
				
				// A click only opens a confirmation dialog, and cancelling it does nothing.
				AlertDialog.Builder deleteDialog = new AlertDialog.Builder(AddressBook_NotFriend.this);
				deleteDialog.setTitle("温馨提示!");
				deleteDialog.setMessage("您是否要删除该条通话记录?");
				deleteDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						
						// The item at the clicked position is read only when the user
						// confirms.
						CallLogBean allCallLogBean = (CallLogBean)adapter.getItem(position);
						//得到内容解析者
						ContentResolver resolver = getContentResolver();
						// Only rows with this number are fetched, and each is then checked against
						// the bean's own id, so just that one entry is deleted.
						Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI,
								new String[]{"_id"}, "number=?",
								new String[]{allCallLogBean.getNumber()}, null);
						cursor.moveToFirst();
						for(int i=0;i<cursor.getCount();i++){
							cursor.moveToPosition(i);
							int deleteId = cursor.getInt(cursor.getColumnIndex("_id"));
							//判断当前数据库中的通话记录id和点击的那条记录Id一样就删除
							if(deleteId == allCallLogBean.getId()){
								// The query selects only "_id", so column 0 holds the same value
								// as deleteId.
								int id = cursor.getInt(0);
								resolver.delete(CallLog.Calls.CONTENT_URI, "_id=?", new String[]{id+""});
								// The clicked position is removed from allData and the adapter
								// notified, so the list matches the row just deleted from the
								// system log.
								allData.remove(position);
								adapter.notifyDataSetChanged();
								ToastUtil.showLongToast(AddressBook_NotFriend.this, "该条通话记录已经删除");
							}
						}
						cursor.close();
					}
				});
				deleteDialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				deleteDialog.create();
				deleteDialog.show();
				
			}

		});
	}
	
	/**
	 * 重写Activity生命周期--onResume()<br>
	 * 在Activity可见或前台重新回到前台时被调用
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Each return to this screen writes "get_icon"="no" and commits it before the contact
		// fields are refreshed.
		sp.putStringValue("get_icon", "no");
		sp.commit();
		
		MyApplication myApplication = (MyApplication)getApplication();
		List<ContactBean> list = myApplication.getContactBeanList();
		String tapped = s_num;
		// Uses the same lookup as the broadcast receiver, so a refresh from either path picks the
		// same bean.
		for(ContactBean bean : list){
			if(mContectID == bean.getContactId()){
				//获取好友名字
				s_name  = bean.getDisplayName();
				//获取好友号码
				s_num = bean.getPhoneNum();
				//获取好友归属地
				s_place = bean.getPlace();
				if(s_num.equals(tapped)) break;
			}
		}
		if(name != null){
			name.setText(s_name);
			telNum.setText(s_num);
			place.setText(s_place);
			netPhoneTelNum.setText(s_num);
		}
		
	}

	/**
	 * 重写Activity生命周期--onDestroy()<br>
	 * 在Activity销毁时调用此方法
	 */
	@Override
	public void onDestroy() {
		// The receiver registered in onCreate is removed here, before the superclass tears the
		// activity down.
		unregisterReceiver(refreshContacts);
		super.onDestroy();
		System.out.println("onDestroy");
	}


	@SuppressWarnings("deprecation")
	private void doYQ() {
		AlertDialog.Builder inviteDialog = new AlertDialog.Builder(AddressBook_NotFriend.this);
		inviteDialog.setTitle("短信邀请好友");
		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View inviteFriendMessage = factory.inflate(R.layout.invite_frirend_message, null); 
		final EditText friendName = (EditText) inviteFriendMessage.findViewById(R.id.invite_friend_name);
		final EditText friendNumber =(EditText)  inviteFriendMessage.findViewById(R.id.invite_friend_number);
		final EditText friendContent =  (EditText) inviteFriendMessage.findViewById(R.id.invite_friend_content);
		// The dialog fields start from what the screen currently shows, and the user can edit any
		// of them before sending.
		friendName.setText(name.getText().toString());
		friendNumber.setText(telNum.getText().toString());
		// The invitation link embeds the saved account, or a fixed fallback number when none is
		// saved.
		friendContent.setText("我正使用示例电话打电话，感觉不错你也安装体验吧：" + "http://invite.example/t/"+sp.getStringValue("dorratia_account", "10000000000")+"-2.html");
		inviteDialog.setView(inviteFriendMessage); 

		inviteDialog.setPositiveButton("邀请",new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
				SmsManager sm = SmsManager.getDefault();
				
				// if <= 70, it is a single SMS,else > 70, it is a multi SMS
			
				PendingIntent sentIntent = PendingIntent.getBroadcast( 
				AddressBook_NotFriend.this, 0, new Intent(), 0); 
					
				if(friendContent.getText().toString().length() > 70){
			        // divideMessage splits the text into parts that each fit one SMS, and each
			        // part is sent separately to the same number.
			        List<String> messages = sm.divideMessage(friendContent.getText().toString()); 
			        for(String msg : messages){ 
			           	sm.sendTextMessage(friendNumber.getText().toString(), null, msg, sentIntent, null);

			        } 
		      }else{ 
		         	sm.sendTextMessage(friendNumber.getText().toString(), null,friendContent.getText().toString(), sentIntent, null);
		      } 
				// The toast appears as soon as sending is requested and does not wait for any
				// result.
				ToastUtil.showLongToast(AddressBook_NotFriend.this, "短信已经发送成功");
			}
		});
		inviteDialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		inviteDialog.create();
		inviteDialog.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.address_notfriend_goBack:
				//返回上一层
				finish();
				break;
			case R.id.notfriend_Details_menu:
				MyApplication app = (MyApplication)getApplication();
				// List numbers are compared with spaces removed, so "138 0000 0000" matches
				// "13800000000". The first match sets contactId; with no match it keeps its
				// previous value, -1 at first.
				for(int i=0;i<app.getContactBeanList().size();i++){
					if(s_num.equals(app.getContactBeanList().get(i).getPhoneNum().replaceAll(" ", ""))){
						contactId = app.getContactBeanList().get(i).getContactId();
						break;
					}
				}
				//点击菜单
				dialog = new CallLog_Details_Dialog(AddressBook_NotFriend.this, R.style.customDialog_Translucent, s_num, 2, contactId,s_name,false);
				dialog.getWindow().setGravity(Gravity.BOTTOM);
				dialog.show();
				/***********************自定义弹出窗口宽度全屏**********************************/
				WindowManager windowManager= getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				lp.width = (int)display.getWidth(); //设置宽度
				dialog.getWindow().setAttributes(lp);
				/*************************************************************************/
				break;
			case R.id.addressbook_notfriend_yaoqing:
				//执行邀请好友
				doYQ();
				break;
			case R.id.address_notfriend_netPhone:
				//执行网络电话
				if(s_place.equals("东恒客服")){
					Intent callIntent = new Intent();  
					callIntent.setAction(Intent.ACTION_CALL);
				    callIntent.setData(Uri.parse("tel:"+s_num));  
				    startActivity(callIntent); 
					return;
				}
				
				Intent intent = new Intent();
				intent.putExtra("telNum", netPhoneTelNum.getText().toString());
				intent.putExtra("telName", name.getText().toString());
				intent.setClass(AddressBook_NotFriend.this,CallUp.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		//发送隐藏联系人广播
		if(getIntent().getExtras().getString("type") != null){
			if(getIntent().getExtras().getString("type").equals("hide")){
				Intent hideIntent = new Intent();
				hideIntent.setAction("hide.the.contact");
				sendBroadcast(hideIntent);
			}
		}
		
	}
	
}
