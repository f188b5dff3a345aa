/*
 * Places, answers and controls SIP audio and video calls through the engine's SIP stack, and
 * addresses each live call by the id of its NgnAVSession. makeVoiceCall returns that id.
 * acceptCall, hangUpCall, sendDTMF and the speaker and mute methods look the session up again by
 * id and throw IllegalSessionIdException when none matches. makeVideoCall and acceptVideoCall also
 * open AudioVideoActivity and pass the id under Constant.EXTRAT_SIP_SESSION_ID. The configuration
 * and SIP services are taken from the engine once, in the constructor.
 */
package com.valriren.smartphone.util;

import android.content.Context;
import android.content.Intent;

import com.valriren.smartphone.AudioVideoActivity;
import com.valriren.smartphone.Engine;
import com.valriren.smartphone.exception.IllegalSessionIdException;

import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.sip.NgnSipStack;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.doubango.ngn.utils.NgnUriUtils;

public class PhoneCallService {
	/**
	 * Call state codes; nothing in this class reads or sends them.
	 */
	public static final int INCOMING = 64;
	public static final int RINGING = 65;
	public static final int CONNECTED = 66;
	public static final int TERMINATED = 67;
	public static final String CALL_STATE = "call_state";
    public static final String CALL_NUMBER = "call_number";
   
	/**
	 * Only the getter and setter below touch this field; the call methods take the id as a
	 * parameter instead.
	 */
	private long mSessionid = -1;
	private INgnConfigurationService mConfigurationService;
	private INgnSipService mSipService ;
	
	public PhoneCallService(){
		super();
		this.mConfigurationService = Engine.getInstance().getConfigurationService();
		this.mSipService = Engine.getInstance().getSipService();
	}

	/**
	 * 向phoneNumber号码播出语音电话。
	 * @param phoneNumber
	 * @return 通话的sessionid，号码无效时为-1
	 */
	public long makeVoiceCall(String phoneNumber) {
		// Null and empty numbers are rejected with IllegalArgumentException before any session
		// exists. A number made only of spaces or hyphens passes this check and becomes empty
		// after stripping.
		if (phoneNumber == null) {
			throw new IllegalArgumentException("phoneNumber is null!");
		}

		if ("".equals(phoneNumber)) {
			throw new IllegalArgumentException("phoneNumber is empty!");
		}

		NgnAVSession mSession=null;
		long sessionid = -1;
		// Spaces and hyphens are removed, so "138-0000 1111" becomes "13800001111" before the URI
		// is built.
		if (phoneNumber.contains(" ") || phoneNumber.contains("-")) {
			phoneNumber = phoneNumber.replace(" ", "");
			phoneNumber = phoneNumber.replace("-", "");
		}

		// The URI is "sip:<number>@<host>", with the host of NETWORK_REALM ("sip:<host>") as written
		// by RegisterService.register, or empty if never set. A null result gives -1 and no session
		// is created.
		String validUri = NgnUriUtils.makeValidSipUri(String.format("sip:%s@%s",
		        phoneNumber, mConfigurationService.getString(NgnConfigurationEntry.NETWORK_REALM, "").replaceFirst("^sip:", "")));
		if (validUri == null) {
			sessionid = -1;
		}else{
			if (mSession == null) {
				// mSession is a local that starts null, so each call here creates a fresh
				// audio-only session.
				mSession = NgnAVSession.createOutgoingSession(mSipService.getSipStack(), NgnMediaType.Audio);
			}
			
			// A call that does not start releases its session and gives -1.
			if (mSession.makeCall(validUri)) {
				// The id returned here is the one the other methods of this class expect.
				sessionid = mSession.getId();
			} else {
				NgnAVSession.releaseSession(mSession);
			}
		}
		return sessionid;
	}
	
	/**
	 * 向phoneNumber号码播出视频电话，并打开通话界面。
	 * @param context
	 * @param phoneNumber
	 * @param showName 通话界面显示的名称
	 */
	public boolean makeVideoCall(Context context,String phoneNumber,String showName) {
		if (phoneNumber == null) {
			throw new IllegalArgumentException("phoneNumber is null");
		}

		if ("".equals(phoneNumber)) {
			throw new IllegalArgumentException("phoneNumber is empty");
		}
		
		NgnAVSession mSession = null;
		
		boolean flag = false;

		if (phoneNumber.contains(" ") || phoneNumber.contains("-")) {
			phoneNumber = phoneNumber.replace(" ", "");
			phoneNumber = phoneNumber.replace("-", "");
		}
		
		// makeValidSipUri gives a plain number the realm's host, as makeVoiceCall does.
		String validUri = NgnUriUtils.makeValidSipUri(phoneNumber);
		if (validUri == null) {
			flag = false;
		}else{
			// For a tel: URI, an ENUM lookup under the configured domain ("e164.org" by default)
			// may replace it with a SIP URI. If the stack is absent or the lookup finds nothing,
			// the tel: URI is dialled as it is.
			if (validUri.startsWith("tel:")) {
				NgnSipStack mSipStack = mSipService.getSipStack();
				if (mSipStack != null) {
					// Do not check if a WIFI network is connected
					String phoneNumber1 = NgnUriUtils.getValidPhoneNumber(validUri);
					if (phoneNumber1 != null) {
						String enumDomain = mConfigurationService.getString(
								NgnConfigurationEntry.GENERAL_ENUM_DOMAIN,
								"e164.org");
		
						String sipUri = mSipStack.dnsENUM("E2U+SIP", phoneNumber1, enumDomain);
						if (sipUri != null) {
							validUri = sipUri;
						}
		
					}
				}
			}
			
			if (mSession == null) {
				// The session uses audio and video, and its id is known before any call is placed,
				// which lets the screen start first.
				mSession = NgnAVSession.createOutgoingSession(mSipService.getSipStack(), NgnMediaType.AudioVideo);
			}
			
			mSession.setRemotePartyUri(validUri);

			// The call screen starts before makeCall, so it opens even when the call then fails
			// and false is returned.
			Intent intent = new Intent();
			intent.setClass(context, AudioVideoActivity.class);
			intent.putExtra(Constant.EXTRAT_SIP_SESSION_ID, mSession.getId());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(Constant.CALL_TYPE,Constant.VIDEO_CALL_TYPE);
			intent.putExtra(Constant.PHONE_NUMBER_KEY,showName);
			context.startActivity(intent);
			// 播出视频电话
			flag = mSession.makeCall(validUri);
		}
		// Returns false when no valid URI could be made or when makeCall reports failure.
		return flag;
	}
	
	/**
	 * 接通sessionid通话，此sessionid是makeVoiceCall时返回的那个对象
	 * @param sessionid
	 */
	public boolean acceptCall(long sessionid) {
		NgnAVSession mSession = NgnAVSession.getSession(sessionid);
		if (mSession == null) {
			throw new IllegalSessionIdException("错误的sessionId:" + sessionid);
		}
		// Returns the session's own result; an unknown id throws instead of returning false.
		return mSession.acceptCall();
	}

	/**
	 * 挂断sessionid对应的通话，此sessionid是makeVoiceCall时返回的那个对象
	 * @param sessionid
	 */
	public boolean hangUpCall(long sessionid) {
		NgnAVSession mSession = NgnAVSession.getSession(sessionid);
		if (mSession == null) {
			throw new IllegalSessionIdException("错误的sessionId:" + sessionid);
		}
		return mSession.hangUpCall();
	}
	
	/**
	 * 接通视频通话，打开通话界面并标记为接听来电
	 */
	public void acceptVideoCall(Context context,long sessioinId){
		Intent intent = new Intent();
		intent.setClass(context, AudioVideoActivity.class);
		// Instead of the call-type and name extras that makeVideoCall sends, this passes
		// EXTRAT_RECEIVE_CALL set to true.
		intent.putExtra(Constant.EXTRAT_SIP_SESSION_ID,NgnAVSession.getSession(sessioinId).getId());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(Constant.EXTRAT_RECEIVE_CALL, true);
		context.startActivity(intent);
	}
	
	/** 判断当前通话是语音通话还是视频通话
	 * @param sessioinId
	 * @return NgnMediaType.Audio or NgnMediaType.AudioVideo
	 */
	public NgnMediaType isAudioOrVideoCall(long sessioinId){
		NgnAVSession mSession = NgnAVSession.getSession(sessioinId);
		return  mSession.getMediaType();
	}
	
	/**
	 * 发送DTMF 信息数据到sessionid对应通话
	 * @param sessionid
	 * @param digit possible values are (0,1,2,3,4,5,6,7,8,9,*,#,A,B,C,D)
	 * @return
	 */
	public boolean sendDTMF(long sessionid,int digit){
		NgnAVSession mSession = NgnAVSession.getSession(sessionid);
		if (mSession == null) {
			throw new IllegalSessionIdException("错误的sessionId:" + sessionid);
		}
		return mSession.sendDTMF(digit);
	}
	
	/**
	 * 设置是播音夫模式还是非播音器模式。
	 * @param sessionid
	 * @param speakerOn
	 */
	public void setSpeakerPhone(long sessionid,boolean speakerOn){
		NgnAVSession mSession = NgnAVSession.getSession(sessionid);
		if (mSession == null) {
			throw new IllegalSessionIdException("错误的sessionId:" + sessionid);
		}		
		mSession.setSpeakerphoneOn(speakerOn);
		
	}
	
	/**
	 * @param sessionid
	 * @return  判断是否为扬声器模式。  true 标示打开 false 表示用耳机模式接听电话
	 */
	public boolean  isSpeakerPhoneOn(long sessionid){
		NgnAVSession mSession = NgnAVSession.getSession(sessionid);
		if (mSession == null) {
			throw new IllegalSessionIdException("错误的sessionId:" + sessionid);
		}	
		return mSession.isSpeakerOn();
	}
	
	/**
	 * 设置是否mute
	 * @param sessionid
	 * @param mute
	 */
	public void setSMute(long sessionid,boolean mute){
		NgnAVSession mSession = NgnAVSession.getSession(sessionid);
		if (mSession == null) {
			throw new IllegalSessionIdException("错误的sessionId:" + sessionid);
		}		
		mSession.setMicrophoneMute(mute);
		
	}
	
	/**
	 * @param sessionid
	 * @return  判断是否为mute模式，也就是客户端是否有声音。  true 标示无声，false 表示有声音
	 */
	public boolean isMicrophoneMute(long sessionid){
		NgnAVSession mSession = NgnAVSession.getSession(sessionid);
		if (mSession == null) {
			throw new IllegalSessionIdException("错误的sessionId:" + sessionid);
		}	
		return mSession.isMicrophoneMute();
	}
	
	
	
	
	
	public long getmSessionid() {
		return mSessionid;
	}

	public void setmSessionid(long mSessionid) {
		this.mSessionid = mSessionid;
	}

	
}
