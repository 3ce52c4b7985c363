/*
 * Reads and writes single values in the private "audiotour" preference file, with defaults of
 * false and 0 for keys never set.
 */
package com.alnora.tiananmen;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static SharedPreferences helper; the forms without a Context use the application's.
 */
public class PreferencesUtils {

	public static final String PREFERENCE_NAME = "audiotour";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key) {
		return getPreferences(context).getBoolean(key, false);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// commit writes to disk before returning, so it blocks the calling thread.
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	// 0 when the key was never set
	public static int getInt(Context context, String key) {
		return getPreferences(context).getInt(key, 0);
	}

	public static int getInt(String key) {
		// Uses MyApp's instance, so the forms without a Context work only once the application has
		// been created.
		return getInt(MyApp.getInstance(), key);
	}

	public static void putInt(String key, int value) {
		getPreferences(MyApp.getInstance()).edit().putInt(key, value).commit();
	}
}
