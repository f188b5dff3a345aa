/*
 * Plain data holder with a public mid string and integer errorCode.
 */
package com.dorratia.utils.Login;

public class SmsTokenResult {
    public String mid;
    public int errorCode;
}
