package com.alnora.tiananmen.happytour.utils;

import java.util.Locale;

/**
 * Audio helpers.
 */
public class AudioUtil {

	// seconds as "mm:ss", e.g. 125 gives "02:05"
	public static String getDurationFormat(int seconds) {
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
