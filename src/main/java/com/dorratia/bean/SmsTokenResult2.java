/*
 * Filled by RegisteredUtil.toResult from the parsed JSON reply.
 */
package com.dorratia.bean;

/** The reply of the SMS code and password reset calls: {success, message, valueObject}. */
public class SmsTokenResult2 {
	public boolean success;
	public String message;
	public String valueObject;
}
