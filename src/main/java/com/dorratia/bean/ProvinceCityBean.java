/*
 * Holds one city: its name, the int id of the province it belongs to, and a sort number; all
 * accessors store and return values unchanged.
 */
package com.dorratia.bean;

public class ProvinceCityBean {
	private String cityName;
	private int proID;
	private int citySort;

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public int getProID() {
		return proID;
	}

	public void setProID(int proID) {
		this.proID = proID;
	}

	public int getCitySort() {
		return citySort;
	}

	public void setCitySort(int citySort) {
		this.citySort = citySort;
	}
}
