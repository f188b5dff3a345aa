/*
 * Holds one call log entry and, in callLog, a list of further CallLogBean entries, so one bean can
 * group several calls. Serializing a bean also serializes every nested entry.
 */
package com.dorratia.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallLogBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private int type;
	private String name;
	private String number;
	private String place;
	private String date;
	private int duration;
	/**
	 * Starts as an empty list, so getCallLog returns a list unless setCallLog is given null.
	 */
	private List<CallLogBean> callLog = new ArrayList<CallLogBean>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public List<CallLogBean> getCallLog() {
		// Returns the live list, so adding to it changes the bean.
		return callLog;
	}

	public void setCallLog(List<CallLogBean> callLog) {
		// Keeps the given list itself, not a copy.
		this.callLog = callLog;
	}
}
