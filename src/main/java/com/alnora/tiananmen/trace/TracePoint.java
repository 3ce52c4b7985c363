package com.alnora.tiananmen.trace;

import java.io.Serializable;

/**
 * One location fix of a trace line.
 */
public class TracePoint implements Serializable {

	private static final long serialVersionUID = 1L;

	private long timeStamp;
	private double latitude;
	private double longitude;
	private boolean isFilter;
	private int accuracy;
	private double speed;

	public TracePoint(long timer, double lat, double lng, boolean isFilter, int accuracy, double speed) {
		this.timeStamp = timer;
		this.latitude = lat;
		this.longitude = lng;
		this.isFilter = isFilter;
		this.accuracy = accuracy;
		this.speed = speed;
	}

	// ---- the footprint view (ShowFootPrint) ----

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	// the point's photos for the page, objects separated by commas: {"id", "name", "line"}
	public String getImageListJson(String lineMd5) {
		StringBuilder sb = new StringBuilder();
		for (TraceAction a : actionList) {
			if (a.getType() == TraceAction.TYPE_PHOTO) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append("{\"id\":\"").append(a.getTimeStamp()).append("\",\"name\":\"")
						.append(a.getTimeStamp()).append(".jpg\",\"line\":").append(quote(lineMd5)).append('}');
			}
		}
		return sb.toString();
	}

	// a JSON string; the quote ' is escaped too, so the JSON also fits a JavaScript '...' literal
	static String quote(String s) {
		if (s == null) {
			return "\"\"";
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == '\'') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

}
