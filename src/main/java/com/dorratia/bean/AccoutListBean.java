/*
 * Holds the fields of one list entry with plain getters and setters and no checks. Every amount
 * and id is kept as the String it was given, and imgRes is an int. The class implements no
 * Serializable, so it cannot go into an Intent as a Serializable extra.
 */
package com.dorratia.bean;

public class AccoutListBean {
	/**
	 * Defaults to 0 until set.
	 */
	private int imgRes;
	private String title;
	/**
	 * Amounts are kept as text; callers parse them if they need numbers.
	 */
	private String money;
	private String taocanId;
	private String memo;
	private String sendMoney;
	private String zouqi;
	private String taocanType;
	private String rechargeType;

	public int getImgRes() {
		return imgRes;
	}

	public void setImgRes(int imgRes) {
		this.imgRes = imgRes;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getTaocanId() {
		return taocanId;
	}

	public void setTaocanId(String taocanId) {
		this.taocanId = taocanId;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getSendMoney() {
		return sendMoney;
	}

	public void setSendMoney(String sendMoney) {
		this.sendMoney = sendMoney;
	}

	public String getZouqi() {
		return zouqi;
	}

	public void setZouqi(String zouqi) {
		this.zouqi = zouqi;
	}

	public String getTaocanType() {
		return taocanType;
	}

	public void setTaocanType(String taocanType) {
		this.taocanType = taocanType;
	}

	public String getRechargeType() {
		return rechargeType;
	}

	public void setRechargeType(String rechargeType) {
		this.rechargeType = rechargeType;
	}
}
