/*
 * Holds one contact for the contact and dial screens. Dialing shows displayName, phoneNum and
 * sortKey in its rows and matches typed digits against phoneNum and sortKey. Being Serializable
 * lets it travel as an Intent extra.
 */
package com.dorratia.bean;

import java.io.Serializable;

public class ContactBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int contactId;
	private String displayName;
	private String phoneNum;
	/**
	 * Dialing keys its letters for T9 matching; a null sort key is treated there as empty.
	 */
	private String sortKey;
	private String place;
	/**
	 * Starts false; it is set and read only by callers.
	 */
	private boolean select;

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
