/*
 * Holds a user profile as Strings, each starting as "", so a getter returns an empty string rather
 * than null until a setter stores something else. Setters accept any value, null included. Being
 * Serializable lets a whole profile be passed as an Intent extra.
 */
package com.dorratia.bean;

import java.io.Serializable;

public class PersonalBean implements Serializable {

	/**
	 * A fixed id keeps serialized forms readable when compatible fields are added.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Every field has the same "" default, so an unset profile shows empty text everywhere instead
	 * of failing on null.
	 */
	private String headPic = "";
	private String nickname = "";
	private String qianming = "";
	private String huiyuanhao = "";
	private String sex = "";
	private String birthday = "";
	private String email = "";
	private String school = "";
	private String company = "";
	private String palce = "";
	private String vocation = "";
	private String level = "";

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getQianming() {
		return qianming;
	}

	public void setQianming(String qianming) {
		this.qianming = qianming;
	}

	public String getHuiyuanhao() {
		return huiyuanhao;
	}

	public void setHuiyuanhao(String huiyuanhao) {
		this.huiyuanhao = huiyuanhao;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getPalce() {
		return palce;
	}

	public void setPalce(String palce) {
		this.palce = palce;
	}

	public String getVocation() {
		return vocation;
	}

	public void setVocation(String vocation) {
		this.vocation = vocation;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}
}
