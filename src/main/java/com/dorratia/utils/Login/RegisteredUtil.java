/*
 * Builds GET URLs by appending URL-encoded query values to InterfaceURL prefixes, fetches them
 * through HttpUtils and parses each reply as a JSON object. Any failure in fetching or parsing
 * gives null. The two reset calls map the object to SmsTokenResult2 through toResult, while
 * checkNumExist returns the raw object.
 */
package com.dorratia.utils.Login;

import java.net.URLEncoder;

import org.json.JSONObject;

import com.dorratia.bean.SmsTokenResult2;
import com.dorratia.utils.InterfaceURL;
import com.valriren.smartphone.util.HttpUtils;

/**
 * The password-reset calls: the SMS code and the reset with that code. Each blocks, and returns
 * null when the server cannot be reached.
 */
public class RegisteredUtil {

	public static SmsTokenResult2 getResetPswSmsToken(String phone, String type) {
		return toResult(get(InterfaceURL.RESET_PSW_SMS_TOKEN_URL + "phone=" + encode(phone) + "&type=" + encode(type)));
	}

	public static SmsTokenResult2 resetPswVerify(String phone, String smsCode, String newPassword) {
		return toResult(get(InterfaceURL.RESET_PSW_VERIFY_URL + "phone=" + encode(phone) + "&smsCode="
				+ encode(smsCode) + "&password=" + encode(newPassword)));
	}

	public static JSONObject checkNumExist(String phone) {
		return get(InterfaceURL.REGISTER_CHECK_STAFF_URL + encode(phone));
	}

	private static SmsTokenResult2 toResult(JSONObject json) {
		if (json == null) {
			return null;
		}
		SmsTokenResult2 result = new SmsTokenResult2();
		// A missing or non-boolean success field counts as false.
		result.success = json.optBoolean("success");
		// Passing null as the fallback makes a missing key give null rather than an empty string.
		result.message = json.optString("message", null);
		result.valueObject = json.optString("valueObject", null);
		return result;
	}

	private static String encode(String s) {
		try {
			// A null input becomes an empty value; "a b&c" becomes "a+b%26c", so the value cannot
			// break the query string.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static JSONObject get(String url) {
		try {
			return new JSONObject(HttpUtils.getDataFromHttpClent(url));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
