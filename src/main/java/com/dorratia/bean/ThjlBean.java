/*
 * Holds one record as five strings: called_num, start_time, duration, cost and lsave. Nothing is
 * parsed or checked, so each getter returns exactly the text its setter was given, or null if
 * never set.
 */
package com.dorratia.bean;

/**
 * Since duration and cost are strings, any arithmetic or sorting on them needs the caller to parse
 * them first.
 */
public class ThjlBean {
	private String called_num;
	private String start_time;
	private String duration;
	private String cost;
	private String lsave;

	public String getCalled_num() {
		return called_num;
	}

	public void setCalled_num(String called_num) {
		this.called_num = called_num;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getLsave() {
		return lsave;
	}

	public void setLsave(String lsave) {
		this.lsave = lsave;
	}
}
