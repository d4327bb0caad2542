/*
 * Writes log lines under one tag only when BuildConfig.DEBUG is true; a null message is written as
 * "null".
 */
package com.alvalor.meenginechallenge.utils;

import android.util.Log;

import com.alvalor.meenginechallenge.BuildConfig;

/**
 * Debug log, written only in debug builds.
 */
public class L {
	private static final String TAG = "meenginechallenge";

	public static void i(String msg) {
		if (BuildConfig.DEBUG)
			Log.i(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		if (BuildConfig.DEBUG)
			Log.e(TAG, String.valueOf(msg));
	}
}
