/*
 * True only for a non-null string of at least one character; whitespace counts as content.
 */
package com.dorratia.utils;

public class StringUtil {

	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
