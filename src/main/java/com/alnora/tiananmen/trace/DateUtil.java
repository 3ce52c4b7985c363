/*
 * Supplies the clock and the two date texts of the footprint code: the shared day-title formatter
 * and a per-call formatter to the minute, both in the device's default time zone.
 */
package com.alnora.tiananmen.trace;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	// Day title of a trace day, e.g. "2024-05-01"; its text order is the date order.
	public static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	// now, in milliseconds since 1970
	public static long getMillis() {
		return System.currentTimeMillis();
	}

	// ---- the footprint list and view (ShowFootList, ShowFootPrint) ----

	// a time as the footprint list shows it, e.g. "2024-05-01 09:30"
	public static String gettimetake(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(millis));
	}
}
