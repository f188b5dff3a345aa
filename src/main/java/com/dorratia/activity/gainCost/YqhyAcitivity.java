/*
 * Builds a friend-invite screen whose message text carries a link that includes the stored
 * "dorratia_account" value. The send button checks the number field. One valid number is texted
 * directly through SmsManager, while several numbers separated by ";" are passed to the system
 * messaging screen. A receiver registered in onCreate for the "refreshNum" action fills the number
 * field from the "num" extra, and onDestroy unregisters it.
 */
package com.dorratia.activity.gainCost;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.activity.common.listener.BackListener;
import com.dorratia.base.MyApplication;
import com.dorratia.base.RootBaseActivity;
import com.dorratia.utils.LoadingDialog;
import com.dorratia.utils.SharedPrenfenceUtil;
import com.dorratia.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * 邀请好友界面
 * 
 */
public class YqhyAcitivity extends RootBaseActivity {
	private WeakReference<Context> mContext;
	private ImageView yq_add_img;
	private ImageView common_set;
	private ImageView common_goBack;
	private EditText yq_num_edit;
	private EditText yq_nr_edit;
	private Button yq_btn;
	private TextView common_text;
	private SharedPrenfenceUtil sp;
	private LoadingDialog loadingDialog;
	/**
	 * Expects msg.obj to be a String. It hides any visible loading dialog, then shows that string
	 * as a short toast.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(final Message msg) {
			if (loadingDialog != null) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
			String str = (String) msg.obj;
			ToastUtil.showShortToast(mContext.get(), str);

		}

	};
	private RNumBroad rBroad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yqhy);
		mContext = new WeakReference<Context>(this);
		initUI();
		initData();
		setListener();
		setBroadCast();

	}

	private void setBroadCast() {
		IntentFilter rnumFilter = new IntentFilter("refreshNum");
		rBroad = new RNumBroad();
		registerReceiver(rBroad, rnumFilter);
		
		
	}

	class RNumBroad extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			yq_num_edit.setText(intent.getExtras().getString("num"));
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Writes "get_icon" = "yes" each time the screen returns to the foreground.
		sp.putStringValue("get_icon", "yes");
		sp.commit();
	}
	private void initUI() {
		sp = new SharedPrenfenceUtil(YqhyAcitivity.this);
		common_goBack = (ImageView) findViewById(R.id.common_goBack);
		common_text = (TextView) findViewById(R.id.common_text);
		common_text.setText(mContext.get().getString(R.string.tj));
		common_set = (ImageView) findViewById(R.id.common_set);
		common_set.setVisibility(View.GONE);

		yq_add_img = (ImageView) findViewById(R.id.yq_add_img);
		yq_num_edit = (EditText) findViewById(R.id.yq_num_edit);
		yq_nr_edit = (EditText) findViewById(R.id.yq_nr_edit);
		yq_nr_edit.setTypeface(MyApplication.fontFace_en);
		String nr="我正使用示例电话打电话，感觉不错你也安装体验吧：http://ops.invite.example/t/";
		// "10000000000" is used when no account is stored, so the link always has an account
		// segment.
		yq_nr_edit.setText(nr+sp.getStringValue("dorratia_account", "10000000000")+"-2.html");
		yq_btn = (Button) findViewById(R.id.yq_btn);

	}

	private void initData() {

	}

	private void setListener() {
		common_goBack.setOnClickListener(new BackListener(YqhyAcitivity.this));
		YQHYOnclick yOnclick=new YQHYOnclick();
		yq_add_img.setOnClickListener(yOnclick);
		yq_btn.setOnClickListener(yOnclick);
		

	}
	
	
	class YQHYOnclick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
		
			String mobiles = yq_num_edit.getText().toString();	
			String content = yq_nr_edit.getText().toString();
			// The add icon opens the contact picker screen before any number check is made.
			if (v.getId()==R.id.yq_add_img) {
				Intent intent = new Intent(mContext.get(),InviteFriendActivity.class);
				startActivity(intent);
				
			} else if (mobiles.equals("")) {
				ToastUtil.showLongToast(mContext.get(), "联系人号码不能为空");
			} else if (mobiles.contains(",")||mobiles.contains(";") || checkNumber(mobiles)) {

				if (content.equals("")) {
					ToastUtil.showLongToast(mContext.get(), "短信内容不能为空");
				} else {
					if (mobiles.contains(",")) {
						ToastUtil.showLongToast(mContext.get(), "短信群发号码之间请用;号隔开");
					}
					else if(mobiles.contains(";")){
						boolean flag=true;
						int index=0;
						
						// String.split drops trailing empty strings, so "13800000000;" counts as
						// one valid number. For "13800000000;123", the second entry fails and
						// index becomes 2, which gives the message "第2个号码格式不正确".
						for(int i=0;i<(mobiles.split(";").length);i++){
							if(!checkNumber(mobiles.split(";")[i])){
								flag=false;
								index=i+1;
								break;
							}
						}
						if(flag){
							// 多个号码交给系统短信界面群发
							Intent intent = new Intent(Intent.ACTION_VIEW);  
		                    intent.putExtra("address", mobiles);  
		                    intent.putExtra("sms_body", content);  
		                    intent.setType("vnd.android-dir/mms-sms");
		                    startActivity(intent);
							
						}else {
							ToastUtil.showLongToast(mContext.get(), "第"+index+"个号码格式不正确");
						}
						
						
					}
					else {
						SmsManager smsManager = SmsManager.getDefault();
						PendingIntent sendIntent = PendingIntent.getBroadcast(
								mContext.get(), 0, new Intent(), 0);
						// Seventy characters is the one-message limit for non-Latin SMS text, so
						// longer content is split and each part is sent to the same number.
						if (content.length() > 70) {
							List<String> divideContents = smsManager
									.divideMessage(content);
							for (String text : divideContents) {
								smsManager.sendTextMessage(mobiles, null, text,
										sendIntent, null);
							}
						} else {
							smsManager.sendTextMessage(mobiles, null, content,
									sendIntent, null);
						}
						// This toast appears as soon as the send calls return, without waiting for
						// sendIntent to report delivery.
						ToastUtil.showLongToast(mContext.get(), "短信已经发送成功");
					}
				}
			} else {
				ToastUtil.showLongToast(mContext.get(), "号码格式不正确");
			}
			
		}
		
	}

	private boolean checkNumber(String mobiles) {
		// Matches exactly 11 digits starting with 1. For example, "13812345678" matches, while
		// "1381234567" (10 digits) and "23812345678" do not.
		Pattern pattern = Pattern.compile("^((1[0-9]))\\d{9}$");
		Matcher matcher = pattern.matcher(mobiles);
		return matcher.matches();
	}
	
	@Override
	public void onDestroy() {
		// rBroad is only null if setBroadCast never ran, so this avoids unregistering a receiver
		// that was never registered.
		if(rBroad!=null){
			unregisterReceiver(rBroad);
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();

	}

	
}
