/*
 * Static string checks: blank means null or whitespace only, and the mobile and email checks use
 * whole-string regex matches.
 */
package com.mibera.huoche.utils;

import java.util.regex.Pattern;

public class StringUtil {
	// 大陆手机号：11位，1开头
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isBlank(String str) {
		// Trim makes "   " count as blank.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	public static boolean isMobileNum(String str) {
		return str != null && MOBILE.matcher(str).matches();
	}

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}
}
