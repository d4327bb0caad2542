package com.alvalor.meenginechallenge;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alvalor.meenginechallenge.bean.Users;
import com.alvalor.meenginechallenge.constant.Constant;

/**
 * Application: keeps the settings in the default SharedPreferences (Client reads "mobiletype"
 * and "imei" there too) and the signed-in user's profile.
 */
public class MyApplication extends Application {

	/** Profile from user.profile; null until a screen has loaded it. */
	public Users.User user;

	private SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	/** The stored value, or null when absent. */
	public String getPreference(String key) {
		return getPreferences().getString(key, null);
	}

	public void setPreference(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public void setPreference(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public void setPreference(String key, int value) {
		getPreferences().edit().putInt(key, value).commit();
	}

	public boolean getBooleanPreference(String key) {
		return getPreferences().getBoolean(key, false);
	}

	public boolean getBooleanPreference_true(String key) {
		return getPreferences().getBoolean(key, true);
	}

	public int getIntPreference(String key) {
		return getPreferences().getInt(key, 0);
	}

	/** Constant.LOCAL.MODE_JXT, Constant.LOCAL.MODE_NORMAL or null. */
	public String getModePreference() {
		return getPreference(Constant.LOCAL.LOGIN_MODE);
	}

	/** The current study number. */
	public String getToken() {
		return getPreference(Constant.LOCAL.TOKEN);
	}

	public String getCachePath() {
		return getCacheDir().getAbsolutePath();
	}
}
