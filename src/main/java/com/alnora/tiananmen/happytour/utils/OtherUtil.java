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
			return String.format(Locale.US, "%.1fKB/s", bytesPerSecond / 1024.0);
		}
		return String.format(Locale.US, "%.1fMB/s", bytesPerSecond / (1024.0 * 1024));
	}
}
