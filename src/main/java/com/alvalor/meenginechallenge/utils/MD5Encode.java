package com.alvalor.meenginechallenge.utils;

/**
 * MD5 of the SSO calls' signatures.
 */
public class MD5Encode {

	public static String md5(String s) {
		return StringFormatters.md5(s);
	}
}
