/*
 * Serializable holder of one phone number string, with a getter and a setter.
 */
package com.dorratia.bean;

import java.io.Serializable;

public class DorraTiaFriendBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String phoneNumber;

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
