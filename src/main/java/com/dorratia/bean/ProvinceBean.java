/*
 * Holds one province as a sort number, a name and a remark; every setter stores its value as
 * given, with no check on range or null.
 */
package com.dorratia.bean;

public class ProvinceBean {
	private int proSort;
	private String proName;
	private String proRemark;

	public int getProSort() {
		return proSort;
	}

	public void setProSort(int proSort) {
		this.proSort = proSort;
	}

	public String getProName() {
		return proName;
	}

	public void setProName(String proName) {
		this.proName = proName;
	}

	public String getProRemark() {
		return proRemark;
	}

	public void setProRemark(String proRemark) {
		this.proRemark = proRemark;
	}
}
