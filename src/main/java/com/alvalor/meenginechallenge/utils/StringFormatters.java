package com.alvalor.meenginechallenge.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Grade and term names, option letters and small conversions.
 */
public class StringFormatters {

	/** Index = grade code - 1. */
	public static String[] grades = { "一年级", "二年级", "三年级", "四年级", "五年级", "六年级",
			"七年级", "八年级", "九年级" };

	/** Index = term code - 1. */
	public static String[] terms = { "上学期", "下学期" };

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					s.getBytes(Charset.forName("UTF-8")));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The number, or 0 when the text is not one. */
	public static int str2int(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** Option letter: 0 is "A", 1 is "B", ... */
	public static String getAnswer(int index) {
		return String.valueOf((char) ('A' + index));
	}

	/** A true/false key means true when it is "A" or "1" (in any case). */
	public static boolean getBoolean(String s) {
		return "A".equalsIgnoreCase(s) || "1".equals(s);
	}
}
