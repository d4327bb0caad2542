package com.alvalor.meenginechallenge.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Maps a reply onto a bean by its field names.
 */
public class JSONUtils {
	private static final Gson gson = new Gson();

	/** The bean, or null when the text is not of its shape. */
	public static <T> T fromJson(String json, Class<T> cls) {
		try {
			return gson.fromJson(json, cls);
		} catch (JsonParseException e) {
			L.e(e.getMessage());
			return null;
		}
	}
}
