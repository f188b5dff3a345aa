/*
 * Holds an account's balance values as plain Strings, with getters and setters and no parsing or
 * checks. Any conversion to numbers or dates is left to the caller.
 */
package com.dorratia.bean;

import java.io.Serializable;

public class BalanceBean implements Serializable {

	/**
	 * A fixed id keeps serialized forms readable after compatible changes to the class, such as an
	 * added field.
	 */
	private static final long serialVersionUID = 1L;
	private String dorraTiaNo;
	private String balance;
	private String surplus_time;
	private String expiration_Date;
	private String jifen;
	private String taocanLeft;

	public String getDorraTiaNo() {
		return dorraTiaNo;
	}

	public void setDorraTiaNo(String dorraTiaNo) {
		this.dorraTiaNo = dorraTiaNo;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getSurplus_time() {
		return surplus_time;
	}

	public void setSurplus_time(String surplus_time) {
		this.surplus_time = surplus_time;
	}

	public String getExpiration_Date() {
		return expiration_Date;
	}

	public void setExpiration_Date(String expiration_Date) {
		this.expiration_Date = expiration_Date;
	}

	public String getJifen() {
		return jifen;
	}

	public void setJifen(String jifen) {
		this.jifen = jifen;
	}

	public String getTaocanLeft() {
		return taocanLeft;
	}

	public void setTaocanLeft(String taocanLeft) {
		this.taocanLeft = taocanLeft;
	}
}
