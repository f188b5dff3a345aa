/*
 * Registers a SIP account with a fixed server. register writes identity, codec and network
 * settings into the engine's configuration, commits them and then asks the SIP service to
 * register; unRegister asks that service to undo it. PhoneCallService.makeVoiceCall uses the realm
 * written here as the host of dialled numbers.
 */
package com.valriren.smartphone.util;

import android.content.Context;

import com.valriren.smartphone.Engine;

import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.doubango.tinyWRAP.SipStack;
import org.doubango.tinyWRAP.tdav_codec_id_t;

public class RegisterService {
	/**
	 * Registration state codes; nothing in this class reads or sends them.
	 */
	public static final int REGISTRATION_OK = 16;
	public static final int REGISTRATION_NOK = 17;
	public static final int REGISTRATION_INPROGRESS = 18;
	public static final int UNREGISTRATION_OK = 19;
	public static final int UNREGISTRATION_NOK = 20;
	public static final int UNREGISTRATION_INPROGRESS = 21;
	private INgnSipService mSipService;
	
	public RegisterService(){
		super();
		
		this.mSipService=Engine.getInstance().getSipService();
		
	}
	
	/**
	 * 使用固定的服务器注册SIP账号，注册服务器不由调用方传入。
	 * @param duname
	 * @param dunpass
	 * @param context
	 */
	public boolean register(String duname,String dunpass,Context context) {
		
		String userName= duname;
		String password= dunpass; 
		// server info
		String serverIp ="203.0.113.10";  //暂用固定的服务器
		String loginPort="5060";//暂用固定的服务器端口
		// With user "1001", the public identity becomes "sip:1001@" followed by the server
		// address, and the private identity is just "1001".
		String mPublicIdentity="sip:"+ userName + "@"+serverIp;
		
		//保存配置信息到内存
		INgnConfigurationService mConfigurationService = Engine.getInstance().getConfigurationService();
		mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_IMPU, mPublicIdentity);
		mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_IMPI, userName);
		mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_PASSWORD,password);
		mConfigurationService.putInt(NgnConfigurationEntry.MEDIA_CODECS,NgnConfigurationEntry.DEFAULT_MEDIA_CODECS);  //设置通道方式
		// Codecs are set both in the configuration and directly on the stack, then ranked g729ab
		// 1, g722 2, pcmu 3 and pcma 4.
		SipStack.setCodecs_2(NgnConfigurationEntry.DEFAULT_MEDIA_CODECS);
		SipStack.setCodecPriority_2(tdav_codec_id_t.tdav_codec_id_g729ab.swigValue(),1);
		SipStack.setCodecPriority_2(tdav_codec_id_t.tdav_codec_id_g722.swigValue(),2);
		SipStack.setCodecPriority_2(tdav_codec_id_t.tdav_codec_id_pcmu.swigValue(),3);
		SipStack.setCodecPriority_2(tdav_codec_id_t.tdav_codec_id_pcma.swigValue(),4);
		String mRealm = "sip:"+serverIp;
		mConfigurationService.putString(NgnConfigurationEntry.NETWORK_REALM, mRealm);
		mConfigurationService.putString(NgnConfigurationEntry.NETWORK_PCSCF_HOST,serverIp);
		// The port string is parsed here, so it must stay a valid integer; otherwise
		// NumberFormatException is thrown before commit runs.
		mConfigurationService.putInt(NgnConfigurationEntry.NETWORK_PCSCF_PORT,Integer.parseInt( loginPort));
		mConfigurationService.putBoolean(NgnConfigurationEntry.NETWORK_USE_WIFI, true);
		mConfigurationService.putBoolean(NgnConfigurationEntry.NETWORK_USE_3G, true);
		mConfigurationService.commit();
		
		return mSipService.register(context);
	}
	
	public boolean unRegister(){
		return mSipService.unRegister();
	}
	
	

}
