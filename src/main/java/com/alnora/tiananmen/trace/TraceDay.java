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
		return dayTitle.compareTo(another.dayTitle);
	}

}
