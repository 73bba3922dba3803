/*
 * Accepts exactly 11 digits starting with 1, or exactly 8 digits; null is rejected, so "12345678"
 * passes and "1234567" fails.
 */
package com.alvavia.lifecareexpertapp.utils;

import java.util.regex.Pattern;

/** 手机号格式：大陆 11 位以 1 开头，香港 8 位。 */
public class CheckPhoneNum {
	private static final Pattern MOBILE = Pattern.compile("^(1\\d{10}|\\d{8})$");

	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}
}
