/*
 * Serializable record of one contact: an id, a name, a phone number and a position given as
 * longitude and latitude.
 */
package com.valriren.smartphone.im.bean;

import java.io.Serializable;

public class FriendsInfor implements Serializable {

	private static final long serialVersionUID = 1L;
	private String userId;
	private String realName;
	private String phoneNumber;
	/**
	 * Both coordinates are plain doubles that default to 0.0 until they are set, so an unset
	 * position reads as 0,0 rather than as missing.
	 */
	private double longitude;
	private double latitude;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
}
