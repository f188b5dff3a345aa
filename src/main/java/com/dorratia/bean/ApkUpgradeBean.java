/*
 * Carries the fields of an upgrade record as Strings, through getters and setters. It is
 * Serializable with no declared serialVersionUID, so the runtime computes one from the class, and
 * any change to its members changes that id.
 */
package com.dorratia.bean;

public class ApkUpgradeBean implements java.io.Serializable {
	private String verssion;
	private String versionName;
	private String content;
	private String productPath;

	public String getVerssion() {
		return verssion;
	}

	public void setVerssion(String verssion) {
		this.verssion = verssion;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getProductPath() {
		return productPath;
	}

	public void setProductPath(String productPath) {
		this.productPath = productPath;
	}
}
