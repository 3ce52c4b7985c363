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

}
