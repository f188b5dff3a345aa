/*
 * Runs a one-to-one chat screen for a single friend, who is passed in as a serialized FriendsInfor
 * extra. It loads the stored conversation, shows it through ChatMsgViewAdapter, and sends text,
 * emoji tags, hold-to-talk voice clips and picked pictures. Each outgoing item is saved with
 * MessageDB, appended to mDataArrays and shown before it is handed to MessageController. Incoming
 * text, picture and voice events arrive as strings in getMessage, and upload progress arrives
 * through the im.pic.sendPercent broadcast; both find the matching row by file name and update it
 * in place. Voice capture is split between the touch listener on the UI thread and the ImgThread
 * sampler, which share the static RECORD_STATE, recordTime and voiceValue and report back through
 * imgHandle.
 */
package com.valriren.smartphone.im;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valriren.smartphone.NgnApplication;
import com.valriren.smartphone.im.bean.ChatMsgEntity;
import com.valriren.smartphone.im.bean.FriendsInfor;
import com.valriren.smartphone.im.bean.MyActivity;
import com.valriren.smartphone.im.util.AudioRecorder;
import com.valriren.smartphone.im.util.ImageCompressUtil;
import com.valriren.smartphone.im.util.MessageController;
import com.valriren.smartphone.im.util.MessageDB;
import com.valriren.smartphone.im.util.MyDate;
import com.valriren.smartphone.util.Constant;
import com.valriren.smartphone.util.ResourceReader;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.doubango.ngn.sip.NgnAVSession;

/**
 * Every member below assumes friendsInfor was read from the launching intent in onCreate; initView
 * dereferences it at once, so the friendsInfor extra is required.
 */
public class MessageIntoActivity extends MyActivity implements View.OnClickListener {

	/**
	 * Backing list shared with mAdapter. Rows are appended here and the adapter is then notified,
	 * so list index i is adapter position i, which the progress and download-over handlers rely on
	 * when mapping rows to visible children.
	 */
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	private ListView mListView;
	private EditText mEditTextContent;
	private Button mBtnSend;
	private Button mBtnBack;// 发送或返回键
	private ChatMsgViewAdapter mAdapter;
	private SimpleDateFormat format;

	private FriendsInfor friendsInfor;
	private MessageController mController;
	private MessageDB messageDB;

	private String contString, userId;
	private TextView mFriendName;

	private Button more, yuyin, press;
	private View moremenu;
	private ImageView face, vedio, audio, picture,weizhi;
	private View moremenu2;
	/**
	 * True while both the extra menu and the emoji grid are hidden; bt_more toggles it, and focus
	 * on the text box resets it.
	 */
	private boolean isMoreHidden = true;
	/**
	 * True in keyboard mode and false while the hold-to-talk button replaces the text box;
	 * bt_yuyin flips it.
	 */
	private boolean isTextInput = true;
	private GridView gridview;

	private InputMethodManager imm;
	
	
	private final static int MESSAGE = 1;// 消息

	private final static int FILE = 2;// 文件

	private sendPicPercentReceiver sendPicReceiver;

	public NgnAVSession mSession;
	
	/**
	 * Cap on recordTime, in seconds, at which ImgThread posts message 0; a value of 0 turns the
	 * check off.
	 */
	private static int MAX_TIME = Integer.MAX_VALUE;

	/**
	 * Clips whose recordTime stays under this many seconds are rejected with showWarnToast and are
	 * not sent.
	 */
	private static int MIN_TIME = 1;
	private AudioRecorder recorder;

	private static int RECORD_NO = 0;// 不在录音

	private static int RECORD_ING = 1;// 正在录音

	private static int RECORD_END = 2;// 录音结束
	/**
	 * Static, and written by both the UI thread and ImgThread. Its value keeps the sampler loop
	 * running and stops a second recording from starting while one runs.
	 */
	private static int RECORD_STATE = 0;// 录音的状态
	/**
	 * Seconds counted by ImgThread in 0.2 steps, one step per 200 ms sleep, measured from when the
	 * sampler starts.
	 */
	private static float recordTime = 0.0f; // 录音的时间
	/**
	 * Last amplitude read from the recorder. setDialogImage maps it to one of fourteen level
	 * images, and it is reset to 0 after each stop.
	 */
	private static double voiceValue = 0.0; // 麦克风获取的音量值
	private ImageView dialog_img;
	private Dialog dialog;
	private Thread recordThread;

	/**
	 * Emoji drawable ids, resolved while the activity object is being constructed, through
	 * NgnApplication's context. The order here is the grid order, and getface maps each id back to
	 * its text tag.
	 */
	private int[] imageId = { getDrawableResIdbyName("ai"), getDrawableResIdbyName("danu"), getDrawableResIdbyName("daxiao"),
			getDrawableResIdbyName("deyi"), getDrawableResIdbyName("ding"), getDrawableResIdbyName("haixiu"), getDrawableResIdbyName("jingya"),
			getDrawableResIdbyName("jiong"), getDrawableResIdbyName("ku"), getDrawableResIdbyName("kuanghan"), getDrawableResIdbyName("nanguo"),
			getDrawableResIdbyName("nu"), getDrawableResIdbyName("qinqin"), getDrawableResIdbyName("shuai"), getDrawableResIdbyName("tiaopi"),
			getDrawableResIdbyName("weixiao"), getDrawableResIdbyName("wuyu"), getDrawableResIdbyName("xieyanxiao"), getDrawableResIdbyName("yun"),
			getDrawableResIdbyName("zhuangzuixiao") };

	/**
	 * Grid adapter over imageId. A position serves as both the item and its id, and recycled
	 * ImageViews are reused so that only the drawable changes per cell.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageview;
			if (convertView == null) {
				imageview = new ImageView(MessageIntoActivity.this);
				imageview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageview.setPadding(1, 1, 1, 1);
			} else {
				imageview = (ImageView) convertView;
			}
			imageview.setImageResource(imageId[position]);
			return imageview;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return imageId.length;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceReader.read(this, "layout", "valriren_smartphone_message_into"));
		// Must run before initView, which reads the friend's name and number from this object.
		friendsInfor = (FriendsInfor) getIntent().getSerializableExtra("friendsInfor");
		messageDB = new MessageDB(this);
		mController = MessageController.getInstance();
		initView();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// 获取图片发送时候的进度数，开启一个广播来接收发送进度并显示
		IntentFilter intentFilter = new IntentFilter("im.pic.sendPercent");
		// Registered for the whole life of the activity and unregistered in onDestroy; the
		// receiver updates the sending-percentage label on visible picture rows.
		sendPicReceiver = new sendPicPercentReceiver();
		registerReceiver(sendPicReceiver, intentFilter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The conversation is rebuilt on every start, not only on create, so messages stored while
		// the screen was stopped appear when it returns.
		initData();
	}

	public void initView() {
		mListView = (ListView) findViewById(getIdResbyName("message_content_listView"));
		mBtnSend = (Button) findViewById(getIdResbyName("send_message_button"));
		mBtnSend.setOnClickListener(this);
		mBtnBack = (Button) findViewById(getIdResbyName("message_btn"));
		mBtnBack.setOnClickListener(this);
		mFriendName = (TextView) findViewById(getIdResbyName("message_name_ext"));
		// The real name is used when present and non-empty; otherwise the phone number becomes the
		// title.
		if (friendsInfor.getRealName() != null && !"".equals(friendsInfor.getRealName())) {
			mFriendName.setText(friendsInfor.getRealName());
		} else {
			mFriendName.setText(friendsInfor.getPhoneNumber());
		}

		moremenu = findViewById(getIdResbyName("moremenu"));

		mEditTextContent = (EditText) findViewById(getIdResbyName("send_message_edittext"));
		mEditTextContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focusing the text box closes both menus so they do not stay open under the
				// keyboard; nothing changes if they are already hidden.
				if (hasFocus) {
					if (!isMoreHidden) {
						moremenu.setVisibility(View.GONE);
						moremenu2.setVisibility(View.GONE);
						isMoreHidden = !isMoreHidden;
					}
				}

			}
		});
		more = (Button) findViewById(getIdResbyName("bt_more"));
		more.setOnClickListener(this);
		yuyin = (Button) findViewById(getIdResbyName("bt_yuyin"));
		yuyin.setOnClickListener(this);
		moremenu2 = findViewById(getIdResbyName("moremenu2"));
		face = (ImageView) findViewById(getIdResbyName("imageView1"));
		face.setOnClickListener(this);
		vedio = (ImageView) findViewById(getIdResbyName("imageView2"));
		vedio.setOnClickListener(this);
		audio = (ImageView) findViewById(getIdResbyName("imageView4"));
		audio.setOnClickListener(this);
		weizhi = (ImageView) findViewById(getIdResbyName("imageView5"));
		weizhi.setOnClickListener(this);
		picture = (ImageView) findViewById(getIdResbyName("imageView3"));
		picture.setOnClickListener(this);

		gridview = (GridView) findViewById(getIdResbyName("gridView1"));
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Appends the tapped emoji's tag to the text box; the tag goes out as ordinary
				// text only when send is pressed.
				getface(position);
			}
		});

		press = (Button) findViewById(getIdResbyName("bt_say"));

		press.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A second press while RECORD_ING is ignored, so only one recorder and one
					// sampler run at a time.
					if (RECORD_STATE != RECORD_ING) {
						// The file name is the current time in milliseconds, so each press writes
						// a new clip.
						recorder = new AudioRecorder("" + System.currentTimeMillis());
						RECORD_STATE = RECORD_ING;
						// The dialog has to exist before mythread starts, because the sampler's
						// messages update dialog_img.
						showVoiceDialog();
						try {
							recorder.start();
						} catch (IOException e) {
							e.printStackTrace();
						}
						mythread();

					}
					break;
				case MotionEvent.ACTION_UP:

					// A release that comes while not recording is ignored, for example after the
					// cap path in imgHandle has already ended the clip.
					if (RECORD_STATE == RECORD_ING) {
						// The state is set to RECORD_END before stopping so ImgThread leaves its
						// loop and stops sampling the recorder.
						RECORD_STATE = RECORD_END;
						if (dialog.isShowing()) {
							dialog.dismiss();

						}
						try {
							recorder.stop();
							voiceValue = 0.0;
						} catch (IOException e) {
							e.printStackTrace();
						}

						// Example: after a release at about 600 ms, recordTime is near 0.6, which
						// is below MIN_TIME 1, so the clip is not sent and the state returns to
						// RECORD_NO. A longer clip keeps RECORD_END and goes to sendVoice.
						if (recordTime < MIN_TIME) {

							showWarnToast();

							RECORD_STATE = RECORD_NO;

						} else {

							Toast.makeText(MessageIntoActivity.this, "录音时间：" + (int) recordTime, Toast.LENGTH_LONG).show();
							sendVoice(recorder.path, recorder.fileName);

						}
					}
					break;
				}

				// Returning false leaves the event unconsumed by this listener.
				return false;
			}
		});

	}

	void showVoiceDialog() {

		// A new dialog is built for each press, with its style and layout looked up by name at run
		// time.
		dialog = new Dialog(MessageIntoActivity.this, ResourceReader.read(this, "style", "DialogStyle"));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(ResourceReader.read(this, "layout", "valriren_smartphone_my_dialog"));
		dialog_img = (ImageView) dialog.findViewById(getIdResbyName("dialog_img"));

		dialog.show();

	}

	void mythread() {

		// A fresh Thread is created each time because a Java thread cannot be started twice; the
		// Runnable itself is reused.
		recordThread = new Thread(ImgThread);

		recordThread.start();

	}

	/**
	 * Created with the activity on the UI thread, so ImgThread posts here rather than touching
	 * views itself; what 1 refreshes the level image.
	 */
	Handler imgHandle = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			// What 0 does is set by ImgThread's cap check. This path ends the recording and shows
			// the duration, but unlike the touch-release path it never calls sendVoice.
			case 0:

				if (RECORD_STATE == RECORD_ING) {

					RECORD_STATE = RECORD_END;

					if (dialog.isShowing()) {

						dialog.dismiss();

					}

					try {

						recorder.stop();

						voiceValue = 0.0;

					} catch (IOException e) {

						e.printStackTrace();

					}

					// Both stop paths reject the same short clips.
					if (recordTime < MIN_TIME) {

						showWarnToast();

						RECORD_STATE = RECORD_NO;

					} else {

						Toast.makeText(MessageIntoActivity.this, "录音时间：" + (int) recordTime, Toast.LENGTH_LONG).show();

					}

				}

				break;

			case 1:

				setDialogImage();

				break;

			default:

				break;

			}

		}

	};

	/**
	 * Sampler loop that runs until RECORD_STATE leaves RECORD_ING. It wakes every 200 ms to
	 * advance recordTime and post the current amplitude.
	 */
	private Runnable ImgThread = new Runnable() {

		@Override
		public void run() {

			// Reset on the sampler thread, so the count starts when sampling starts.
			recordTime = 0.0f;

			while (RECORD_STATE == RECORD_ING) {

				if (recordTime >= MAX_TIME && MAX_TIME != 0) {

					imgHandle.sendEmptyMessage(0);

				} else {

					try {

						Thread.sleep(200);

						recordTime += 0.2;

						// The state is read again after the 200 ms sleep, because the finger can
						// lift during the sleep.
						if (RECORD_STATE == RECORD_ING) {

							voiceValue = recorder.getAmplitude();

							imgHandle.sendEmptyMessage(1);

						}

					} catch (InterruptedException e) {

						e.printStackTrace();

					}

				}

			}

		}

	};

	/**
	 * Builds a centred custom toast with an image above white text. Both stop paths call it when a
	 * clip is too short.
	 */
	void showWarnToast() {

		Toast toast = new Toast(MessageIntoActivity.this);

		LinearLayout linearLayout = new LinearLayout(MessageIntoActivity.this);

		linearLayout.setOrientation(LinearLayout.VERTICAL);

		linearLayout.setPadding(20, 20, 20, 20);

		// 定义一个ImageView显示在Toast的上边

		ImageView imageView = new ImageView(MessageIntoActivity.this);

		imageView.setImageResource(getDrawableResIdbyName("voice_to_short"));

		TextView mTv = new TextView(MessageIntoActivity.this);

		mTv.setText("时间太短   录音失败");

		mTv.setTextSize(14);

		mTv.setTextColor(Color.WHITE);

		// 将ImageView和ToastView合并到Layout中

		linearLayout.addView(imageView);

		linearLayout.addView(mTv);

		linearLayout.setGravity(Gravity.CENTER);

		linearLayout.setBackgroundResource(getDrawableResIdbyName("record_bg"));

		toast.setView(linearLayout);

		toast.setGravity(Gravity.CENTER, 0, 0);

		toast.show();

	}

	/**
	 * Maps voiceValue to one of fourteen images using ascending thresholds from 200 to 28000. For
	 * example, an amplitude of 3000 falls between 1600 and 3200 and shows record_animate_05, while
	 * anything under 200 shows record_animate_01.
	 */
	void setDialogImage() {

		if (voiceValue < 200.0) {

			dialog_img.setImageResource(getDrawableResIdbyName("record_animate_01"));

		}

		else if (voiceValue > 200.0 && voiceValue < 400) {

			dialog_img.setImageResource(getDrawableResIdbyName("record_animate_02"));

		}

		else if (voiceValue > 400.0 && voiceValue < 800) {

			dialog_img.setImageResource(getDrawableResIdbyName("record_animate_03"));

		}

		else if (voiceValue > 800.0 && voiceValue < 1600) {

			dialog_img.setImageResource(getDrawableResIdbyName("record_animate_04"));

		}

		else if (voiceValue > 1600.0 && voiceValue < 3200) {

			dialog_img.setImageResource(getDrawableResIdbyName("record_animate_05"));

		}

		else if (voiceValue > 3200.0 && voiceValue < 5000) {

			dialog_img.setImageResource(getDrawableResIdbyName("record_animate_06"));

		}

		else if (voiceValue > 5000.0 && voiceValue < 7000) {

			dialog_img.setImageResource(getDrawableResIdbyName("record_animate_07"));

		}

		else if (voiceValue > 7000.0 && voiceValue < 10000.0) {

			dialog_img.setImageResource(getDrawableResIdbyName("record_animate_08"));

		}

		else if (voiceValue > 10000.0 && voiceValue < 14000.0) {

			dialog_img.setImageResource(getDrawableResIdbyName("record_animate_09"));

		}

		else if (voiceValue > 14000.0 && voiceValue < 17000.0) {

			dialog_img.setImageResource(getDrawableResIdbyName("record_animate_10"));

		}

		else if (voiceValue > 17000.0 && voiceValue < 20000.0) {

			dialog_img.setImageResource(getDrawableResIdbyName("record_animate_11"));

		}

		else if (voiceValue > 20000.0 && voiceValue < 24000.0) {

			dialog_img.setImageResource(getDrawableResIdbyName("record_animate_12"));

		}

		else if (voiceValue > 24000.0 && voiceValue < 28000.0) {

			dialog_img.setImageResource(getDrawableResIdbyName("record_animate_13"));

		}

		else if (voiceValue > 28000.0) {

			dialog_img.setImageResource(getDrawableResIdbyName("record_animate_14"));

		}

	}

	@Override
	public void onClick(View v) {
		// Each branch resolves an id by name and compares it with the clicked view's id; the first
		// match handles the click.
		if (v.getId() == getIdResbyName("send_message_button")) {// 发送按钮
			sendTextMessage();
		} else if (v.getId() == getIdResbyName("message_btn")) {
			finish();
		} else if (v.getId() == getIdResbyName("bt_more")) {
			// Opening the menu hides the keyboard first; closing it also hides the emoji grid in
			// moremenu2.
			if (isMoreHidden) {
				imm.hideSoftInputFromWindow(more.getWindowToken(), 0);
				moremenu.setVisibility(View.VISIBLE);
			} else {
				moremenu.setVisibility(View.GONE);
				moremenu2.setVisibility(View.GONE);
			}

			isMoreHidden = !isMoreHidden;
		} else if (v.getId() == getIdResbyName("bt_yuyin")) {
			// Voice mode hides the text box and send button, shows the hold-to-talk button, swaps
			// the toggle's icon and hides the keyboard. Text mode reverses all of this except the
			// keyboard.
			if (isTextInput) {
				mEditTextContent.setVisibility(View.GONE);
				mBtnSend.setVisibility(View.GONE);
				press.setVisibility(View.VISIBLE);
				Resources resources = this.getResources();
				Drawable btnDrawable = resources.getDrawable(getDrawableResIdbyName("bt_input"));
				yuyin.setBackgroundDrawable(btnDrawable);
				imm.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);
			} else {
				mEditTextContent.setVisibility(View.VISIBLE);
				mBtnSend.setVisibility(View.VISIBLE);
				press.setVisibility(View.GONE);
				Resources resources = this.getResources();
				Drawable btnDrawable = resources.getDrawable(getDrawableResIdbyName("bt_yuyin"));
				yuyin.setBackgroundDrawable(btnDrawable);
			}

			isTextInput = !isTextInput;
		} else if (v.getId() == getIdResbyName("imageView1")) {
			// The emoji grid replaces the extra menu. isMoreHidden stays false, so the next
			// bt_more click closes both.
			moremenu.setVisibility(View.GONE);
			moremenu2.setVisibility(View.VISIBLE);
		} else if (v.getId() == getIdResbyName("imageView3")) {
			// Request code 0 is the one onActivityResult checks before it compresses and sends the
			// chosen image.
			Intent intent = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent.setType("image/*");
			/* 使用Intent.ACTION_GET_CONTENT这个Action */
			intent.setAction(Intent.ACTION_GET_CONTENT);
			/* 取得相片后返回本画面 */
			startActivityForResult(intent, 0);
		} else if (v.getId() == getIdResbyName("imageView2")) {
			// imageView2 broadcasts an audiocall request and imageView4 a videocall request; the
			// call itself is left to whatever receives IMCHAT_CALL_BROADCAST.
			Intent audioIntent = new Intent("IMCHAT_CALL_BROADCAST");
			audioIntent.putExtra("IMCHAT_CALL_TYPE", "audiocall");
			sendBroadcast(audioIntent);
		} else if (v.getId() == getIdResbyName("imageView4")) {
			Intent audioIntent = new Intent("IMCHAT_CALL_BROADCAST");
			audioIntent.putExtra("IMCHAT_CALL_TYPE", "videocall");
			sendBroadcast(audioIntent);
		} else if (v.getId() == getIdResbyName("imageView5")) {
			friendsInfor.getLatitude();
			  // Opens the map with the friend's stored coordinates under the keys userLongitude
			  // and userLatitude.
			  Intent in=new Intent(MessageIntoActivity.this, BaiduMapActivity.class);
			  Bundle bundle=new Bundle();
				bundle.putDouble("userLongitude", friendsInfor.getLongitude());
				bundle.putDouble("userLatitude", friendsInfor.getLatitude());
				in.putExtras(bundle);
				startActivity(in);
			
		} 
	}

	/**
	 * 配置ListView
	 */
	public void initData() {

		// The pattern must match the date strings stored in entities, because
		// MyMessageSortComParator parses them with it.
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Cleared first because initData runs on every onStart; without this, each return to the
		// screen would duplicate the history.
		mDataArrays.clear();

		userId = friendsInfor.getUserId();

		// Published globally while this chat is open, and reset to empty in onDestroy.
		Constant.TOMUID = userId;
		List<ChatMsgEntity> list = messageDB.getMsg(friendsInfor.getUserId(), null);

		if (list.size() > 0) {
			for (ChatMsgEntity entity : list) {
				// Stored rows with an empty sender are attributed to this friend.
				if (entity.getFromuid().equals(""))
				{
					entity.setFromuid(friendsInfor.getUserId());
				}
				// Offline-file markers are kept out of the visible list; the second loop below
				// handles them.
				if (!(entity.getIsOffLineFile() == 1)) {

					entity.setFromDB(true);
					mDataArrays.add(entity);
				}
			}
			// Sorts oldest first by parsed date.
			Collections.sort(mDataArrays, new MyMessageSortComParator());

		}

		mAdapter = new ChatMsgViewAdapter(this, mDataArrays, mController);

		mListView.setAdapter(mAdapter);
		// Scrolls to the last, newest row.
		mListView.setSelection(mAdapter.getCount() - 1);
		// Iterates the full query result rather than mDataArrays, because the offline markers were
		// never added to mDataArrays.
		for (final ChatMsgEntity entity : list) {
			// 如果存在离线消息
			if (entity.getIsOffLineFile() == 1) {
				// 请求下载离线文件，然后删除本地的离线消息记录
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							// Each offline entry is downloaded 300 ms later on the main thread.
							// Once the download call returns without an IOException, MessageDB
							// deletes the offline records for that sender id.
							mController.downloadOfflineFile(entity.getCommand());
							messageDB.deleteOfflineMsg(entity.getFromuid());
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}, 300);

			}
		}
	}

	/**
	 * 发送文本消息
	 */
	void sendTextMessage() {
		// Empty input sends nothing. Otherwise the text is saved and shown before
		// MessageController sends it to userId.
		contString = mEditTextContent.getText().toString();

		if (contString.length() > 0)
		// 内容大于零才发送
		{
			ChatMsgEntity entity = new ChatMsgEntity();
			// Rows store the friend's id as fromuid whatever the direction; the direction is
			// carried by msgType and messageType.
			entity.setFromuid(friendsInfor.getUserId());
			entity.setToUid(Constant.FROMUID);
			entity.setDate(MyDate.getDateEN());
			entity.setMessage(contString);
			entity.setMessageType(ChatMsgEntity.TYPE_MESSAGE_SEND);
			entity.setMsgType(false);// 是否是收消息
			messageDB.saveMsg(friendsInfor.getUserId(), entity);

			mDataArrays.add(entity);
			mAdapter.notifyDataSetChanged();// 通知ListView，数据已发生改变
			mEditTextContent.setText("");// 清空编辑框数据
			mListView.setSelection(mListView.getCount() - 1);
			// 发送一条消息
			if (mController != null) {
				mController.sendMessage(contString, userId);
			}
		}
	}

	/**
	 * Voice clips are stored with fileType 2. The row is saved and shown before the file goes to
	 * MessageController, and any exception in these steps is only logged, so the steps after the
	 * failing one are skipped.
	 */
	void sendVoice(String path, String fileName) {
		try {
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setFromuid(friendsInfor.getUserId());
			entity.setToUid(Constant.FROMUID);
			entity.setDate(MyDate.getDateEN());
			entity.setFilePath(path);
			entity.setFileName(fileName);
			entity.setFileType(2);
			entity.setMsgType(false);
			entity.setMessageType(ChatMsgEntity.TYPE_VOICE_SEND);
			messageDB.saveMsg(friendsInfor.getUserId(), entity);
			mDataArrays.add(entity);
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mListView.getCount() - 1);
			// 文件传输

			if (mController != null) {

				mController.sendFile(path, fileName, userId);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送图片消息
	 * 
	 * @param path
	 *            图片路径
	 */
	void sendPicture(String path) {
		try {
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setFromuid(friendsInfor.getUserId());
			entity.setToUid(Constant.FROMUID);
			entity.setDate(MyDate.getDateEN());
			entity.setMessage(path);
			entity.setMsgType(false);
			String fName = path.trim();
			File tempFile = new File(fName);
			// Prefixing the millisecond clock makes the name unique per send. For example,
			// /x/a.jpg sent at clock 1234 becomes 1234_a.jpg, which is the name that progress
			// broadcasts and PICTURE_UPLOAD_OVER later match on.
			String fileName = System.currentTimeMillis() + "_" + tempFile.getName();
			entity.setFileName(fileName);
			entity.setFilePath(path);
			// fileType 1 marks a picture.
			entity.setFileType(1);
			entity.setSendMsg(true);
			entity.setMsgType(false);

			// 发送状态 1：正在发送
			entity.setIsSending(1);
			entity.setMessageType(ChatMsgEntity.TYPE_PIC_SEND);
			messageDB.saveMsg(friendsInfor.getUserId(), entity);

			mDataArrays.add(entity);
			mAdapter.notifyDataSetChanged();// 通知ListView，数据已发生改变
			mListView.setSelection(mListView.getCount() - 1);
			// 文件传输

			if (mController != null) {

				mController.sendFile(path, fileName, userId);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		// A user id must parse as a decimal int here or parseInt throws; a null id leaves chatID
		// unchanged.
		if (friendsInfor.getUserId() != null) {
			Constant.chatID = Integer.parseInt(friendsInfor.getUserId());
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Clears the open-chat marker set in initData.
		Constant.TOMUID = "";
		messageDB.close();
		// Pairs with the registration in onCreate.
		unregisterReceiver(sendPicReceiver);
	}

	/**
	 * Orders rows by the date parsed with format. If either date fails to parse, the pair counts
	 * as equal (0); otherwise a row one second older than another compares as -1 and sorts first.
	 */
	class MyMessageSortComParator implements Comparator<ChatMsgEntity> {

		@Override
		public int compare(ChatMsgEntity lhs, ChatMsgEntity rhs) {
			int flag = 0;
			// <0 lhs 在rhs之前，0，不变，>0 rhs在lhs之前
			try {
				long lhsTime = format.parse(lhs.getDate()).getTime();
				long rhsTime = format.parse(rhs.getDate()).getTime();
				flag = lhsTime > rhsTime ? 1 : lhsTime < rhsTime ? -1 : 0;
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return flag;
		}
	};

	/**
	 * 接收到Server返回的数据
	 * 
	 * @param msg
	 *            返回的消息
	 */
	@Override
	public void getMessage(String msg) {
		// 接受的信息
		if (!msg.equals("")) {
			// 关于自定义的CMD命令格式的信息处理
			if (msg.contains("<cmd=")) {
				// The token after <cmd= up to the next > selects the command; this branch handles
				// only MESSAGE.
				if (msg.split("<cmd=")[1].split(">")[0].equals("MESSAGE")) {
					// Fields are taken by position among the >-separated pieces. Piece 5 minus its
					// first 9 characters is the sender id, and piece 6 minus its first 5 is the
					// text, so the incoming format must keep these offsets.
					String[] getIfor = msg.split(">");
					String ms = getIfor[6].substring(5);
					String fromuserId = getIfor[5].substring(9);

					// Only messages whose sender equals this chat's userId are appended; received
					// text is shown here but not saved to MessageDB.
					if (fromuserId.equals(userId)) {
						ChatMsgEntity entity = new ChatMsgEntity(friendsInfor.getUserId(), Constant.FROMUID, MyDate.getDateEN(), ms, 0, true, "", "");
						entity.setFileType(0);// 收消息
						entity.setMessageType(ChatMsgEntity.TYPE_MESSAGE_RECEIVE);
						mDataArrays.add(entity);
						mAdapter.notifyDataSetChanged();
						mListView.setSelection(mListView.getCount() - 1);
					}

				}
				// 接收到图片
				else if (msg.startsWith("RECEIVER_PIC")) {
					// Picture notices are reached only when the string also contains <cmd= and the
					// command is not MESSAGE. The file name is the text between <filename= and the
					// next >.
					String fileName = msg.split("<filename=")[1].split(">")[0];
					String filePath = null;

					// 正在下载的文件路径
					if (Constant.downingFiles.containsKey(fileName)) {
						// If the file is not in Constant.downingFiles, the row is saved with a
						// null path.
						filePath = Constant.downingFiles.get(fileName);

					}
					ChatMsgEntity entity = new ChatMsgEntity();
					entity.setFromuid(friendsInfor.getUserId());
					entity.setToUid(Constant.FROMUID);
					entity.setDate(MyDate.getDateEN());
					entity.setMsgType(true);
					entity.setFileType(1);
					entity.setCommand(msg.split("\\|")[1]);// 消息接收命令
					entity.setFilePath(filePath);// 获取文件路径
					entity.setFileName(fileName);

					// Marked as still receiving; PICTURE_DOWNLOAD_OVER later sets it to
					// SENDINGOVER.
					entity.setIsSending(1);// 正在接收
					entity.setMessageType(ChatMsgEntity.TYPE_PIC_RECEIVE);
					messageDB.saveMsg(friendsInfor.getUserId(), entity);
					mDataArrays.add(entity);
					// 根据图片是否接收完成，设置图片的进度条样式
					mAdapter.setReceiveTaskOver(false);
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mListView.getCount() - 1);

				}
			}
			// 语音下载结束
			else if (msg.startsWith("VOICE_DOWNLOAD_OVER")) {
				// The format is tag|fileName, so VOICE_DOWNLOAD_OVER|v1 yields v1. Its path is
				// read from Constant.downingFiles and removed from it, and stays null when absent.
				String fileName = msg.split("\\|")[1];
				String filePath = null;
				if (Constant.downingFiles.containsKey(fileName)) {
					filePath = Constant.downingFiles.get(fileName);
					Constant.downingFiles.remove(fileName);
				}
				ChatMsgEntity entity = new ChatMsgEntity();
				entity.setFromuid(friendsInfor.getUserId());
				entity.setToUid(Constant.FROMUID);
				entity.setDate(MyDate.getDateEN());
				entity.setMsgType(true);
				entity.setFileType(2);
				entity.setCommand(msg);
				String filepath = filePath;
				entity.setFilePath(filepath);
				entity.setFileName(fileName);
				entity.setMessageType(ChatMsgEntity.TYPE_VOICE_RECEIVE);
				messageDB.saveMsg(friendsInfor.getUserId(), entity);
				mDataArrays.add(entity);
				mAdapter.notifyDataSetChanged();// 通知ListView，数据已发生改变
				mListView.setSelection(mListView.getCount() - 1);
			}
			// 图片下载结束，下载成功
			else if (msg.startsWith("PICTURE_DOWNLOAD_OVER")) {
				// Same tag|fileName split; here the path defaults to an empty string when the file
				// is not in Constant.downingFiles.
				String fileName = msg.split("\\|")[1];
				String filePath = "";
				if (Constant.downingFiles.containsKey(fileName)) {
					filePath = Constant.downingFiles.get(fileName);
					Constant.downingFiles.remove(fileName);
				}
				// MessageDB is updated for this file before the in-memory row is changed.
				messageDB.updateSendingStatus(userId, fileName);
				int position = -1;
				View view = null;
				int startPos = mListView.getFirstVisiblePosition();
				// Scans every row, and the last received picture with this name wins. Its view is
				// the list child at i minus the first visible position: row 12 with first visible
				// row 10 is child 2. Rows above the screen get no view, and rows below it get null
				// from getChildAt.
				for (int i = 0; i < mDataArrays.size(); i++) {
					ChatMsgEntity entity = mDataArrays.get(i);
					if (entity.getMessageType() == ChatMsgEntity.TYPE_PIC_RECEIVE && entity.getFileName().equals(fileName)) {
						position = i;
						if (i - startPos >= 0) {
							view = mListView.getChildAt(i - startPos);
						}
					}
				}
				if (position >= 0) {
					ChatMsgEntity entity = mDataArrays.get(position);
					entity.setIsSending(ChatMsgEntity.SENDINGOVER);
				}
				System.out.println("PIC receiverd over: " + position);
				// Only a row that is on screen is patched directly. If its tag is not the
				// image-from holder, the cast throws and the whole list is redrawn instead.
				if (view != null) {
					try {
						ChatMsgViewAdapter.ViewHolder_imageFrom viewHolder = (ChatMsgViewAdapter.ViewHolder_imageFrom) view.getTag();
						viewHolder.ll_loading.setVisibility(View.GONE);
						viewHolder.iv_image.setImageBitmap(mAdapter.picUtil(filePath));
					} catch (Exception e) {
						mAdapter.notifyDataSetChanged();
						e.printStackTrace();
					}
				}
			}
			/**
			 * 文件上传OK
			 */
			else if (msg.startsWith("PICTURE_UPLOAD_OVER")) {
				// Same lookup as the download case, but for sent pictures; finishing only hides
				// the sending overlay.
				String fileName = msg.split("\\|")[1];
				messageDB.updateSendingStatus(userId, fileName);
				// 上传OK，停止进度条
				int position = -1;
				View view = null;
				int startPos = mListView.getFirstVisiblePosition();
				for (int i = 0; i < mDataArrays.size(); i++) {

					ChatMsgEntity entity = mDataArrays.get(i);
					if (entity.getMessageType() == ChatMsgEntity.TYPE_PIC_SEND && entity.getFileName().equals(fileName)) {
						position = i;
						if (i - startPos >= 0) {
							view = mListView.getChildAt(i - startPos);
						}
					}
				}

				if (position >= 0) {
					ChatMsgEntity entity = mDataArrays.get(position);
					entity.setIsSending(ChatMsgEntity.SENDINGOVER);
				}
				if (view != null) {
					try {
						ChatMsgViewAdapter.ViewHolder_imageTo viewHolder = (ChatMsgViewAdapter.ViewHolder_imageTo) view.getTag();
						viewHolder.ll_sending.setVisibility(View.GONE);

					} catch (Exception e) {
						mAdapter.notifyDataSetChanged();
						e.printStackTrace();
					}
				}

			}
		}
	}

	/**
	 * 输入表情
	 */

	public void getface(int position) {
		// Appends the tag for the tapped face to whatever has been typed, so text hi plus the
		// first grid cell becomes hi[爱]. Each branch compares resource ids, so the tags follow
		// imageId's order.
		String contString = mEditTextContent.getText().toString();
		if (imageId[position] == getDrawableResIdbyName("ai")) {
			contString += "[爱]";
		}

		else if (imageId[position] == getDrawableResIdbyName("danu")) {
			contString += "[大怒]";
		}

		else if (imageId[position] == getDrawableResIdbyName("daxiao")) {
			contString += "[大笑]";
		}

		else if (imageId[position] == getDrawableResIdbyName("deyi")) {
			contString += "[得意]";
		}

		else if (imageId[position] == getDrawableResIdbyName("ding")) {
			contString += "[盯]";
		}

		else if (imageId[position] == getDrawableResIdbyName("haixiu")) {
			contString += "[害羞]";
		}

		else if (imageId[position] == getDrawableResIdbyName("jingya")) {
			contString += "[惊讶]";
		}

		else if (imageId[position] == getDrawableResIdbyName("jiong")) {
			contString += "[囧]";
		}

		else if (imageId[position] == getDrawableResIdbyName("ku")) {
			contString += "[酷]";
		}

		else if (imageId[position] == getDrawableResIdbyName("kuanghan")) {
			contString += "[狂汗]";
		}

		else if (imageId[position] == getDrawableResIdbyName("nanguo")) {
			contString += "[难过]";
		}

		else if (imageId[position] == getDrawableResIdbyName("nu")) {
			contString += "[怒]";
		}

		else if (imageId[position] == getDrawableResIdbyName("qinqin")) {
			contString += "[亲亲]";
		}

		else if (imageId[position] == getDrawableResIdbyName("shuai")) {
			contString += "[衰]";
		}

		else if (imageId[position] == getDrawableResIdbyName("tiaopi")) {
			contString += "[调皮]";
		}

		else if (imageId[position] == getDrawableResIdbyName("weixiao")) {
			contString += "[微笑]";
		}

		else if (imageId[position] == getDrawableResIdbyName("wuyu")) {
			contString += "[无语]";
		}

		else if (imageId[position] == getDrawableResIdbyName("xieyanxiao")) {
			contString += "[斜眼笑]";
		}

		else if (imageId[position] == getDrawableResIdbyName("yun")) {
			contString += "[晕]";
		}

		else if (imageId[position] == getDrawableResIdbyName("zhuangzuixiao")) {
			contString += "[装醉笑]";
		}

		mEditTextContent.setText(contString);		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 压缩选中的图片后发送

		if (resultCode == RESULT_OK) {
			// 0 is the request code of the picture picker started in onClick.
			if (requestCode == 0) {

				// The picked image is compressed before sending; a null path means compression
				// failed, and nothing is sent.
				String path = ImageCompressUtil.compressImage(this, getPathFromUri(data));
				if (path == null) {
					Toast.makeText(this, "压缩图片失败,请重新选择！", Toast.LENGTH_SHORT).show();
				} else {
					sendPicture(path);

				}

			}

		} else {
			Log.e("获取结果", "ActivityResult resultCode error");
		}

	}

	/**
	 * Resolves the returned Uri to a file path through the media store's DATA column; if the query
	 * gives no cursor, the Uri's own path is returned.
	 */
	private String getPathFromUri(Intent data) {
		Uri uri = data.getData();
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = this.managedQuery(uri, proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		return uri.getPath();
	}

	/**
	 * 获取发送图片状态的广播接收器.
	 * */

	class sendPicPercentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The percentage defaults to 0 when the extra is missing.
			int percent = intent.getIntExtra("sendPercent", 0);
			String filename = intent.getStringExtra("filename");
			View view = null;
			int startPos = mListView.getFirstVisiblePosition();
			int endPos = mListView.getLastVisiblePosition();
			// Searches only visible rows, using mDataArrays index i for list position i and child
			// index i minus the first visible position.
			for (int i = startPos; i <= endPos; i++) {

				ChatMsgEntity entity = mDataArrays.get(i);
				if (entity.getMessageType() == ChatMsgEntity.TYPE_PIC_SEND && entity.getFileName().equals(filename)) {
					view = mListView.getChildAt(i - startPos);
				}
			}
			// At 100 or more the sending overlay is hidden; below that it is shown with its label
			// set, for example, to 45%.
			if (percent >= 100) {
				if (view != null) {
					ChatMsgViewAdapter.ViewHolder_imageTo viewHolder = (ChatMsgViewAdapter.ViewHolder_imageTo) view.getTag();
					viewHolder.ll_sending.setVisibility(View.GONE);
				}
			} else {

				if (view != null) {
					ChatMsgViewAdapter.ViewHolder_imageTo viewHolder = (ChatMsgViewAdapter.ViewHolder_imageTo) view.getTag();
					viewHolder.ll_sending.setVisibility(View.VISIBLE);
					viewHolder.tv_sendPercent.setText(percent + "%");

				}
			}
		}

	}

	/**
	 * 获取图片名称获取图片的资源id的方法
	 */
	private int getDrawableResIdbyName(String name) {
		// Returns the drawable id for a name through ResourceReader and the application context;
		// getface calls it once per comparison, so each tap resolves the names again.
		return ResourceReader.read(NgnApplication.getContext(), "drawable", name);

	}

	/**
	 * 获取组建的id值
	 */
	private int getIdResbyName(String name) {
		// Resolves view ids by name in the same way; onClick calls it for each branch it tests.
		return ResourceReader.read(NgnApplication.getContext(), "id", name);

	}
}
