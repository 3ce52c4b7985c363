/*
 * Writes a message to the Android log at info level under the given tag.
 */
package com.alnora.tiananmen.happytour.utils;

import android.util.Log;

/**
 * Debug logging.
 */
public class GenUtil {

	public static void print(String tag, String msg) {
		Log.i(tag, msg);
	}
}
