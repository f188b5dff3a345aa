/*
 * Shared string constants: three refresh keys and one refresh-count key.
 */
package com.dorratia.utils;

public class String4Broad {
	public static final String THJL_REFRESH = "thjl_refresh";
	public static final String JLJL_REFRESH = "jljl_refresh";
	public static final String XFJL_REFRESH = "xfjl_refresh";
	public static final String REFRESHNUM = "refreshNum";
}
