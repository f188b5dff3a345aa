/*
 * Keeps a SIP engine running and reacts to call invites. onCreate builds a timer, a bright-screen
 * wake lock and a receiver for invite events. onStart schedules a repeating task that starts the
 * engine and re-registers whenever registration is lost. For each invite the receiver looks up the
 * remote party's name, rings, shows the call screen, plays or stops tones, or cleans up, depending
 * on the event type. It then broadcasts the name and a numeric call state. The wake lock and
 * keyguard lock taken on an incoming call are released on termination, and onDestroy undoes
 * everything onCreate and onStart set up.
 */
package com.valriren.smartphone;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.valriren.smartphone.util.Constant;
import com.valriren.smartphone.util.MyEngine;

import java.util.Timer;
import java.util.TimerTask;

import org.doubango.ngn.NgnNativeService;
import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.events.NgnInviteEventTypes;
import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.model.NgnContact;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.utils.NgnUriUtils;

/**
 * Background service that keeps the SIP engine started and registered, and turns
 * invite events into call state broadcasts and the incoming call screen.
 */
public class NativeService extends NgnNativeService {
	private final static String TAG = "NativeService";
	
	private BroadcastReceiver mBroadcastReceiver;
	private PowerManager.WakeLock mWakeLock;
	private KeyguardManager mKeyguardManager = null;
	private KeyguardManager.KeyguardLock mKeyguardLock = null;
	
	private Timer timer;//计时器
	
	/**
	 * Field initializers run when the service object is built, before onCreate, so mSipService
	 * comes from this same engine singleton.
	 */
	public Engine mEngine = (Engine) Engine.getInstance();
	private INgnSipService mSipService = mEngine.getSipService();
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service only runs through start
		// requests.
		return null;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		timer = new Timer();
		//创建唤醒锁
		final PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP makes acquiring this lock turn the screen on, not just keep it on.
		mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "SimpleTimer");
		mBroadcastReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				if (NgnInviteEventArgs.ACTION_INVITE_EVENT.equals(action)) {
					final NgnInviteEventArgs args = intent.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED);
					if (args == null) {
						// Events without embedded args are dropped, and nothing is broadcast for
						// them.
						return;
					}
					final NgnMediaType mediaType = args.getMediaType();
					
					final long sessionId = args.getSessionId();
					Intent callintent = new Intent("EVNET_SEND_CALL_BROADCAST");
					String name = "";
					try {
						// The contact book is tried first, then a name parsed from the remote URI.
						// Any exception here, such as no session existing for the id, is only
						// printed, and the broadcast still goes out with name's initial value.
						NgnContact nc = mEngine.getContactService().getContactByUri(NgnAVSession.getSession(sessionId).getRemotePartyUri());
						if (nc != null) {
							name = nc.getDisplayName();
						} else {
							name = NgnUriUtils.getDisplayName(NgnAVSession.getSession(sessionId).getRemotePartyUri());
						}
					} catch (Exception nse) {
						nse.printStackTrace();
					}
					callintent.putExtra("call_number",name);
					switch (args.getEventType()) {
					case INCOMING:
							//进入来电的状态，1.开始来电。2.保存逻辑Sessionid，3.唤醒屏幕，4.屏幕解锁。5.启动显示activy 6.播放音乐
							if (NgnMediaType.isAudioVideoType(mediaType)) {
								mEngine.getSoundService().startRingTone();
								if ((NgnAVSession.getSession(sessionId)) != null) {
									MyEngine.getInstance().getPhoneCallService().setmSessionid(sessionId);
									// Wake the screen up for the incoming call
									if (mWakeLock == null) {
										mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "SimpleTimer");
									}
									// The 50000 ms timeout lets the lock release itself after 50
									// seconds even if no termination event arrives.
									mWakeLock.acquire(50000);
									// We need to unlock the device manually
				                    if (mKeyguardManager == null) {
				                    	// The keyguard manager and lock are created once and
				                    	// reused for later calls. The terminate branch re-enables
				                    	// the same lock.
				                    	mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				                        mKeyguardLock = mKeyguardManager.newKeyguardLock("");
				                    }
				                    mKeyguardLock.disableKeyguard();
				                    callintent.putExtra("call_state", 64);
									Bundle bundle = new Bundle();
									bundle.putString(Constant.PHONE_NUMBER_KEY, name);
									bundle.putLong(Constant.EXTRAT_SIP_SESSION_ID, sessionId);
									Intent intentCall = new Intent("com.taojin.policing.callin");
									intentCall.setClass(context, AudioVideoActivity.class);
									// A broadcast receiver's context is not an Activity, so the
									// call screen needs its own task to start.
									intentCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intentCall.putExtras(bundle);
									context.startActivity(intentCall);	// show the incoming call screen
								} else {
									Log.e(TAG, String.format("Failed to find session with id=%d", args.getSessionId()));
								}
							}
						break;
					case RINGING:
							callintent.putExtra("call_state", 65);
							// Ringback tone only for numbers dialed with the 86 prefix
							if (Constant.currentCallNo.startsWith("86")
									&& (Constant.currentCallNo.length() > 11)
									&& NgnMediaType.isAudioVideoType(mediaType)) {
								mEngine.getSoundService().startRingBackTone();
							}
						break;
					case CONNECTED:
						if (NgnMediaType.isAudioVideoType(mediaType)) {
							mEngine.getSoundService().stopRingBackTone();
							mEngine.getSoundService().stopRingTone();
							// A call always connects with the speaker turned off.
							if (MyEngine.getInstance().getPhoneCallService().isSpeakerPhoneOn(sessionId)) {
								MyEngine.getInstance().getPhoneCallService().setSpeakerPhone(sessionId, false);
							}
						}
						callintent.putExtra("call_state", 66);
						break;
					// Both termination types share the same cleanup. The isHeld check means a wake
					// lock that was already released or timed out is not released again.
					case TERMWAIT:
					case TERMINATED:
						if (NgnMediaType.isAudioVideoType(mediaType)) {
							mEngine.getSoundService().stopRingBackTone();
							mEngine.getSoundService().stopRingTone();
							if (mKeyguardLock != null) {
								mKeyguardLock.reenableKeyguard();
                            }
							if ((mWakeLock != null) && mWakeLock.isHeld()) {
								mWakeLock.release();
	                        }
							NgnAVSession.releaseSession(NgnAVSession.getSession(sessionId));
							Constant.currentCallNo = "";
						}
						callintent.putExtra("call_state", 67);
						// Shows the SIP reason phrase the event carries.
						Toast.makeText(getApplicationContext(), args.getPhrase(), Toast.LENGTH_SHORT).show();
						break;
					}
					// Every invite event is broadcast, including types this switch does not
					// handle, which carry only call_number.
					sendBroadcast(callintent);
				}			
			}
		};
		// Register broadcast receiver
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(NgnInviteEventArgs.ACTION_INVITE_EVENT);
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Runs right away and then every 20000 ms. Each onStart call adds another task to the same
		// timer.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mEngine.start();
				// start() is called on every run, and the log only marks runs after which the
				// engine is still not started.
				if (!mEngine.isStarted()) {
					Log.d(TAG,"NativeService onStart timer mEngine Restart...");
				}
				if(!Engine.getInstance().getSipService().isRegistered()){
					Engine.getInstance().getSipService().register(NativeService.this);
					Log.i(TAG,"NativeService onStart timer sendRgister Request...");
				}
			}
		}, 0 , 20000);
	}

	@Override
	public void onDestroy() {
		// Unregistering first stops invite events from being handled while the engine and
		// registration are torn down.
		unregisterReceiver(mBroadcastReceiver);
		// Release wake lock if necessary
		if ((mWakeLock != null) && mWakeLock.isHeld()) {
			mWakeLock.release();
			mWakeLock=null;
        }
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if(mEngine.isStarted()){
			mEngine.stop();
		}
		if(mSipService.isRegistered()){
			mSipService.unRegister();
		}
		super.onDestroy();
	}
}
