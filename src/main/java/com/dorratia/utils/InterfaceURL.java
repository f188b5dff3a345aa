/*
 * Collects the server endpoint strings that request code posts to. Most are ServletUrl, copied
 * from ApplicationGlobal when this class initialises, joined with an "action!method.do" style
 * path. URL_help is built from appUrl instead, and several entries are complete literal addresses
 * that do not follow ApplicationGlobal's base at all. Entries ending in "?" or "=" expect the
 * caller to append a query string or a value directly, without adding a separator.
 */
package com.dorratia.utils;

/**
 * 
 * 功能：记录接口地址
 */
public class InterfaceURL {
 
	/**
	 * A static final copy of a non-final field, so it is not a compile-time constant: its value is
	 * fixed when InterfaceURL initialises, and reassigning ApplicationGlobal.ServletUrl or appUrl
	 * afterwards changes none of the endpoints here.
	 */
	public static final String ServletUrl = ApplicationGlobal.ServletUrl;
	
	// 线上充话费接口地址
	public static final String HITYALK_RECHARGE_URL = "http://ops.dorratia.example/interfaces/paymemt!cardPay2.do?";

	/**
	 * A literal host address independent of appUrl and ServletUrl; changing the server base in
	 * ApplicationGlobal does not move it, so it must be edited on its own.
	 */
	public static final String URL_yinshi = "http://203.0.113.10/hitalkops/front/common!yinshi.do";
 	/*---------------------------------------------------------------------------------------*/

	//登陆
	public static final String URL_login = ServletUrl + "login_inter!login.do";
	// 获取验证码
 	public static final String URL_getVerification = ServletUrl + "login_inter!getCode.do";
	// 获取国家
	public static final String URL_getCountry = ServletUrl + "login_inter!getCountrys.do";
	// 注册
	public static final String URL_register = ServletUrl + "login_inter!regist.do";
	// 更新位置
 	public static final String URL_setCoordinates = ServletUrl +"login_inter!setCoordinates.do"; 	
	// 找回密码
	public static final String URL_findPassword = ServletUrl + "login_inter!retrievePassword.do";
 	// 服务商登陆
	public static final String URL_login_fuwu = ServletUrl + "login_inter!login_fuwu.do";
	// 公告
	public static final String URL_getNotice = ServletUrl + "info!getAds.do";
	// 获取通讯录
 	public static final String URL_getPhoneBook = ServletUrl + "phonebook.do";
 	// 通讯录上传
 	public static final String URL_phoneBookUpload = ServletUrl + "phonebook!phoneBookUpload.do";   
 	
 	/*----------------------------------------------------------------------------------------*/
	// 签到 
	public static final String URL_qiandao = ServletUrl+"earnmoney!qiandao.do";
	// 获取配置参数
	public static final String URL_config = ServletUrl+"earnmoney!config.do";
	// 推荐有奖
	public static final String URL_tuijian = ServletUrl+"earnmoney!tuijian.do";
	// 分享有奖
	public static final String URL_fenxiang = ServletUrl+"earnmoney!fenxiang.do";
	// 体验有奖（获取类型）
	public static final String URL_tiyijian_type_get = ServletUrl+"earnmoney!tiyijian_type_get.do";
	// 体验有奖：意见
	public static final String URL_tiyijian_insert = ServletUrl+"earnmoney!tiyijian_insert.do";
	// 获赠优惠信息
	public static final String URL_earn_youhuiInfo = ServletUrl + "info!earn_youhuiInfo.do";
	/*---------------------------------------------------------------------------------------*/
	
	// 绑定手机号码
	public static final String URL_bangding = ServletUrl+"user!user_config_bangding.do";
	/**
	 * Like the other ServletUrl-based entries, this is plain string concatenation, so ServletUrl
	 * must keep its trailing "/" for the path to be well formed.
	 */
	public static final String URL_sms_sendSms_bangding = ServletUrl+"sms!sms_sendSms_bangding.do";
	// 修改密码
	public static final String URL_updatePassword = ServletUrl+"user!user_config_updatePassword.do";	
	// 备份手机设置信息到服务器上
	public static final String URL_user_config_backUp = ServletUrl+"user!user_config_backUp.do";
	// 从服务器中恢复手机设置信息
	public static final String URL_user_config_recover = ServletUrl+"user!user_config_recover.do";
	// 获取可还原的备份时间列表
	public static final String URL_user_config_getBackupDate =ServletUrl+"user!user_config_getBackupDate.do";	
	// 版本升级
	public static final String URL_user_config_upgrade = ServletUrl + "user!user_config_upgrade.do";
	// 帮助
	public static final String URL_help = ApplicationGlobal.appUrl + "front/help.do";
	// 关于我们
	public static final String URL_user_config_aboutus = ServletUrl+"info!user_config_aboutus.do";
	/*---------------------------------------------------------------------------------------*/

	// 个人信息
	public static final String URL_user_personal_getInfo = ServletUrl + "personal!user_personal_getInfo.do";
	// 修改个人信息
	public static final String URL_user_personal_edit = ServletUrl + "personal!user_personal_edit.do";
	// 余额查询
	public static final String URL_user_account_getBalance = ServletUrl + "user!user_account_getBalance.do";	
	/*---------------------------------------------------------------------------------------*/
	// 拨号前资费提示
	public static final String URL_phone_callback_detailRecord_day = ServletUrl + "phone!phone_callback_detailRecord_day.do";
	// 拨号
	public static final String URL_callback = ServletUrl + "phone!callback.do";
	
	/*---------------------------------------------------------------------------------------*/
	// 当月免费时长
	public static final String URL_freeCallingPerMonthN = ServletUrl + "paymemt!freeCallingPerMonthN.do";	
	/*---------------------------------------------------------------------------------------*/	
	// 奖励记录
	public static final String URL_JLJL = ServletUrl + "phone!earn_resard_records.do";
	// 消费记录
	public static final String URL_XFJL = ServletUrl + "phone!pay_rewards.do";
	/*---------------------------------------------------------------------------------------*/	
	// 银联支付
	public static final String URL_YLZF = ServletUrl + "paymemt!unionMobile.do";
	// 话费卡支付
	public static final String URL_HZF = ServletUrl + "paymemt!cardPay.do";
	// 易宝支付
	public static final String URL_YBZF = ServletUrl + "paymemt!yeepay.do";
	/*---------------------------------------------------------------------------------------*/	
	// 获取vip套餐类型
	public static final String URL_VIP_TYPE = ServletUrl + "info!vipNameList.do";
	// 获取vip套餐列表
	public static final String URL_VIP_PACKAGE = ServletUrl + "info!user_vip_package.do";
	// 获取普通套餐列表
	public static final String URL_NORMAL_PACKAGE = ServletUrl + "info!user_packageTable.do";
	/*---------------------------------------------------------------------------------------*/	
	// 绑定推荐码
	public static final String URL_earn_share_first_bangding = ServletUrl+"earnmoney!earn_share_first_bangding.do";
	/*---------------------------------------------------------------------------------------*/
	// 获取体验码
	public static final String REGISTER_CHECK_STAFF_URL = "http://www.partner.example/fbsapi/api/web/checkstaffcodeapi?staffCode=";
	// 获取验证码
	public static final String REGISTER_SMS_TOKEN_URL = "http://www.partner.example/ssApi/api/sms/getSmsToken";
	/**
	 * The REGISTER_ and RESET_ entries are full literal addresses with no shared base, so each
	 * must be changed individually; REGISTER_CHECK_STAFF_URL ends in "staffCode=" and takes the
	 * code appended directly, while the ones ending in "?" take a query string.
	 */
	public static final String REGISTER_SMS_TOKEN_VERIFY_URL = "http://www.partner.example/ssApi/api/sms/verifySmsToken";
	// 重置密码提交
	public static final String REGISTER_PSD_MODIFY_URL = "http://www.partner.example/fbsapi/api/user/resetpswphone/submit?";
	//重置密码验证码
	public static final String RESET_PSW_SMS_TOKEN_URL = "http://ops.dorratia.example//interfaces/login_inter!resetpswphonesendmsg.do?";
	//重置密码
	public static final String RESET_PSW_VERIFY_URL = "http://ops.dorratia.example/interfaces/login_inter!resetpswphone.do?";

	
}
