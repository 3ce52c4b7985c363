/*
 * Wraps the private SharedPreferences file of the given name with int reads and writes; commit
 * writes each value synchronously before setInt returns.
 */
package com.alnora.tiananmen.happytour.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SharedPreferences of one name.
 */
public class SharedPrefUtil {

	private SharedPreferences preferences;

	public SharedPrefUtil(Context context, String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	// def when the key was never set
	public int getInt(String key, int def) {
		return preferences.getInt(key, def);
	}

	public void setInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}
}
