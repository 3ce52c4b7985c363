/*
 * Turns byte rates, metre distances and second counts into short display strings; Locale.US makes
 * the decimal separator a dot on every device.
 */
package com.alnora.tiananmen.happytour.utils;

import java.util.Locale;

/**
 * Formatting helpers for display strings.
 */
public class OtherUtil {

	/**
	 * Formats a download speed: "512B/s" below 1 KB, then "1.5KB/s", then "2.3MB/s".
	 */
	public static String FormatSpeed(long bytesPerSecond) {
		if (bytesPerSecond < 1024) {
			return bytesPerSecond + "B/s";
		} else if (bytesPerSecond < 1024 * 1024) {
			// Worked: 1536 B/s is below 1048576, and 1536 / 1024.0 = 1.5 gives "1.5KB/s".
			return String.format(Locale.US, "%.1fKB/s", bytesPerSecond / 1024.0);
		}
		return String.format(Locale.US, "%.1fMB/s", bytesPerSecond / (1024.0 * 1024));
	}

	/**
	 * Formats a distance in metres: "350m" below 1 km, then "1.2km".
	 */
	public static String FormatDistance(int metres) {
		if (metres < 1000) {
			return metres + "m";
		}
		// Worked: 1249 m gives 1.249, which formats as "1.2km"; 999 m still gives "999m".
		return String.format(Locale.US, "%.1fkm", metres / 1000.0);
	}

	/**
	 * Formats a duration in seconds as "mm:ss".
	 */
	public static String FormatDuration_re(int seconds) {
		return AudioUtil.getDurationFormat(seconds);
	}
}
