/*
 * Holds one location fix with the actions attached to it, and renders it as JSON text for the web
 * pages: getJsonData for the guide map and getImageListJson for the footprint view's photo list. A
 * point is serialized as part of its TraceLine, so its fields and actionList are stored in the
 * line's file.
 */
package com.alnora.tiananmen.trace;

import com.alnora.tiananmen.service.GlobalParam;

import java.io.Serializable;
import java.util.ArrayList;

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

	// Actions: the notes, photos and recordings attached to this point

	public ArrayList<TraceAction> actionList = new ArrayList<TraceAction>();

	// a point made for an action; filtered like the location's points while the filter marker exists
	public TracePoint(long timer, double lat, double lng, int accuracy, double speed) {
		// The filter status is read once at construction, so a later change in GlobalParam does
		// not affect points already made.
		this(timer, lat, lng, GlobalParam.getTourFilterMarkerStatus(), accuracy, speed);
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void AddTraceAction(TraceAction action) {
		actionList.add(action);
	}

	public TraceAction getTraceAction(int index) {
		// Throws IndexOutOfBoundsException for an index out of range.
		return actionList.get(index);
	}

	// number of actions
	public int getsize() {
		return actionList.size();
	}

	/**
	 * The point for the guide map: {"id": time stamp, "lat", "lng", "actions": [{"id": time
	 * stamp, "type"}]}.
	 */
	public String getJsonData() {
		StringBuilder actions = new StringBuilder();
		for (TraceAction action : actionList) {
			// A comma goes before every entry except the first, so a point with no actions gives
			// an empty array.
			if (actions.length() > 0) {
				actions.append(",");
			}
			actions.append("{\"id\":").append(action.getTimeStamp()).append(",\"type\":").append(action.getType())
					.append("}");
		}
		// The numbers go in unquoted as Java prints them: 116.40 comes out as 116.4, which the
		// test expects.
		return "{\"id\":" + timeStamp + ",\"lat\":" + latitude + ",\"lng\":" + longitude + ",\"actions\":["
				+ actions + "]}";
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
				// Here the id is a quoted string, while getJsonData writes it as a number. Only
				// the line id comes from outside, so only it goes through quote.
				sb.append("{\"id\":\"").append(a.getTimeStamp()).append("\",\"name\":\"")
						.append(a.getTimeStamp()).append(".jpg\",\"line\":").append(quote(lineMd5)).append('}');
			}
		}
		return sb.toString();
	}

	// a JSON string; the quote ' is escaped too, so the JSON also fits a JavaScript '...' literal
	static String quote(String s) {
		if (s == null) {
			// Null gives an empty JSON string rather than the null literal.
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
