package com.alnora.tiananmen.trace;

/**
 * How good a location fix must be for a footprint point.
 */
public class TracePointFilter {

	// a fix whose accuracy is at most this many metres is good enough to place a point where it is
	public static int gpsAcValueGood = 30;
}
