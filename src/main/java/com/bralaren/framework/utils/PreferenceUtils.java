/*
 * Static getters and setters over the application's default SharedPreferences. They reach it
 * through BaseApplication.get(), so callers need no Context.
 */
package com.bralaren.framework.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bralaren.framework.BaseApplication;

/**
 * The default SharedPreferences of the application.
 */
public class PreferenceUtils {

	/**
	 * The preferences are looked up again on every call. Each put uses commit, which writes
	 * synchronously and has finished when the call returns.
	 */
	private static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(BaseApplication.get());
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}

	/** Null when the key is not set. */
	public static String getString(String key) {
		return getPreferences().getString(key, null);
	}

	public static void putString(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}
}
