/*
 * Lets the user choose a feedback category and post a free-text comment to the server. The
 * category list is built in setListener and handed to mHandler, whose case 1 binds it to the
 * popup's list, so choosing an item stores its id in yijianID and shows its label. Tapping
 * fd_type_text opens that popup. The submit button calls submitYijian, which posts account data,
 * type id and text on a pool thread; the callback sends case 3 or 4 back through mHandler, which
 * closes the progress dialog and toasts the server's message.
 */
package com.dorratia.activity.gainCost;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratia.R;
import com.dorratia.activity.common.listener.BackListener;
import com.dorratia.base.MyApplication;
import com.dorratia.base.RootBaseActivity;
import com.dorratia.network.AsyncHttpPost;
import com.dorratia.network.BaseRequest;
import com.dorratia.network.DefaultThreadPool;
import com.dorratia.network.RequestResultCallback;
import com.dorratia.utils.InterfaceURL;
import com.dorratia.utils.RequestParameter;
import com.dorratia.utils.SharedPrenfenceUtil;
import com.dorratia.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends RootBaseActivity implements
		View.OnClickListener {
	/**
	 * Each entry is "id,label"; the part before the comma becomes yijianID and the part after is
	 * shown in fd_type_text.
	 */
	private List<String> data;
	private TextView fd_type_text, common_text;
	private ListView feed_list;
	private View feed_dialog_view;
	private Button feedback_submitBtn;
	private WeakReference<Context> mContext;
	private EditText feedback_input_edit;
	private ImageView common_goBack, common_set;
	private PopupWindow popupWindow;
	private TextView feedback_configInfo;
	/**
	 * Starts at "1", the first category, so a submit without opening the popup still sends a valid
	 * type id.
	 */
	private String yijianID = "1";

	/**
	 * Created on the main thread, so messages sent from the network callback are handled on the UI
	 * thread where the views may be touched.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			
			// Reads the data field directly rather than msg.obj; both refer to the same list set
			// in onCreate.
			case 1:
				feed_list.setAdapter(new FeedbackTypeAdapter(data,mContext.get()));
				feed_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// For "2,修改意见", split gives ["2", "修改意见"], so yijianID becomes "2" and the
						// label is the second part.
						yijianID = data.get(position).split(",")[0];
						fd_type_text.setText(data.get(position).split(",")[1]);
						System.out.println("yijianID-->"
								+ yijianID
								+ ",内容-->"
								+ data.get(position).split(",")[1]);
						// popupWindow is always set here, because the list is only visible after
						// feedOnclick has created and shown the popup.
						popupWindow.dismiss();
					}
				});
				break;
			
			// 3 is a successful submit and 4 is a failure; both close the progress dialog opened
			// in submitYijian and toast msg.obj.
			case 3:
				getProgressDialog().dismiss();
				Toast.makeText(mContext.get(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				getProgressDialog().dismiss();
				Toast.makeText(mContext.get(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		// Must come before initUI and setListener, which both read mContext.
		mContext = new WeakReference<Context>(this);
		// initUI has to run first, because setListener attaches listeners to views it looks up.
		initUI();
		setListener();
		// Sent after setListener has filled data, so the handler binds a complete list on a later
		// pass of the message loop.
		Message message = new Message();
		message.what = 1;
		message.obj = data;
		mHandler.sendMessage(message);

	}

	/**
	 * Also builds the category list, so it must run before the case 1 message is handled.
	 */
	private void setListener() {
		data = new ArrayList<String>();
		data.add("1,错误反馈");
		data.add("2,修改意见");
		data.add("3,功能疑问");
		data.add("4,其他问题");

		fd_type_text.setOnClickListener(new feedOnclick());
		common_goBack.setOnClickListener(new BackListener(
				(Activity) mContext.get()));
	}

	private void initUI() {
		common_goBack = (ImageView) findViewById(R.id.common_goBack);
		common_text = (TextView) findViewById(R.id.common_text);
		common_text.setText(mContext.get().getString(R.string.give_feedback));
		common_set = (ImageView) findViewById(R.id.common_set);
		common_set.setVisibility(View.GONE);
		fd_type_text = (TextView) findViewById(R.id.fd_type_text);
		// Inflated once with no parent and reused as the content of every popup that feedOnclick
		// creates.
		feed_dialog_view = LayoutInflater.from(mContext.get()).inflate(
				R.layout.feed_dialog_view, null);
		// Alpha 100 out of 255 makes the popup background partly see-through.
		feed_dialog_view.getBackground().setAlpha(100);
		feed_list = (ListView) feed_dialog_view.findViewById(R.id.feed_list);
		feedback_submitBtn = (Button) findViewById(R.id.feedback_submitBtn);
		feedback_submitBtn.setOnClickListener(this);
		feedback_input_edit = (EditText) findViewById(R.id.feedback_input_edit);
		feedback_configInfo = (TextView) findViewById(R.id.feedback_configInfo);
		feedback_configInfo.setText(Html
				.fromHtml(MyApplication.earnmoneyType5));

	}

	class POPonclick implements View.OnClickListener {

		public void onClick(View v) {
			TextView text = (TextView) v;
			fd_type_text.setText(text.getText().toString());
			popupWindow.dismiss();
		}

	}

	class feedOnclick implements View.OnClickListener {

		public void onClick(View v) {

			// A new full-screen, focusable popup is built on every tap, all sharing
			// feed_dialog_view; the empty BitmapDrawable background is what lets an outside tap
			// close it.
			popupWindow = new PopupWindow(feed_dialog_view,
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 设置允许在外点击消失
			popupWindow.showAtLocation(v, Gravity.RIGHT, 0, 0);
		}

	}

	/**
	 * Credentials come from shared preferences and default to empty strings when none are stored.
	 */
	private void submitYijian() {
		SharedPrenfenceUtil sp = new SharedPrenfenceUtil(this);
		getProgressDialog().showLoadDataProgress("正在提交意见，请稍后...");
		List<RequestParameter> parameters = new ArrayList<RequestParameter>();
		parameters.add(new RequestParameter("uname", sp.getStringValue(
				"dorratia_account", "")));
		parameters.add(new RequestParameter("upass", sp.getStringValue(
				"dorratia_password", "")));
		parameters.add(new RequestParameter("typeid", yijianID));
		parameters.add(new RequestParameter("content", feedback_input_edit
				.getText().toString()));
		AsyncHttpPost httpPost = new AsyncHttpPost(
				InterfaceURL.URL_tiyijian_insert, parameters,
				new RequestResultCallback() {
					// The reply is read as a status digit at index 0 and a message from index 2
					// on; "0,ok" sends what 3 with "ok", "1,err" sends what 4 with "err", and any
					// other first digit sends what 4 with a fixed text. A null or empty reply
					// sends no message.
					public void onSuccess(String str) {

						if (str != null && !"".equals(str)) {
							// 成功
							if (str.substring(0, 1).equals("0")) {
								Message msg = new Message();
								msg.what = 3;
								msg.obj = str.substring(2, str.length());
								mHandler.sendMessage(msg);

							} else {
								Message msg = new Message();
								msg.what = 4;
								if(str.substring(0, 1).equals("1")){
									msg.obj = str.substring(2, str.length());
								}else{
									msg.obj="你输入了非法字符，请重新";
								}
								mHandler.sendMessage(msg);
							}
						}
					}

					public void onFail(Exception ex) {
						Message msg = new Message();
						msg.what = 4;
						msg.obj = "操作失败，请重试！";
						mHandler.sendMessage(msg);
						ex.printStackTrace();
					}
				});
		// The request runs on the shared pool and is also added to BaseRequest's shared list.
		DefaultThreadPool.getInstance().execute(httpPost);
		BaseRequest.getBaseRequests().add(httpPost);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_submitBtn:
			// Only an exactly empty text is rejected; text made of spaces is still sent.
			if (!"".equals(feedback_input_edit.getText().toString())) {
				submitYijian();
			} else {
				ToastUtil.showLongToast(mContext.get(), "请输入正确的内容后再点击提交！");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

}
