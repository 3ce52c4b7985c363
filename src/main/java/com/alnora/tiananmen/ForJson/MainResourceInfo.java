/*
 * Holds the home page's parsed grid and carousel entries in one lazily created, process-wide
 * instance, whose public lists JsonFDate fills in place.
 */
package com.alnora.tiananmen.ForJson;

import java.util.ArrayList;

/**
 * The home page's resources as parsed from the pack's main index (grid entries) and top index
 * (carousel entries) by JsonFDate.
 */
public class MainResourceInfo {

	private static MainResourceInfo instance;

	public ArrayList<DataTag> mDataTag = new ArrayList<DataTag>();

	public ArrayList<TopDataTag> mTopDataTag = new ArrayList<TopDataTag>();

	public static synchronized MainResourceInfo getInstance() {
		if (instance == null) {
			instance = new MainResourceInfo();
		}
		return instance;
	}

	public int getmDataTagSize() {
		return mDataTag.size();
	}

	public int getmTopDataTagSize() {
		return mTopDataTag.size();
	}

	public TopDataTag getTopDataTag(int index) {
		// Throws IndexOutOfBoundsException for an index outside 0 to getmTopDataTagSize() - 1.
		return mTopDataTag.get(index);
	}
}
