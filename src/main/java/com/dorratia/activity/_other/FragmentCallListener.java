package com.dorratia.activity._other;

/**
 * 用来控制  Dialing  Fragment  的显示与隐藏
 * 
 *
 */
public interface FragmentCallListener {
	
	/**
	 * Values for the control argument of footerAndDialing; callers pass one of these three.
	 */
	public final byte ControlBohaopan = 0x01; // 显示拨号盘
	public final byte ControlCall_show = 0x02; // 显示拨号fragment
	public final byte ControlCall_hide = 0x03; // 隐藏拨号fragment
	

	/**
	 * @param control 要操作的类型 byte
	 */
	public void footerAndDialing(byte control , boolean isClear);
}
