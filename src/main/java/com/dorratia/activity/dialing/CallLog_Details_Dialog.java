/*
 * Shows an action dialog for one phone number, and its buttons depend on flag. Flag 1 offers new
 * contact, invite and clear; flag 2 offers edit, invite and clear; any other value offers edit and
 * clear. onCreate picks the layout and wires every button to onClick, which runs one action and
 * dismisses the dialog. Clearing notifies the hosting activity's handler through clearData and
 * then deletes the number's call-log rows. Inviting opens a second AlertDialog that sends its text
 * by SMS. The context passed in must be the hosting activity named by isCallLog, because the
 * constructor casts it.
 */
package com.dorratia.activity.dialing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.activity.addressBook.AddressBook_NotFriend;
import com.dorratia.utils.SharedPrenfenceUtil;
import com.dorratia.utils.ToastUtil;

import java.util.List;

public class CallLog_Details_Dialog extends Dialog implements
		android.view.View.OnClickListener {
	
	/**
	 * These are the buttons of the flag 2 layout. Each of the three groups is assigned only when
	 * onCreate chooses its layout, so the other two groups stay null.
	 */
	private TextView dialing_isContactNotDorraTia_editContact, dialing_isContactNotDorraTia_yaoqing, dialing_isContactNotDorraTia_clear, dialing_isContactNotDorraTia_cancel;
	private TextView dialing_isContactIsDorraTia_editContact, dialing_isContactIsDorraTia_clear, dialing_isContactIsDorraTia_cancel;
	private TextView dialing_notContact_newContact, dialing_notContact_addExistContact, dialing_notContact_clear, dialing_notContact_cancel;
	
	// 显示消息内容的提示
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ToastUtil.showLongToast(getContext(), msg.obj.toString());
		}
	};
	
	private String telNum;
	/**
	 * Prefills the name field of the invite dialog; it may be null when the caller has no name.
	 */
	private String telName;
	private int flag;		//1:标识通话记录中联系人则有清空选项     2：是联系人而不是好友，此功能更多      3：好友显示简单点的功能
	/**
	 * A value of -1 means there is no stored contact, and editContact then opens nothing.
	 */
	private int contactId;
	private Context mContext;
	/**
	 * The constructor sets exactly one of these two fields, and clearData tries callLog_Activity
	 * first.
	 */
	private CallLog_Details callLog_Activity;
	private AddressBook_NotFriend friend_Activity;
	private SharedPrenfenceUtil sp ;

	/**
	 * With isCallLog true, the context must be a CallLog_Details; with false, it must be an
	 * AddressBook_NotFriend. Any other context throws ClassCastException at the cast.
	 */
	public CallLog_Details_Dialog(Context context, int theme, String num, int flag, int contactId, String friendName, boolean isCallLog) {
		super(context, theme);
		this.telNum = num;
		this.telName = friendName;
		this.flag = flag;
		this.contactId = contactId;
		this.mContext = context;
		if(isCallLog){
			callLog_Activity = (CallLog_Details) context;
		}else{
			friend_Activity = (AddressBook_NotFriend) context;
		}
		sp = new SharedPrenfenceUtil(context);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any value other than 1 or 2, such as 3, falls through to the last branch and its layout.
		if(flag == 1){
			//通话记录中联系人则有清空选项
			setContentView(R.layout.dialing_calllog_details_dialog_notcontact);
			dialing_notContact_newContact = (TextView) findViewById(R.id.dialing_notContact_newContact);
			dialing_notContact_newContact.setText("新建联系人");
			dialing_notContact_newContact.setOnClickListener(this);
			dialing_notContact_addExistContact = (TextView) findViewById(R.id.dialing_notContact_addExistContact);
			dialing_notContact_addExistContact.setText("邀请他加入");
			dialing_notContact_addExistContact.setOnClickListener(this);
			dialing_notContact_clear = (TextView) findViewById(R.id.dialing_notContact_clear);
			dialing_notContact_clear.setOnClickListener(this);
			dialing_notContact_cancel = (TextView) findViewById(R.id.dialing_notContact_cancel);
			dialing_notContact_cancel.setOnClickListener(this);
		}else if(flag == 2){
			//是联系人而不是好友，此功能更多
			setContentView(R.layout.dialing_calllog_details_dialog);
			dialing_isContactNotDorraTia_editContact = (TextView) findViewById(R.id.dialing_isContactNotDorraTia_editContact);
			dialing_isContactNotDorraTia_editContact.setText("编辑联系人");
			dialing_isContactNotDorraTia_editContact.setOnClickListener(this);
			dialing_isContactNotDorraTia_yaoqing = (TextView) findViewById(R.id.dialing_isContactNotDorraTia_yaoqing);
			dialing_isContactNotDorraTia_yaoqing.setOnClickListener(this);
			dialing_isContactNotDorraTia_clear = (TextView) findViewById(R.id.dialing_isContactNotDorraTia_clear);
			dialing_isContactNotDorraTia_clear.setOnClickListener(this);
			dialing_isContactNotDorraTia_cancel = (TextView) findViewById(R.id.dialing_isContactNotDorraTia_cancel);
			dialing_isContactNotDorraTia_cancel.setOnClickListener(this);
		}else{
			//好友则功能简单点
			setContentView(R.layout.dialing_calllog_details_dialog_iscontactishitalk);
			dialing_isContactIsDorraTia_editContact = (TextView) findViewById(R.id.dialing_isContactIsDorraTia_editContact);
			dialing_isContactIsDorraTia_editContact.setOnClickListener(this);
			dialing_isContactIsDorraTia_clear = (TextView) findViewById(R.id.dialing_isContactIsDorraTia_clear);
			dialing_isContactIsDorraTia_clear.setOnClickListener(this);
			dialing_isContactIsDorraTia_cancel = (TextView) findViewById(R.id.dialing_isContactIsDorraTia_cancel);
			dialing_isContactIsDorraTia_cancel.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// The ids of the three layouts are distinct, so a click from whichever layout is shown
		// maps to exactly one case. The clear cases dismiss first, then notify the host, then
		// delete the rows.
		switch (v.getId()) {
		case R.id.dialing_isContactNotDorraTia_editContact:
			editContact(telNum);
			this.dismiss();
			break;
		case R.id.dialing_isContactNotDorraTia_yaoqing:
			yaoqing(telNum);
			this.dismiss();
			break;
		case R.id.dialing_isContactNotDorraTia_clear:
			this.dismiss();
			clearData();
			clearCallLog(telNum);
			break;
		case R.id.dialing_isContactNotDorraTia_cancel:
			this.dismiss();
			break;
		case R.id.dialing_isContactIsDorraTia_editContact:
			editContact(telNum);
			this.dismiss();
			break;
		case R.id.dialing_isContactIsDorraTia_clear:
			this.dismiss();
			clearData();
			clearCallLog(telNum);
			break;
		case R.id.dialing_isContactIsDorraTia_cancel:
			this.dismiss();
			break;
		case R.id.dialing_notContact_newContact:
			newContact(telNum);
			this.dismiss();
			break;
		case R.id.dialing_notContact_addExistContact:
			addExistContact(telNum);
			this.dismiss();
			break;
		case R.id.dialing_notContact_clear:
			this.dismiss();
			clearData();
			clearCallLog(telNum);
			break;
		case R.id.dialing_notContact_cancel:
			this.dismiss();
			break;
		default:
			break;
		}
	}
	
	private void clearData() {
		// The message carries what = 1 and no payload. sendMessage only queues it, so a host
		// handler on the main thread handles it after onClick returns, by which time clearCallLog
		// has already deleted the rows.
		Message message = new Message();
		message.what = 1;
		if(callLog_Activity != null && callLog_Activity.handler  != null){
			callLog_Activity.handler.sendMessage(message);
		}else if (friend_Activity != null && friend_Activity.mHandler  != null){
			friend_Activity.mHandler.sendMessage(message);
		}
		// The toast appears even when neither host activity has a handler.
		ToastUtil.showLongToast(getContext(), "该联系人的通话记录已经清空");
	}

	/**
	 * 新建联系人
	 * @param num
	 */
	private void newContact(String num){
		// Stores get_icon = yes and commits it before handing control to the system contact insert
		// screen.
		sp.putStringValue("get_icon", "yes");
		sp.commit();
		Uri insertUri = ContactsContract.Contacts.CONTENT_URI;
		Intent intent=new Intent(Intent.ACTION_INSERT,insertUri);
		// The number travels as the phone extra so that the insert screen can prefill it.
		intent.putExtra("phone", num);
		getContext().startActivity(intent);
	}
	
	/**
	 * 邀请他加入
	 * @param num
	 */
	private void addExistContact(String num){
		// This button runs the same SMS invite flow as the yaoqing button.
		yaoqing(num);
	}
	
	/**
	 * 编辑联系人
	 * @param num
	 */
	private void editContact(String num){
		// With contactId -1 nothing opens, but onClick still dismisses the dialog afterwards.
		if(contactId != -1){
			sp.putStringValue("get_icon", "yes");
			sp.commit();
			Intent i = new Intent(Intent.ACTION_EDIT);  
			// Appends the id to the Contacts URI; for example, id 42 yields that contact's row
			// URI, which ACTION_EDIT opens in the contact editor.
			Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
			i.setData(contactUri);
			getContext().startActivity(i);
		}
	}
	
	/**
	 * 邀请他加入
	 * @param num
	 */
	private void yaoqing(String num){
		AlertDialog.Builder inviteDialog = new AlertDialog.Builder(mContext);
		inviteDialog.setTitle("短信邀请好友");
		LayoutInflater inflater = (LayoutInflater) mContext
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because AlertDialog.setView attaches the view to the dialog.
		final View view = inflater.inflate(R.layout.invite_frirend_message, null);
		final EditText friendName = (EditText) view.findViewById(R.id.invite_friend_name);
		final EditText friendNumber = (EditText) view.findViewById(R.id.invite_friend_number);
		final EditText friendContent = (EditText) view.findViewById(R.id.invite_friend_content);
		friendName.setText(telName);
		friendNumber.setText(num);
		// The invite text embeds the stored account, or the default value when no account is
		// saved; the user can still edit it before sending.
		friendContent.setText("我正使用快拨电话打电话，感觉不错你也安装体验吧：http://ops.app.example/t/" + sp.getStringValue("dorratia_account", "10000000000") + "-2.html");
		inviteDialog.setView(view);
		inviteDialog.setPositiveButton("邀请", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SmsManager smsManager = SmsManager.getDefault();
				// One broadcast PendingIntent, with request code 0 and an empty Intent, serves as
				// the sent callback for every part.
				PendingIntent sendIntent = PendingIntent.getBroadcast(
						mContext, 0, new Intent(), 0);
				// A single UCS-2 SMS holds 70 characters. Longer text is split by divideMessage
				// and each part goes out as its own SMS; for example, 100 characters are sent as
				// two parts.
				if (friendContent.getText().toString().length() > 70) {
					List<String> smgs = smsManager.divideMessage(friendContent
							.getText().toString());
					for (String msg : smgs) {
						smsManager.sendTextMessage(friendNumber.getText()
								.toString(), null, msg, sendIntent, null);
					}
				} else {
					smsManager.sendTextMessage(friendNumber.getText()
							.toString(), null, friendContent.getText()
							.toString(), sendIntent, null);
				}
				// The toast follows the send calls directly and does not wait for sendIntent to
				// fire.
				ToastUtil.showLongToast(mContext, "短信已经发送成功");
			}
		});
		inviteDialog.setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		inviteDialog.create();
		inviteDialog.show();
	}
	
	/**
	 * 清空通话记录
	 * @param num
	 */
	private void clearCallLog(String num){
		ContentResolver resolver = getContext().getContentResolver();
		// Matches the number exactly as stored, so "138 0000 0000" and "13800000000" select
		// different rows. Each match is then deleted by its _id, and an empty result skips the
		// loop.
		Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI, new String[] { "_id" }, "number=?", new String[] { num }, null);
	    while(cursor.moveToNext()){
	        int id=cursor.getInt(0);    //获取通话记录的id
	        //根据该id来删除该条通话记录
	        resolver.delete(CallLog.Calls.CONTENT_URI, "_id=?", new String[] {id+""});
	    }
	    cursor.close();
	}
}
