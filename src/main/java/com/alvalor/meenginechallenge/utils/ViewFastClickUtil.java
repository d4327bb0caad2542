/*
 * Tells whether a click comes too soon after the last accepted one. Both methods share one static
 * timestamp, so a click accepted by either one starts the window again for both.
 */
package com.alvalor.meenginechallenge.utils;

/**
 * 防止Button重复点击
 *
 * @typename ViewFastClickUtil
 */
public class ViewFastClickUtil {
	private static long lastClickTime;

	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A rejected click leaves lastClickTime as it was, so the window counts from the last
		// accepted click. A gap of zero or less is accepted.
		if (0 < timeD && timeD < 5000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static boolean isFastDoubleClick(float millisecond) {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < millisecond) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

}
