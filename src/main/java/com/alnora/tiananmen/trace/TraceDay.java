/*
 * Holds one day's lines and answers the footprint screens by line index. It hands back a line, its
 * folder name, its action stops and the JSON for the map pages, and flattens the day into rows for
 * TraceCollection. Recording always extends the last line, which is created on demand.
 */
package com.alnora.tiananmen.trace;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The trace lines of one day, titled by DateUtil.dateFormatter.
 */
public class TraceDay implements Comparable<TraceDay>, Serializable {

	private static final long serialVersionUID = 1L;

	private String dayTitle;

	/**
	 * Public, and changed directly by TraceCollection while loading, recording, deleting and
	 * adding network lines.
	 */
	public ArrayList<TraceLine> lineList = new ArrayList<TraceLine>();

	public String getDayTitle() {
		return dayTitle;
	}

	public void setDayTitle(String dayTitle) {
		this.dayTitle = dayTitle;
	}

	/**
	 * The day's last line; a new line starting now is added when the day has none.
	 */
	public TraceLine getLastTraceLineOrCreate() {
		if (lineList.size() == 0) {
			lineList.add(new TraceLine());
		}
		return lineList.get(lineList.size() - 1);
	}

	// the day's last line, null while it has none
	public TraceLine getLastTraceLine() {
		return lineList.size() == 0 ? null : lineList.get(lineList.size() - 1);
	}

	/**
	 * One row per line: its title, the day title and its index in lineList.
	 */
	public List<ContentValues> getContentValues() {
		List<ContentValues> list = new ArrayList<ContentValues>();
		for (int i = 0; i < lineList.size(); i++) {
			ContentValues cv = new ContentValues();
			cv.put(TraceCollection.TextTitleTag, lineList.get(i).getLineTitle());
			cv.put(TraceCollection.DayTitleTag, dayTitle);
			cv.put(TraceCollection.LineIndexTag, i);
			list.add(cv);
		}
		return list;
	}

	// Days sort by date: the title's text order.
	@Override
	public int compareTo(TraceDay another) {
		// yyyy-MM-dd titles sort by text exactly as they do by date; an md5 title from
		// TraceCollection.getLineRow compares as plain text too.
		return dayTitle.compareTo(another.dayTitle);
	}

	// ---- the footprint list and view (ShowFootList, ShowFootPrint) ----

	public TraceLine getTraceLine(int index) {
		return lineList.get(index);
	}

	// the line's folder, below the footstep folder
	public String getpath(int index) {
		// The folder name is the line's timer in decimal, relative to the footstep folder, so a
		// line with timer 123 lives in "123".
		return String.valueOf(lineList.get(index).getTimer());
	}

	// takes the line off the day; returns its folder, for the caller to delete
	public String deletedayline(int index) {
		// The path is read before the removal, since afterwards index names another line or none.
		String path = getpath(index);
		lineList.remove(index);
		return path;
	}

	// the indexes of the line's points that carry actions: the stops of its replay
	public ArrayList<Integer> getDayForLinePointIndex(int index) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		TraceLine line = lineList.get(index);
		// A line whose points 0 and 3 carry actions gives [0, 3].
		for (int i = 0; i < line.size(); i++) {
			if (line.getTracePoint(i).getsize() > 0) {
				list.add(i);
			}
		}
		return list;
	}

	// the line's points for the map page: {"Info":[{"id", "lat", "lng", "foot"}]}, foot = number of actions
	public String getDayJson(int index) {
		StringBuilder sb = new StringBuilder();
		for (TracePoint p : lineList.get(index).pointList) {
			// id is written as a quoted string and lat/lng as bare numbers; foot is the point's
			// action count, the same count getDayForLinePointIndex tests.
			sb.append(sb.length() > 0 ? "," : "").append("{\"id\":\"").append(p.getTimeStamp())
					.append("\",\"lat\":").append(p.getLatitude()).append(",\"lng\":").append(p.getLongitude())
					.append(",\"foot\":").append(p.getsize()).append('}');
		}
		return "{\"Info\":[" + sb + "]}";
	}

	// the line's actions for the pages: {"Info":[{"id", "type", "note", "point", "lat", "lng"}]}; id is the
	// action's time stamp (its file name), point the time stamp of its point
	public String getLineFootJson(int index) {
		StringBuilder sb = new StringBuilder();
		for (TracePoint p : lineList.get(index).pointList) {
			for (TraceAction a : p.actionList) {
				// Actions follow point order, then their order on the point. Only the note goes
				// through TracePoint.quote; the other fields are numbers or quoted digits.
				sb.append(sb.length() > 0 ? "," : "").append("{\"id\":\"").append(a.getTimeStamp())
						.append("\",\"type\":").append(a.getType()).append(",\"note\":")
						.append(TracePoint.quote(a.getActionNote())).append(",\"point\":\"").append(p.getTimeStamp())
						.append("\",\"lat\":").append(p.getLatitude()).append(",\"lng\":").append(p.getLongitude())
						.append('}');
			}
		}
		return "{\"Info\":[" + sb + "]}";
	}

}
