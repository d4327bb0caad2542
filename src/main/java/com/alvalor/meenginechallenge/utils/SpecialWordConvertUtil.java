package com.alvalor.meenginechallenge.utils;

/**
 * Brings answer texts to one form before they are compared: full-width letters, digits and
 * signs become half-width, and non-breaking spaces plain ones.
 */
public class SpecialWordConvertUtil {

	public static String replaceSpecialCharacter(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.replace("&nbsp;", " "));
		for (int i = 0; i < sb.length(); i++) {
			char c = sb.charAt(i);
			if (c >= '\uFF01' && c <= '\uFF5E') {
				sb.setCharAt(i, (char) (c - 0xFEE0));
			} else if (c == '\u3000' || c == '\u00A0') {
				sb.setCharAt(i, ' ');
			}
		}
		return sb.toString();
	}
}
