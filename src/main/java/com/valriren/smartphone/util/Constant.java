/*
 * Holds the app-wide string keys, request codes and mutable static state that the other classes
 * share. PhoneCallService uses the session, call-type and number keys as intent extras, and
 * MessageService reads MSGKEY from broadcasts and keeps the online list and chatID here. The
 * non-final fields are changed at runtime and are seen by every reader.
 */
package com.valriren.smartphone.util;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Constant {
		public static final String EVNET_SEND_CALL_BROADCAST = "EVNET_SEND_CALL_BROADCAST";
		public static final String EVNET_SEND_VIDEO_CALL_BROADCAST = "EVNET_SEND_VIDEO_CALL_BROADCAST";
		public static final String CONTACT_MOBILE_NUMBER = "CONTACT_MOBILE_NUMBER";
		public static final String END_PPT_CALL = "END_PPT_CALL";
		/**
		 * Intent extra that carries an NgnAVSession id, as a long, to AudioVideoActivity for both
		 * placed and accepted video calls.
		 */
		public static final String EXTRAT_SIP_SESSION_ID = "EXTRAT_SIP_SESSION_ID";
		public static final String REMEMBER_PPT_CALL = "REMEMBER_END_PPT_CALL";
		public static final String REMEMBER_PPT_GROUPID = "REMEMBER_END_PPT_GROUPID";
		public static final String CONTACT_HAD_CONTENT = "CONTACT_HAD_CONTENT";
		public static final String SMART_EVENT_RECEIVE_NEW_CALL = "SMART_EVENT_RECEIVE_NEW_CALL";
	
		public static final String USER_LOGIN_IP = "USER_LOGIN_IP";
		public static final String USER_LOGIN_PORT = "USER_LOGIN_PORT";
		
		/**
		 * makeVideoCall puts VIDEO_CALL_TYPE as the value under this key.
		 */
		public static final String CALL_TYPE = "CALL_TYPE";
		public static final String VIDEO_CALL_TYPE = "VIDEO_CALL_TYPE";
		public static final String IMAGE_UNSPECIFIED = "image/*";
		public static final String DBNAME = "valriren.db";
		/**
		 * This key is not final; makeVideoCall stores the display name, not the dialled number,
		 * under it.
		 */
		public static String PHONE_NUMBER_KEY = "PHONE_NUMBER_KEY";
		/**
		 * MessageService.onstart registers for this same action text as a literal, so changing
		 * only one of them stops delivery.
		 */
		public static final String ACTION = "cn.com.message";
		public static byte[] BYTE = null;
		public static final String LOGIN_INFO = "login_info";
		public static final String REMEBER_RIGISTER_INFO = "remember_register_info";
		public static final String REMEBER_FIRST_START = "REMEBER_FIRST_START";
		public static final String DISLAYNAME = "DISLAYNAME";
		public static final String SOFTPHONEID = "SOFTPHONEID";
		public  static final String AUTO_LOGIN = "auto_login";
		public static final String LOGIN_ID="LOGIN_ID";
		public static String EXTRAT_RECEIVE_CALL = "EXTRAT_RECEIVE_CALL";
		public static String BEGINE_PPT_CALL = "BEGINE_PPT_CALL";
		public static String USER_LOGIN_PASSWORD="USER_LOGIN_PASSWORD";
		public static final String MOBILEPHONE="MOBILEPHONE";
		public static final String IS_SHOW_STUN_LAYOUT="IS_SHOW_STUN_LAYOUT";
		public static final String FIRSTSTART="FIRSTSTART";
		public static String VERSION = "";//版本号
		public static Uri PHOTOGRAPH_URL = null;//拍摄图片
		public static Uri VIDEO_URL = null;//录制视频
		public static final String SELECT_CONTACT_RESULT = "SELECT_CONTACT_RESULT";
		public static final String VIDEO_UPLOAD_NUMBER="VIDEO_UPLOAD_NUMBER";//视频上传数量
		public static final String IMAGE_PATH = "IMAGE_PATH";
		/**
		 * MessageService reads the pushed message text under this extra key and ignores any
		 * broadcast that lacks it.
		 */
		public static final String MSGKEY = "message";//消息key
		
		public static final String IMCHAT_CALL_BROADCAST = "IMCHAT_CALL_BROADCAST";//聊天通知
		public static final String IMCHAT_CALL_TYPE = "IMCHAT_CALL_TYPE";//聊天方式
		public static final String ACTION_MYSMS_MESSAGING_EVENT = "ACTION_MYSMS_MESSAGING_EVENT";
		public static final int PHOTOZOOM = 2; // 相册后裁减
		public static final int PHOTOHRAPH = 1000; //拍照完

 

		public static String FROMUID = "";//好友
		public static String TOMUID = "";
		public static final int RECORD_VIDEO = 100;//录制视频
		public static final int RECORD_VIDEO_RESULT = 101;//录制视频返回
		public static final boolean isCaoncelMsgTip = false; //是否取消消息提示
		public static Map<String, String> downingFiles = new HashMap<String, String>();//正在下载的文件集合
		public static Map<String, String> uploingingFiles = new HashMap<String, String>();//正在上传的文件集合
		public static final boolean isComingSession = false;//是否来电
	    public static int LENGTH = 0;
	    /**
	     * MessageService fills and empties this list: status pushes add or remove user ids, and
	     * refreshOnlineFriends clears it. An id can appear twice, because add does not check
	     * whether the id is already there.
	     */
	    public static List<String> onlineFriends = new ArrayList<String>();//在线好友
	    /**
	     * MessageService.onResume sets this to 0 and onPause sets it back to -1.
	     */
	    public static int chatID = -1;//-1为在后台  任意数字为当前聊天好友的userid
	    public static String SESSIONID = "";
	    public static String USERID = "";
	    public static boolean clientErrorFlag = false;//记录服务器断开的原因
	    public static String currentCallNo = "";//当前正进行的通话对象，为空表示都没有
	    
	    /**
	     * Request and response codes come in pairs that differ by one, for example 20 and 21.
	     */
	    public static final int ADD_CONTACT_REQUEST=20;
		public static final int ADD_CONTACT_RESPONSE=21;
		public static final int SELECT_CONTACT_REQUEST=200;
		public static final int SELECT_CONTACT_RESPONSE=201;
		public static final int EDIT_MESSAGE_REQUEST=202;
		public static final int EDIT_MESSAGE_RESPONSE=203;

		
}
