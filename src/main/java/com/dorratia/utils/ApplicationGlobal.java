/*
 * Holds app-wide constants and a few mutable statics: storage paths, image size, server base
 * address, paging sizes, Handler message codes and SharedPreferences key names. The int request
 * codes are the `what` values that NetWorkUtil and other callers put on Handler messages, so every
 * code must stay distinct from any other code a single Handler switches on. All statics are
 * computed once when the class loads, so InterfaceURL copies the address values as they are at
 * that moment.
 */
package com.dorratia.utils;

import android.os.Environment;

import java.io.File;

public class ApplicationGlobal {

	/**
	 * The external storage root plus a trailing separator, read once at class load, so callers
	 * append file names directly; SAVE_IMAGE_PATH builds the same string using File.separatorChar.
	 */
	public static String basePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/";

	public static String SAVE_IMAGE_PATH = (Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar);

	// 图片尺寸（高*宽）
	public static final int pic_height = 768;
	/**
	 * Height and width form a pair (768 high by 1024 wide) and are meant to be used together.
	 */
	public static final int pic_width = 1024;

	public static boolean isDebug = true;

	public static String appUrl = "http://ops.dorratia.example/";
	/**
	 * Computed once from appUrl at class load; reassigning appUrl later leaves ServletUrl, and
	 * every endpoint built from it, unchanged.
	 */
	public static String ServletUrl = appUrl + "interfaces/";
	public final static int PAGE_SIZE = 10;
	/**  每页显示的最大行数 */
	public final static int pageNums = 30;
	/**正确返回信息代码*/
	public final static String result_success = "0";
	public final static String latnId = "8";//地区ID
	/**退出登录的提示码*/
	public final static String exit_num = "0";

	/**正常请求成功*/
	public static final int REQUEST_SUCCESS = 17;
	/**正常请求失败*/
	public static final int REQUEST_FAIL = 18;
	/**服务器返回数据为空，或 网络失败*/
	public static final int REQUEST_NULL = 19;
	/**获取字典类型成功*/
	public static final int TYPEREQUEST_SUCCESS = 20;
	/**征求意见框字符已满*/
	public static final int TYPEREQUEST_FULL = 21;
	/**征求意见框 成功*/
	public static final int CHIEFREQUEST_SUCCESS = 22;
	/**常用地址获取  意见反馈成功*/
	public static final int STAYUSREQUEST_SUCCESS = 23;
	/**个人信息获取成功*/
	public static final int USERINFOREQUEST_SUCCESS=24;
	/**查询记录获取成功*/
	public static final int RESULTREQUEST_SUCCESS=25;
	/**保存响应数据成功*/
	public static final int RSPDATASUCCESS=4;
	/**模拟轨迹数据获取成功*/
	public static final int data_obtained=1;
	/**模拟轨迹数据获取失败*/
	public static final int data_missed=2;
	/**模拟轨迹成功*/
	public static final int mes_success=3;
	/**Gps服务已开启*/
	public static final int gps_obtained=5;
	/**Gps服务连接超时*/
	public static final int gps_timeout=6;
	/**预警恭喜获得成功*/
	public static final int WARNREQUEST_SUCCESS=32;
	/**常用 返回赋值成功 */
	public static final int FOODBACKREQUEST_SUCCESS=33;
	/**高频点设置成功 */
	public static final int TOUCHMODEREQUEST_SUCCESS=34;
	/**保存 高频点 成功*/
	public static final int SAVERREQUEST_SUCCESS=35;
	/**保存常用接口成功  */
	public static final int SAVECREQUEST_SUCCESS=36;
	/**验证短信验证码成功 */
	public static final int SMSVERIFREQUEST_SUCCESS=37;
	/**发送短信成功*/
	public static final int SMSSENDREQUEST_SUCCESS=38;
	/**同步高频点 成功 */
	public static final int SAVE_SUCCESS_NEXT=39;
	/**绑定企业号码 成功 */
	public static final int exclusiveNbrSuccess = 40;

	/* 成功判断 */
	public final static String FIRST = "1";
	public final static String SECOND = "2";

	// 共享参数
	public final static String SHARED_PRENFENCE_NAME = "dorratia_mobile";
	/**
	 * These are key names inside the preferences file named by SHARED_PRENFENCE_NAME; changing a
	 * value makes entries stored under the old key unreachable.
	 */
	public final static String SHARED_PRENFENCE_ACCOUNT = "dorratia_account";
	public final static String SHARED_PRENFENCE_PASSWORD = "dorratia_password";
	public final static String SHARED_PRENFENCE_IMACCOUNT = "dorratia_im";
	public final static String SHARED_PRENFENCE_COUNTRY = "dorratia_country";
	public final static String SHARED_PRENFENCE_COUNTRY_CODE = "dorratia_country_code";
	public final static String SHARED_PRENFENCE_ISFIRST = "dorratia_isfirst_use";
	public final static String SHARED_PRENFENCE_SAVEPWD = "dorratia_savepwd";

	public final static String SHARED_PRENFENCE_QD_TIME = "dorratia_qd_time";

	// 备份设置
	public final static String is_auto_backups = "is_auto_backups";// 是否自动备份
	/**
	 * Kept as an "HH:mm" string, so readers must parse it before use.
	 */
	public static final String BACKUPS_TIME = "23:00";// 自动备份时间

	// 设置
	public final static String IS_ALARM = "is_alarm";// 是否启用闹铃功能
	public static final String IS_OEM = "isoem";// 是否oem

	/*
	 * 闹钟
	 */
	public final static String IS_ALARMED = "is_alarmed"; // 是否开启了闹钟
	public final static String DATE_ALARM = "date_alarm"; // 闹钟日期
}
