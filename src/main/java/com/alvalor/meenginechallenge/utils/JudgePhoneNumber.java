package com.alvalor.meenginechallenge.utils;

import java.util.regex.Pattern;

/**
 * Mobile number check: 11 digits, starting with 1 and a digit from 3 to 9.
 */
public class JudgePhoneNumber {
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}
}
