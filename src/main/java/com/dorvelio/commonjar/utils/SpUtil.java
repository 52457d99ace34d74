/*
 * Thin wrapper over one private SharedPreferences file named at construction. Each write opens an
 * editor and commits it at once, so the value has been written when setValue returns. The two
 * boolean readers differ only in the default they give for a missing key.
 */
package com.dorvelio.commonjar.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写
 */
public class SpUtil {
	private SharedPreferences sp;

	public SpUtil(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void setValue(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public void setValue(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public void setValue(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	/**
	 * "" when unset
	 */
	public String getStringValue(String key) {
		return sp.getString(key, "");
	}

	/**
	 * true when unset
	 */
	public boolean getBoolValue(String key) {
		return sp.getBoolean(key, true);
	}

	/**
	 * false when unset
	 */
	public boolean getBoolValueFalse(String key) {
		return sp.getBoolean(key, false);
	}
}
