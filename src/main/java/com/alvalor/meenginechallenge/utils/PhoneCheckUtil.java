package com.alvalor.meenginechallenge.utils;

/**
 * Mobile number check of the registration forms.
 */
public class PhoneCheckUtil {

	public static boolean isMobileNO(String mobiles) {
		return JudgePhoneNumber.isMobileNO(mobiles);
	}
}
