package com.jalvolin.carsystem.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings (auth token, selected status, selected car), kept in its
 * SharedPreferences.
 */
public class ACRCarSystemSettings {

	private static final String PREFS_NAME = "ACRCarSystemSettings";

	// singleton part
	private static ACRCarSystemSettings instance = null;

	private ACRCarSystemSettings() {
	}

	public static ACRCarSystemSettings getInstance() {
		if (instance == null) {
			instance = new ACRCarSystemSettings();
		}

		return instance;
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns null when nothing is stored under the key.
	 */
	public String get(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	public void put(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	/**
	 * Returns -1 when nothing is stored under the key.
	 */
	public long getLong(Context context, String key) {
		return getLong(context, key, -1L);
	}

	public long getLong(Context context, String key, long defaultValue) {
		return prefs(context).getLong(key, defaultValue);
	}

	public void putLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).apply();
	}

	public void delete(Context context, String key) {
		prefs(context).edit().remove(key).apply();
	}

}
