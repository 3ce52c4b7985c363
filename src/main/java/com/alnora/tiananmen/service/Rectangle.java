/*
 * Decides whether a latitude/longitude position falls in a fixed area built from boxes. A position
 * counts when some REGION box holds it and no EXCLUDE box does. Each box is normalised from two
 * opposite corners, so the order of the corners never matters, and every edge is inclusive.
 */
package com.alnora.tiananmen.service;

/**
 * A latitude/longitude rectangle, and the test whether a position is in mainland China: inside
 * one of the rectangles that cover it and outside those that cut away its neighbours.
 */
public class Rectangle {

	private double west;
	private double north;
	private double east;
	private double south;

	// two opposite corners, in degrees
	public Rectangle(double latitude1, double longitude1, double latitude2, double longitude2) {
		// Corners are sorted here, so Rectangle(49.2204, 79.4462, 42.8899, 96.33) gets west
		// 79.4462, east 96.33, north 49.2204 and south 42.8899, whichever corner comes first.
		west = Math.min(longitude1, longitude2);
		north = Math.max(latitude1, latitude2);
		east = Math.max(longitude1, longitude2);
		south = Math.min(latitude1, latitude2);
	}

	private static final Rectangle[] REGION = new Rectangle[] {
			new Rectangle(49.220400, 79.446200, 42.889900, 96.330000),
			new Rectangle(54.141500, 109.687200, 39.374200, 135.000200),
			new Rectangle(42.889900, 73.124600, 29.529700, 124.143255),
			new Rectangle(29.529700, 82.968400, 26.718600, 97.035200),
			new Rectangle(29.529700, 97.025300, 20.414096, 124.367395),
			new Rectangle(20.414096, 107.975793, 17.871542, 111.744104) };

	private static final Rectangle[] EXCLUDE = new Rectangle[] {
			new Rectangle(25.398623, 119.921265, 21.785006, 122.497559),
			new Rectangle(22.284000, 101.865200, 20.098800, 106.665000),
			new Rectangle(21.542200, 106.452500, 20.487800, 108.051000),
			new Rectangle(55.817500, 109.032300, 50.325700, 119.127000),
			new Rectangle(55.817500, 127.456800, 49.557400, 137.022700),
			new Rectangle(44.892200, 131.266200, 42.569200, 137.022700) };

	/**
	 * Edges count as inside, so a position on the shared border of two boxes is in both.
	 */
	private boolean contains(GeoCoordinate pos) {
		return west <= pos.getLongitude() && east >= pos.getLongitude() && north >= pos.getLatitude()
				&& south <= pos.getLatitude();
	}

	public static boolean IsInsideChina(GeoCoordinate pos) {
		for (Rectangle region : REGION) {
			if (region.contains(pos)) {
				// The first REGION box that holds the position decides. Every EXCLUDE box is then
				// checked, and a hit on any of them, edges included, returns false; later REGION
				// boxes are not tried.
				for (Rectangle exclude : EXCLUDE) {
					if (exclude.contains(pos)) {
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}
}
