package com.dorratia.utils;

/**
 * Plain mutable holder; which fields are filled depends on the caller.
 */
public class ValueObject {

	public String hpCode; //回盘编码
	public long lastMdf; //最后一次修改时间
	public String name; //名称
	public String path; //路径
	public String subUrl; //订阅的地址
	public String type; //公示类型
	public String x; //板块区分用 通话记录显示批次号
	public String x1; //通话记录显示联系人姓名
	public String x2; //显示电话号码
	public String cate; //分类
	public long length;//文件的长度
	public boolean isDir;//是否是个文件夹
	public boolean isHidden;//是否是个隐藏文件
	public boolean typeknow;//判断是否是已知类型

}
