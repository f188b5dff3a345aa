/*
 * Screen for one SIP audio/video call session, found by the id passed in the launching intent.
 * onCreate takes a reference on the session and registers a receiver for invite events.
 * handleSipEvent then picks the layout from the session state: it loads the in-call video view and
 * starts a blank-packet timer when the call connects, and it releases the session and camera and
 * finishes when the call ends. An orientation listener maps device rotation onto the session's
 * camera rotation and flip, while a proximity sensor swaps in a separate view when something is
 * near. sCountBlankPacket and sLastRotation are shared by the timer task, the listener and the
 * hang-up paths, and are reset to 0 and 1 whenever the call ends.
 */
package com.valriren.smartphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valriren.smartphone.util.Constant;
import com.valriren.smartphone.util.ResourceReader;

import java.util.TimerTask;

import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.events.NgnMediaPluginEventArgs;
import org.doubango.ngn.media.NgnCameraProducer;
import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.utils.NgnTimer;

/**
 * onClick tells its buttons apart by comparing view ids looked up by name through ResourceReader,
 * since this screen reads all its resources by name at run time.
 */
public class AudioVideoActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "AudioVideoActivity";
	private OrientationEventListener mListener;
	private BroadcastReceiver mBroadCastRecv;

	/**
	 * Records which layout mMainLayout currently holds, so loadInCallView and loadProxSensorView
	 * do not rebuild a view that is already showing.
	 */
	private enum ViewType {
		ViewNone,
		ViewTrying,
		ViewInCall,
		ViewProxSensor,
		ViewTermwait
	}
	/**
	 * Voice-call stream volume saved by OpenSpeaker before it changes the speaker state.
	 */
	int currVolume;

	protected static final int FRESH_TIME = 102;
	private Button mTopCallup;
	private TextView mLocalNumberText;
	private RelativeLayout mMainLayout;
	private PowerManager.WakeLock mWakeLock;
	private View mViewInCallVideo;
	private FrameLayout mViewLocalVideoPreview;
	private FrameLayout mViewRemoteVideoPreview;
	private View mViewProxSensor;
	private TextView mLocalNumberTextView;
	
	private LayoutInflater mInflater;
	private KeyguardManager.KeyguardLock mKeyguardLock;
	private NgnAVSession mAVSession;
	private MyProxSensor mProxSensor;
	/**
	 * Number of blank packets the current timer task has pushed; the task stops after 3, and the
	 * count goes back to 0 on cancel or at call end.
	 */
	private int sCountBlankPacket = 0;
	/**
	 * Last camera rotation applied by the orientation listener; the start value 1 matches none of
	 * 0, 90, 180 or 270, so the first such reading always counts as a change.
	 */
	private int sLastRotation = 1;
	private String mCallingNumber;
	private boolean mIsVideoCall = true;
	private View mShowKeyboardBth;
	private View mBtAutoHall;

	/**
	 * Builds a new task on every call, because a TimerTask can be scheduled only once. Each run
	 * pushes one packet while the count is below 3. With the 250 ms period used in handleSipEvent,
	 * packets go out at 0, 250 and 500 ms, and the run at 750 ms cancels the task and resets both
	 * shared values.
	 */
	private TimerTask newTimerTaskBlankPacket() { return new TimerTask() {
		@Override
		public void run() {
			Log.d(TAG, "Resending Blank Packet " + String.valueOf(sCountBlankPacket));
			if(sCountBlankPacket < 3) {
				if(mAVSession != null) {
					mAVSession.pushBlankPacket();
				}
				++ sCountBlankPacket;
			}
			else {
				// Here this is the TimerTask, not the activity, so only further runs of this task
				// stop.
				this.cancel();
				sCountBlankPacket = 0;
				sLastRotation = 1;
			}
		}
	}; }

	private ViewType mCurrentView = ViewType.ViewNone;
	/**
	 * mTimerInCall and mTimerSuicide are only cancelled, in onDestroy.
	 */
	private final NgnTimer mTimerInCall = new NgnTimer();
	private final NgnTimer mTimerSuicide = new NgnTimer();
	/**
	 * Not final, because a cancelled timer cannot take new tasks, so the INCALL branch replaces
	 * it.
	 */
	private NgnTimer mTimerBlankPacket = new NgnTimer();
	Engine mEngin = null;
	private INgnConfigurationService mConfigurationService;
	private View mTryingView = null;
	RelativeLayout mControlLayout = null;
	View mLocalPreview = null;

	/**
	 * Runs before onCreate, so the engine and its configuration service come from the Engine
	 * singleton rather than from the activity context.
	 */
	public AudioVideoActivity() {
		mEngin = ((Engine)Engine.getInstance());
		mConfigurationService = mEngin.getConfigurationService();

	}
	/**
	 * A value of -1 means the intent carried no session id.
	 */
	Long mId = Long.valueOf(-1);

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final int resId = ResourceReader.read(this, "layout", "valriren_smartphone_audio_video_activity");
		setContentView(resId);

		mMainLayout = (RelativeLayout) this.findViewById(ResourceReader.read(this, "id", "screen_av_relativeLayout"));

		// The -1 default marks a missing extra, which the check below rejects.
		mId = getIntent().getLongExtra("EXTRAT_SIP_SESSION_ID", -1);
		mCallingNumber = getIntent().getStringExtra(Constant.PHONE_NUMBER_KEY);

		
		// Fills in the caller number and wires the hang-up area of the initial layout before the
		// session is checked; that click handler reads mAVSession only when pressed.
		loadTryingView();
		// Without a valid id, the shared counters are reset and the screen closes; the return
		// matters because everything below dereferences mAVSession.
		if(mId.longValue() == -1) {
			Log.e(TAG, "Invalid audio/video session");
			sCountBlankPacket = 0;
			sLastRotation = 1;
			finish();
			return;
		}

		mAVSession = NgnAVSession.getSession(mId.longValue());
		if(mAVSession == null){
			Log.e(TAG, String.format("Cannot find audio/video session with id=%s", mId));
			finish();
			return;
		}
		// incRef pairs with the decRef and setContext(null) in onDestroy.
		mAVSession.incRef();
		mAVSession.setContext(this);
		
		// Only AudioVideo and Video media count as a video call; for other types loadInCallView
		// does nothing, so audio calls keep the initial layout.
		mIsVideoCall = (mAVSession.getMediaType() == NgnMediaType.AudioVideo || mAVSession.getMediaType() == NgnMediaType.Video);

		mInflater = LayoutInflater.from(AudioVideoActivity.this);

		// The filter also admits media-plugin broadcasts, but this receiver passes on only invite
		// events.
		mBroadCastRecv = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				if(NgnInviteEventArgs.ACTION_INVITE_EVENT.equals(action)){
					handleSipEvent(intent);
				}
			}
		};

		// Register BroadCast receiver
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(NgnInviteEventArgs.ACTION_INVITE_EVENT);
		intentFilter.addAction(NgnMediaPluginEventArgs.ACTION_MEDIA_PLUGIN_EVENT);
		// Unregistered in onDestroy.
		this.registerReceiver(mBroadCastRecv, intentFilter);

		// Camera orientation handler
		mListener = new OrientationEventListener(NgnApplication.getContext(), SensorManager.SENSOR_DELAY_NORMAL){
			@Override
			public void onOrientationChanged(int orient) {
				Log.i(TAG, "orient:"+orient);
				// Acts only within 15 degrees of 0, 90, 180 or 270; for example, 100 lies inside
				// 75 to 105 and is handled, while 50 is ignored.
				if(orient > (360-15) || orient < 15 ||
						(orient > (90-15) && orient < (90+15) ) ||
						(orient > (180-15) && orient < (180+15) ) ||
						(orient > (270-15) && orient < (270+15) )){
					// The try/catch keeps a session exception from escaping the sensor callback.
					try{
						int rotation = mAVSession.compensCamRotation(true);
						// 仅处理发生变化的
						if(rotation != sLastRotation) {
							Log.d(TAG, "Received Screen Orientation Change setRotation[" + String.valueOf(rotation) + "]");
							sLastRotation = rotation;
							Log.i(TAG, rotation+"");
							// The session receives only rotation 0 or 90; for example, a
							// compensated 270 becomes setRotation(90) with the producer flipped,
							// and 180 becomes 0 flipped. Any other value is still stored in
							// sLastRotation but changes nothing.
							switch(rotation){
							case 90:
							case 0:
								mAVSession.setRotation(rotation);
								mAVSession.setProducerFlipped(false);
								Log.i(TAG, "rotation 0,90");
								break;

							case 180:
								mAVSession.setRotation(0);
								mAVSession.setProducerFlipped(true);
								Log.i(TAG, "rotation 180");
								break;

							case 270:
								mAVSession.setRotation(90);
								mAVSession.setProducerFlipped(true);
								Log.i(TAG, "rotation 270");
								break;
							}
						}
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		};
		// When orientation cannot be detected, onResume and onPause skip enable and disable, so
		// the camera rotation is never adjusted.
		if(!mListener.canDetectOrientation()){
			Log.w(TAG, "canDetectOrientation() is equal to false");
		}

		// A call that comes in with this extra set is answered immediately.
		final boolean isReceiveCall = getIntent().getBooleanExtra(Constant.EXTRAT_RECEIVE_CALL, false);
		if(isReceiveCall){
			mAVSession.acceptCall();
		}
	}

	/**
	 * Does nothing when the in-call view is already showing or the call is audio-only.
	 */
	private void loadInCallView(){
		if(mCurrentView!=ViewType.ViewInCall){
			if(mIsVideoCall){
				loadInCallVideoView();
			}
		}
	}

	private void loadInCallVideoView(){
		// Inflated once and reused; attachToRoot is false because the view is added by hand below.
		if(mViewInCallVideo == null){
			mViewInCallVideo = mInflater.inflate(ResourceReader.read(this, "layout", "valriren_smartphone_video_call_success_view"), mMainLayout, false);	
		}

		// The frames and buttons are looked up only after addView, because they live inside the
		// inflated view.
		mMainLayout.removeAllViews();
		mMainLayout.addView(mViewInCallVideo);
		this.mViewLocalVideoPreview = (FrameLayout) findViewById(ResourceReader.read(this, "id", "bottom_right_frame_layout"));
		this.mViewRemoteVideoPreview = (FrameLayout) findViewById(ResourceReader.read(this, "id", "bottom_left_frame_layout"));

		mTopCallup = (Button) this.mViewInCallVideo.findViewById(ResourceReader.read(this, "id", "bt_call_up_btn"));
		
		// Only the hang-up button is null-checked; the layout must contain bt_keyboard and
		// bt_auto_hall, which are used without a check.
		if(mTopCallup != null){
			this.mTopCallup.setOnClickListener(this);
		}
		
		mShowKeyboardBth = this.findViewById(ResourceReader.read(this, "id", "bt_keyboard"));
		mShowKeyboardBth.setOnClickListener(this);
		
		mBtAutoHall = this.findViewById(ResourceReader.read(this, "id", "bt_auto_hall"));
		mBtAutoHall.setOnClickListener(this);
		loadVideoPreview();

		mCurrentView = ViewType.ViewInCall;
		mMainLayout.bringChildToFront(mViewInCallVideo);

		// Starting video also cancels the blank-packet timer; when the call connects,
		// handleSipEvent starts a new one right after this.
		startStopVideo(true);
	}

	/**
	 * Tells the session whether to send video. On start, it moves the producer preview into the
	 * local frame; on stop, it only empties the frame.
	 */
	private void startStopVideo(boolean start){
		if(mIsVideoCall){
			mAVSession.setSendingVideo(start);

			if(this.mViewLocalVideoPreview != null){
				this.mViewLocalVideoPreview.removeAllViews();
				if(start){
					cancelBlankPacket();
					mLocalPreview = mAVSession.startVideoProducerPreview();
					if(mLocalPreview != null){
						// A view can have only one parent, so the preview is detached from any
						// earlier parent before addView, which would otherwise throw.
						final ViewParent viewParent = mLocalPreview.getParent();
						if(viewParent != null && viewParent instanceof ViewGroup){
							((ViewGroup)viewParent).removeView(mLocalPreview);
						}

						// 本地预览置于顶层
						if(mLocalPreview instanceof SurfaceView){
							((SurfaceView)mLocalPreview).setZOrderOnTop(true);
						}
						this.mViewLocalVideoPreview.addView(mLocalPreview);
						this.mViewLocalVideoPreview.bringToFront();
					}
				}
			}
		}
	}

	/**
	 * The timer itself is cancelled, not just its task, which is why handleSipEvent creates a new
	 * NgnTimer before scheduling again.
	 */
	private void cancelBlankPacket() {
		if(this.mTimerBlankPacket != null) {
			this.mTimerBlankPacket.cancel();
			sCountBlankPacket = 0;
		}
	}

	/**
	 * Moves the consumer preview into the remote frame, detaching it from any earlier parent
	 * first.
	 */
	private void loadVideoPreview(){
		this.mViewRemoteVideoPreview.removeAllViews();
		final View remotePreview = mAVSession.startVideoConsumerPreview();

		if(remotePreview != null){
			final ViewParent viewParent = remotePreview.getParent();
			if(viewParent != null && viewParent instanceof ViewGroup){
				((ViewGroup)viewParent).removeView(remotePreview);
			}
			this.mViewRemoteVideoPreview.addView(remotePreview);
		}
	}

	private void handleSipEvent(Intent intent) {
		if(mAVSession == null){
			return;
		}
		String action = intent.getAction();
    	Log.e(TAG, "intent" + action);

		if(NgnInviteEventArgs.ACTION_INVITE_EVENT.equals(action)){
			NgnInviteEventArgs args = intent.getParcelableExtra(NgnInviteEventArgs.EXTRA_EMBEDDED);
			// Broadcasts are app-wide, so events without arguments or for another session id are
			// dropped.
			if(args == null || args.getSessionId() != mAVSession.getId()){
				return;
			}

			// The switch uses the session's current state, not a state carried in the event.
			switch (mAVSession.getState()){
				case INCOMING:
				case INPROGRESS:
				case REMOTE_RINGING: {
					loadTryingView();
					break;
				}

				case INCALL: {
					// On connect, the ring tone stops and the speakerphone turns on, which matches
					// isHasAutoHall starting as true.
					mEngin.getSoundService().stopRingTone();

					if(mAVSession!=null){
						mAVSession.setSpeakerphoneOn(true);
					}

					loadInCallView();

					// 视频通话时定时发送空包
					if(mAVSession != null && mIsVideoCall) {
						// Pushes blank packets every 250 ms, starting immediately, on a new timer and
						// task, since loadInCallView cancelled the earlier timer.
						mTimerBlankPacket = new NgnTimer();
						mTimerBlankPacket.schedule(newTimerTaskBlankPacket(), 0, 250);
					}

					// Audio-only calls give up the screen wake lock once connected; video calls
					// keep it.
					if(!mIsVideoCall) {
						if(mWakeLock != null && mWakeLock.isHeld()){
							mWakeLock.release();
						}
					}
					break;
				}

				case TERMINATING:
				case TERMINATED:{
					// The call-end path resets the shared counters, releases the session and
					// camera, and finishes. mAVSession stays set, so onDestroy still calls decRef
					// on it.
					mTimerBlankPacket.cancel();
					if(this.mWakeLock!=null && this.mWakeLock.isHeld()){
						this.mWakeLock.release();
					}
					mAVSession.setSpeakerphoneOn(false);
					sCountBlankPacket = 0;
					sLastRotation = 1;
					NgnAVSession.releaseSession(mAVSession);
					NgnCameraProducer.releaseCamera();
					finish();
					break;
				}

				default:{
					break;
				}
			}
		}
	}

	/**
	 * Looks up callingnumber and button7 in the current content. A click only hangs up; closing
	 * the screen is left to handleSipEvent or the other exit paths.
	 */
	private void loadTryingView(){
		mLocalNumberText = (TextView) this.findViewById(ResourceReader.read(this, "id", "callingnumber"));
		mLocalNumberText.setText(mCallingNumber);
		LinearLayout layout = (LinearLayout) this.findViewById(ResourceReader.read(this, "id", "button7"));
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					mAVSession.hangUpCall();
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart()");
		final KeyguardManager kgMgr = NgnApplication.getKeyguardManager();
		if(kgMgr != null){
			// The keyguard lock is created once, and the keyguard is disabled only while the
			// device is locked.
			if(this.mKeyguardLock == null){
				this.mKeyguardLock = kgMgr.newKeyguardLock(TAG);
			}
			if(kgMgr.inKeyguardRestrictedInputMode()){
				this.mKeyguardLock.disableKeyguard();
			}
		}
		final PowerManager pMgr = NgnApplication.getPowerManager();
		// Created and acquired only while mWakeLock is null. onPause releases it without clearing
		// the field, and only onDestroy sets it to null.
		if(pMgr != null && this.mWakeLock == null){
			this.mWakeLock = pMgr.newWakeLock((PowerManager.ACQUIRE_CAUSES_WAKEUP 
					| PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK), TAG);
			if(this.mWakeLock != null){
				this.mWakeLock.acquire();
			}
		}

		// Created once here and started or stopped in onResume and onPause.
		if(mProxSensor == null){
			mProxSensor = new MyProxSensor(this);
		}
	}

	/**
	 * Replaces every child of mMainLayout, so leaving this view needs a full reload through
	 * loadView.
	 */
	private void loadProxSensorView(){
		if(mCurrentView!=ViewType.ViewProxSensor){
			Log.d(TAG, "loadProxSensorView()");
			if(this.mViewProxSensor == null){
				this.mViewProxSensor = mInflater.inflate(ResourceReader.read(this, "layout", "valriren_smartphone_view_call_proxsensor"), null);
			}
			mMainLayout.removeAllViews();
			mMainLayout.addView(mViewProxSensor);
			mCurrentView = ViewType.ViewProxSensor;
		}
	}

	/**
	 * Called when the proximity sensor clears. Only INCALL rebuilds the call view, which works
	 * because mCurrentView is then ViewProxSensor; for audio-only calls the proximity view
	 * remains.
	 */
	private void loadView(){
		switch (mAVSession.getState()){

			case INCALL: {
				loadInCallView();
				break;
			}

			default:{
				break;
			}
		}
	}


	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy()");
		// The receiver is removed first, so no SIP event arrives during teardown.
		if(mBroadCastRecv != null){
			unregisterReceiver(mBroadCastRecv);
			mBroadCastRecv = null;
		}
		mTimerInCall.cancel();
		mTimerSuicide.cancel();
		cancelBlankPacket();

		if(mWakeLock!=null && mWakeLock.isHeld()){
			mWakeLock.release();
		}
		mWakeLock = null;

		if(mAVSession != null){
			mAVSession.decRef();
			mAVSession.setContext(null);
		}
		super.onDestroy();
	}

	/** acceptVideoCall reaches a ringing screen here (single top); it answers as onCreate does. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(mAVSession != null && intent.getBooleanExtra(Constant.EXTRAT_RECEIVE_CALL, false)){
			mAVSession.acceptCall();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
		if(this.mProxSensor != null) {
			this.mProxSensor.start();
		}
		
		// Paired with the disable call in onPause.
		if(mListener.canDetectOrientation()){
			mListener.enable();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop()");
		
		// Undoes the disableKeyguard done in onStart.
		if(this.mKeyguardLock != null){
			this.mKeyguardLock.reenableKeyguard();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause()");
		if(this.mProxSensor != null) {
			this.mProxSensor.stop();
		}

		if(this.mWakeLock!=null && this.mWakeLock.isHeld()){
			this.mWakeLock.release();
		}
		
		if(mListener.canDetectOrientation()){
			mListener.disable();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;

		// Back opens a confirmation dialog instead of finishing, and returns true to consume the
		// key.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			confirmExit();
			bRet = true;
			break;

		default:
			bRet = super.onKeyDown(keyCode, event);
			break;
		}

		return bRet;
	}


	@Override
	public void onClick(View v) {
		if(v.getId() == ResourceReader.read(this, "id", "bt_call_up_btn")) {
			// Hangs up, releases the camera and resets the shared counters, then finishes without
			// waiting for a TERMINATED event.
			mAVSession.hangUpCall();
			NgnCameraProducer.releaseCamera();
			sCountBlankPacket = 0;
			sLastRotation = 1;
			finish();
		}
		else if(v.getId() == ResourceReader.read(this, "id", "bt_keyboard")){
			mAVSession.toggleCamera();
		}else if(v.getId() == ResourceReader.read(this, "id", "bt_auto_hall")){
			// The first press turns the speakerphone off, because it is already on after connect,
			// and shows the dial drawable; the next press turns it back on.
			if(!isHasAutoHall){
				mAVSession.setSpeakerphoneOn(true);
				isHasAutoHall = true;
				v.setBackgroundResource(ResourceReader.read(this, "drawable", "valriren_smartphone_bt_mute_selector"));
			}else {
				mAVSession.setSpeakerphoneOn(false);
				isHasAutoHall = false;
				v.setBackgroundResource(ResourceReader.read(this, "drawable", "valriren_smartphone_bt_dial_selector"));
			}
		}
		
	}
	private boolean isHasAutoHall = true;
	
	/**
	 * Works on AudioManager directly rather than on the session. It switches to MODE_IN_CALL,
	 * saves the current volume, and raises the volume to the maximum when it turns the speaker on.
	 */
	public void OpenSpeaker() {

		try {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			audioManager.setMode(AudioManager.MODE_IN_CALL);

			currVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			if (!audioManager.isSpeakerphoneOn()) {
				audioManager.setSpeakerphoneOn(true);
				audioManager.setStreamVolume(
						AudioManager.STREAM_VOICE_CALL,
						audioManager
								.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
						AudioManager.STREAM_VOICE_CALL);
				Toast.makeText(this, "扬声器已打开", Toast.LENGTH_SHORT).show();
			} else {
				audioManager.setSpeakerphoneOn(false);
				Toast.makeText(this, "扬声器已关闭", Toast.LENGTH_SHORT).show();
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Yes hangs up, releases the session if there is one, and finishes; cancel only closes the
	 * dialog.
	 */
	private void confirmExit(){
		new AlertDialog.Builder(this).setTitle(
				ResourceReader.read(this, "string", "valriren_smartphone_attention"))
				.setIcon(
						ResourceReader.read(this, "drawable", "valriren_smartphone_exit_tip_icon"))
				.setMessage(ResourceReader.read(this, "string", "valriren_smartphone_exit_session"))
				.setPositiveButton(
						ResourceReader.read(this, "string", "valriren_smartphone_yes"),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (mAVSession != null) {
									mAVSession.hangUpCall();
					        		NgnAVSession.releaseSession(mAVSession);
								}
								finish();
							}
						})
				.setNegativeButton(
						ResourceReader.read(this, "string", "valriren_smartphone_cancel"), null).show();
	}

	/**
	 * Registers for the default proximity sensor and asks the activity to swap views by distance.
	 * The activity owns it, creating it in onStart and starting and stopping it in onResume and
	 * onPause.
	 */
	static class MyProxSensor implements SensorEventListener
	{
		private final AudioVideoActivity mAVScreen;
		private float mMaxRange;
		private final SensorManager mSensorManager;
		private Sensor mSensor;

		MyProxSensor(AudioVideoActivity avScreen){
			mAVScreen = avScreen;
			mSensorManager = NgnApplication.getSensorManager();
		}

		void start(){
			// Repeated start calls do nothing while a sensor is registered, because mSensor is
			// then non-null.
			if(mSensorManager != null && mSensor == null){
				// get sensor
				final int sensorType =  Sensor.TYPE_PROXIMITY ; //Compat: 8
				mSensor = mSensorManager.getDefaultSensor(sensorType);
				if(mSensor != null){
					// Readings below this maximum count as near.
					mMaxRange = mSensor.getMaximumRange();
					// register
					mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
				}
			}
		}

		void stop(){
			if(mSensorManager != null && mSensor != null){
				mSensorManager.unregisterListener(this);
				// Clearing mSensor lets the next start look up and register the sensor again.
				mSensor = null;
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			try{
				if(mAVScreen == null){
					Log.e(TAG, "invalid state");
				}
				else if(event.values== null || event.values.length<1){
					// 无数据时忽略
				}
				else{
					// With a maximum of 5.0, a reading of 0.0 shows the proximity view, and a
					// reading of 5.0 restores the call view through loadView.
					if(event.values[0] < mMaxRange){
						Log.d(TAG, "reenableKeyguard()");
						mAVScreen.loadProxSensorView();
					}
					else{
						Log.d(TAG, "disableKeyguard()");
						mAVScreen.loadView();
					}
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}

	}
}
