/*
 * Backs up the phone contacts held by MyApplication to a server, restores a server backup into the
 * device contacts provider, and shows backup status. Each action builds a parameter list from the
 * stored account and password and passes it to doYQ, which posts it on a thread pool. doYQ's
 * callback splits the "code|text" reply and posts a Message to mHandler: what is the server code,
 * arg1 the request kind (0 backup, 1 restore, 4 status, 9 failure) and obj the text. A finished
 * restore triggers a fresh status request. The auto-backup toggle is saved in onPause only after
 * the back control was used.
 */
package com.dorratia.activity.account;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorratia.R;
import com.dorratia.base.MyApplication;
import com.dorratia.base.RootBaseActivity;
import com.dorratia.bean.ContactBean;
import com.dorratia.network.AsyncHttpPost;
import com.dorratia.network.BaseRequest;
import com.dorratia.network.DefaultThreadPool;
import com.dorratia.network.RequestResultCallback;
import com.dorratia.utils.InterfaceURL;
import com.dorratia.utils.LoadingDialog;
import com.dorratia.utils.RequestParameter;
import com.dorratia.utils.SharedPrenfenceUtil;
import com.dorratia.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 备份/恢复
 */
public class BackUpsActivity extends RootBaseActivity {
	
	private ImageView common_goBack,common_set;
	private TextView common_text;
	private WeakReference<Context> mContext;
	private ToggleButton beifen_restore_button;//自动备份开关
	/**
	 * Tracks the toggle's checked state, but reaches preferences only when clickOnSlideButton is
	 * also true.
	 */
	private boolean isTurnOn=true;//记录自动备份开关
	private boolean clickOnSlideButton = false; // 记录是否点击了侧滑按钮
	private SharedPrenfenceUtil sp;
	private LinearLayout bc_unauto_backups_lin,bc_recover_lin;
	private List<ContactBean> list;//通信录
	/**
	 * Set only by the back control, and gates all preference writes in onPause.
	 */
	private boolean save_info = false;
	private LoadingDialog loadingDialog;
	private TextView bc_loaction_text,bc_inter_text,bc_near_date_text,bc_near_hf_date_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backups);
		mContext=new WeakReference<Context>(this);
		initUI();
		initData();
		// Listeners are attached after initData, so the setChecked call there does not fire
		// onCheckedChanged or set clickOnSlideButton.
		setListener();
	}
	private void setListener() {
		//设置监听
		beifen_restore_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					isTurnOn = true;
				}else{
					isTurnOn = false;
				}
				clickOnSlideButton = true;
			}
		});
		BackUpsonclick on=new BackUpsonclick();
		common_goBack.setOnClickListener(on);
		bc_unauto_backups_lin.setOnClickListener(on);
		bc_recover_lin.setOnClickListener(on);
	}
	private void initData() {
		sp=new SharedPrenfenceUtil(mContext.get());
		// Until onPause has stored the "backup_tool" marker once, auto-backup is forced off, so a
		// first visit always shows the toggle unchecked and fetches no status.
		if(null==sp.getStringValue("backup_tool", "")||"".equals(sp.getStringValue("backup_tool", ""))){
			sp.putBooleanValue("is_auto_backups", false);
			sp.commit();
		}
		boolean is_auto = sp.getBleanValue("is_auto_backups", false);
		beifen_restore_button.setChecked(is_auto);
		MyApplication myApplication=(MyApplication) getApplication();
		list=myApplication.getContactBeanList();
		if(sp.getBleanValue("is_auto_backups", false)){
			{
				loadingDialog=new LoadingDialog(mContext.get(), R.style.dialog,"正在获取数据...");
				loadingDialog.show();
				// Ten-second guard: if no reply has dismissed the dialog by then, it shows a
				// network toast and closes the dialog itself.
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						if(loadingDialog!=null&&loadingDialog.isShowing()){
							ToastUtil.showLongToast(mContext.get(), "网络有点不给力哦");
							loadingDialog.dismiss();
						}
					}
				}, 10000);
				List<RequestParameter> paras=new ArrayList<RequestParameter>();
				paras.add(new RequestParameter("uname", sp.getStringValue("dorratia_account", "")));
				paras.add(new RequestParameter("upass", sp.getStringValue("dorratia_password", "")));
				// Request kind 4 fetches the status line; its reply fills the four text views in
				// mHandler.
				doYQ(paras, InterfaceURL.URL_user_config_getBackupDate, 4);
			}
		}
	}
	private void initUI() {
		common_goBack=(ImageView) findViewById(R.id.common_goBack);
		common_text=(TextView) findViewById(R.id.common_text);
		common_text.setText(mContext.get().getString(R.string.backups));
		common_set=(ImageView) findViewById(R.id.common_set);
		common_set.setVisibility(View.GONE);
		beifen_restore_button = (ToggleButton) findViewById(R.id.zidong_beifen_button);
		bc_unauto_backups_lin=(LinearLayout) findViewById(R.id.bc_unauto_backups_lin);
		bc_recover_lin=(LinearLayout) findViewById(R.id.bc_recover_lin);
		bc_loaction_text=(TextView) findViewById(R.id.bc_loaction_text);
		bc_inter_text=(TextView) findViewById(R.id.bc_inter_text);
		bc_near_date_text=(TextView) findViewById(R.id.bc_near_date_text);
		bc_near_hf_date_text=(TextView) findViewById(R.id.bc_near_hf_date_text);
	}
	//提交请求
	private void doYQ(List<RequestParameter> para, String server, final int what) {
		AsyncHttpPost httpPost = new AsyncHttpPost(server, para,
				new RequestResultCallback() {
					@Override
					public void onSuccess(String response) {
						try {
							System.out.println("备份/恢复 返回:----->"+response);
							String aa="";
							String bb="";
							// A reply without "|" leaves both parts empty, so it becomes code "2"
							// with the failure text. For "0|Amy,123", aa is "0" and bb is
							// "Amy,123".
							if(null!=response&&!"".equals(response)&&response.contains("|")){
								String[] reponse=response.trim().split("\\|");
								aa=reponse[0];
								bb=reponse[1];
							}
							if(aa.equals("")){
								aa="2";
							}
							if(bb.equals("")){
								bb="备份/恢复失败";
							}
							// A restore body holds "@"-separated "name,number" entries, for
							// example "Amy,123@Bob,456" gives two maps. An entry without a comma
							// throws here and is reported as arg1 9.
							if(what==1) {//恢复数据 
								if(aa.equals("0")) {
									String[] bc=bb.split("@");
									List<Map<String, String>> listss=new ArrayList<Map<String,String>>();
									for(int i=0;i<bc.length;i++) {
										String[] lit=bc[i].split(",");
										Map<String,String> bean=new HashMap<String,String>();
										bean.put("name", lit[0]);
										bean.put("num", lit[1]);
										listss.add(bean);
									}
									testInsert(listss, Integer.parseInt(aa),what);
									return;
								}
							}
							// A non-numeric code makes parseInt throw, which the catch below turns
							// into the arg1 9 failure message.
							mHandler.obtainMessage(Integer.parseInt(aa), what, 0, bb).sendToTarget();
						} catch (Exception e) {
							// Failure messages set only arg1, so what stays 0 and obj stays null.
							Message m = new Message();
				        	m.arg1 = 9;
							mHandler.sendMessage(m);
							e.printStackTrace();
						}
					}
					@Override
					public void onFail(Exception ex) {
						Message m = new Message();
			        	m.arg1 = 9;
						mHandler.sendMessage(m);
						ex.printStackTrace();
					}
				});
		DefaultThreadPool.getInstance().execute(httpPost);
		// Beyond running on the pool, each request is also added to BaseRequest's shared list.
		BaseRequest.getBaseRequests().add(httpPost);
	}
	class BackUpsonclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_goBack:
				// Flags that the toggle state should be written when onPause runs during finish.
				save_info = true;
				finish();
				break;
			case R.id.bc_unauto_backups_lin: // 备份
				loadingDialog=new LoadingDialog(mContext.get(), R.style.dialog,"正在备份...");
				loadingDialog.show();
				List<RequestParameter> paras=new ArrayList<RequestParameter>();
				paras.add(new RequestParameter("uname", sp.getStringValue("dorratia_account", "")));
				paras.add(new RequestParameter("upass", sp.getStringValue("dorratia_password", "")));
				String str="";
				// Builds "name,phone@name,phone@" and then drops the trailing "@", so two contacts
				// give "A,1@B,2". An empty list sends "" with a count of "0".
				for(ContactBean lit:list) {
					str=str+lit.getDisplayName()+","+lit.getPhoneNum()+"@";
				}
				if(str.length()>0) {
					str=str.substring(0, str.length()-1);
				}
				paras.add(new RequestParameter("backUpStr", str));
				paras.add(new RequestParameter("renshu", list.size()+""));
				doYQ(paras, InterfaceURL.URL_user_config_backUp, 0);
				break;
			// Any other view with this listener starts a restore, which here is only
			// bc_recover_lin.
			default: // 恢复
				loadingDialog=new LoadingDialog(mContext.get(), R.style.dialog,"正在恢复...");
				loadingDialog.show();
				List<RequestParameter> paras1=new ArrayList<RequestParameter>();
				paras1.add(new RequestParameter("uname", sp.getStringValue("dorratia_account", "")));
				paras1.add(new RequestParameter("upass", sp.getStringValue("dorratia_password", "")));
				doYQ(paras1, InterfaceURL.URL_user_config_recover, 1);
				break;
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through the back control so that save_info is set; super still handles
		// the key afterwards.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			common_goBack.performClick();
		}
		return super.onKeyDown(keyCode, event);
	}
	 Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	// Every message closes the loading dialog, whatever kind of request it answers.
	        	if (null!=loadingDialog&&loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
	        	// arg1 carries the request kind and what carries the server's numeric code.
	        	int number = msg.arg1;
	        	int codess=msg.what;
	        	String conStr=(String) msg.obj;
	        	if(number==9) {//请求失败
	        		ToastUtil.showLongToast(BackUpsActivity.this, "可能是因为网络原因，操作失败");
	        	}else if(number==0){//备份
	        		List<RequestParameter> paras1=new ArrayList<RequestParameter>();
					sp=new SharedPrenfenceUtil(mContext.get());
					paras1.add(new RequestParameter("uname", sp.getStringValue("dorratia_account", "")));
					paras1.add(new RequestParameter("upass", sp.getStringValue("dorratia_password", "")));
					// A backup reply only shows its server text.
					ToastUtil.showLongToast(mContext.get(),conStr);
	        	}else if(number==1){//恢复
	        		List<RequestParameter> paras1=new ArrayList<RequestParameter>();
					sp=new SharedPrenfenceUtil(mContext.get());
					paras1.add(new RequestParameter("uname", sp.getStringValue("dorratia_account", "")));
					paras1.add(new RequestParameter("upass", sp.getStringValue("dorratia_password", "")));
					// After a restore, status is fetched again without a dialog, and the status
					// branch below refreshes the counts and dates.
					doYQ(paras1, InterfaceURL.URL_user_config_getBackupDate, 4);
	        	}else if(number==4) {//备份/恢复页面备份恢复信息
	        		if(codess==0) {
	        			// A successful status body is read as three comma-separated values shown
	        			// in order in the three views. The local count always comes from the size
	        			// of the app's contact list.
	        			String[] cc=conStr.split(",");
	        			bc_loaction_text.setText(list.size()+"人");
	    				bc_inter_text.setText(cc[0]);
	    				bc_near_date_text.setText(cc[1]);
	    				bc_near_hf_date_text.setText(cc[2]);
	        		}else {
	        			bc_loaction_text.setText(list.size()+"人");
	    				bc_inter_text.setText("未知");
	    				bc_near_date_text.setText("未知");
	    				bc_near_hf_date_text.setText("未知");
	    				ToastUtil.showLongToast(mContext.get(),conStr);
	        		}
	        	}
	        }
	    };
	/**
	 * Adds each entry whose number is not already in the app's contact list. It inserts an empty
	 * raw contact, then a name row and a mobile phone row linked by its id. It runs on the network
	 * callback thread, then sends k as the code and type as the request kind.
	 */
	public void testInsert(List<Map<String,String>> list_contaccts,int k,int type) {  
		  for(Map<String,String> list_dat:list_contaccts) {
		    if(!insertNumBeforeCheckExist(list_dat.get("num"))) {//判断是否已经存在
		      ContentValues values = new ContentValues();  
		      //首先向RawContacts.CONTENT_URI执行一个空值插入  
		      Uri rawContactUri = mContext.get().getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);  
		      // The new raw contact id ties the name and phone rows below to one contact.
		      long rawContactId = ContentUris.parseId(rawContactUri);  
		      // The same ContentValues is reused, so it is cleared to keep keys from the previous
		      // insert out of the next one.
		      values.clear();  
		      values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);  
		      values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);  
		      values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, list_dat.get("name"));  
		      mContext.get().getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);  

		      values.clear();  
		      values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);   
		      values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);  
		      values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, list_dat.get("num"));  
		      values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);  
		      mContext.get().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);  
		    }
		  }
		  // With k 0 and type 1, this reaches the restore branch of mHandler, which then refreshes
		  // the status.
		  mHandler.obtainMessage(k, type, 0, "【恢复成功】").sendToTarget();
	  }
	@Override
	protected void onPause() {
		super.onPause();
		// Storing the marker stops initData from forcing auto-backup off on later visits. The
		// toggle value is only saved if the user actually changed it.
		if (save_info) {
			sp.putStringValue("backup_tool", "not_null");
			if (clickOnSlideButton) {
				sp.putBooleanValue("is_auto_backups", isTurnOn);
			}
			sp.commit();
		}
	}
	/**
	 * Compares against the app's cached contact list by exact string, so the same number written
	 * with different spacing counts as new.
	 */
	private boolean insertNumBeforeCheckExist(String number) {
		boolean exist = false;
		MyApplication myApplication=(MyApplication) getApplication();
		List<ContactBean> list=myApplication.getContactBeanList();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getPhoneNum().equals(number)) {
				exist = true;
				break;
			}
		}
		return exist;
	}
	@Override
	public void finish() {
		super.finish();
	}
}
