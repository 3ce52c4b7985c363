/*
 * Overrides TraceLine's identity, time and cover lookups for a line rebuilt from the server cache,
 * keeping the md5 as its id and the cover as a bare file name.
 */
package com.alnora.tiananmen.trace;

import com.alnora.tiananmen.happytour.utils.DefinitionAdv;

/**
 * A line loaded from the share server (TraceCollection.getNetworkTraceLines): its id there (the
 * md5 of the line that was shared), title, points and actions; its cover is the first photo,
 * fetched from the server into the network footprint folder.
 */
public class NetworkTraceLine extends TraceLine {

	private static final long serialVersionUID = 1L;

	// the share server's folder of kept photos and recordings
	public static final String FILES_URL = "http://share.example/Share/files/";

	private final String md5;
	private String coverName;

	public NetworkTraceLine(String md5, String title) {
		this.md5 = md5;
		setLineTitle(title);
	}

	// the photo (file name on the server) that is the line's cover
	void setCover(String name) {
		coverName = name;
	}

	@Override
	public String getTraceLineMd5() {
		return md5;
	}

	// the time of its first point
	@Override
	public long getTimer() {
		// A line without points gives 0.
		return pointList.isEmpty() ? 0 : pointList.get(0).getTimeStamp();
	}

	@Override
	public String getFrontCoverName() {
		// Both cover lookups return null until setCover runs, which getNetworkTraceLines relies on
		// to keep only the first photo.
		return coverName == null ? null : DefinitionAdv.AUDIOTOUR_PATH + "networkfoot/" + coverName;
	}

	@Override
	public String getFrontCoverUrl() {
		return coverName == null ? null : FILES_URL + coverName;
	}
}
