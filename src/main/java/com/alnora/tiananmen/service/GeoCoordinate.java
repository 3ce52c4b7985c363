/*
 * A value type for a position, plus a static conversion. autoConvertCoord returns points outside
 * the isInsideChina rectangle unchanged. Inside it, it adds latitude and longitude offsets that
 * offsetLat and offsetLng compute from the point's distance to 35 N, 105 E, and scales them to
 * degrees on the ellipsoid.
 */
package com.alnora.tiananmen.service;

/**
 * A position: latitude and longitude in degrees, and its accuracy in metres (0 when unknown).
 */
public class GeoCoordinate {

	private double latitude;
	private double longitude;

	/**
	 * Stays 0 when the two-argument constructor is used.
	 */
	private int accuracy;

	public GeoCoordinate(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public GeoCoordinate(double latitude, double longitude, int accuracy) {
		this(latitude, longitude);
		this.accuracy = accuracy;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getAccuracy() {
		return accuracy;
	}

	// ---- the map layer: map coordinates

	// the Krasovsky 1940 ellipsoid of the Chinese offset (GCJ-02)
	private static final double OFFSET_A = 6378245.0;
	private static final double OFFSET_EE = 0.00669342162296594323;

	/**
	 * The point as the maps show it: inside China they draw in GCJ-02, which lies a few hundred
	 * metres from the GPS's (WGS-84) position, so the point is offset there; elsewhere it is as is.
	 */
	public static GeoCoordinate autoConvertCoord(double lat, double lng) {
		if (!isInsideChina(lat, lng)) {
			return new GeoCoordinate(lat, lng);
		}
		// Both helpers take x as longitude minus 105 and y as latitude minus 35; each result is a
		// polynomial in x and y plus sums of sine terms.
		double dLat = offsetLat(lng - 105.0, lat - 35.0);
		double dLng = offsetLng(lng - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * Math.PI;
		// magic is 1 - e² sin²(lat). The latitude offset is then divided by a(1-e²)/magic^1.5 and
		// the longitude offset by a·cos(lat)/sqrt(magic), each times π/180, which turns them into
		// degrees added to the input.
		double magic = 1 - OFFSET_EE * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((OFFSET_A * (1 - OFFSET_EE)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (OFFSET_A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new GeoCoordinate(lat + dLat, lng + dLng);
	}

	// the rough rectangle around China in which the offset applies
	public static boolean isInsideChina(double lat, double lng) {
		// The bounds are inclusive, so a point exactly on an edge counts as inside and gets the
		// offset.
		return lng >= 72.004 && lng <= 137.8347 && lat >= 0.8293 && lat <= 55.8271;
	}

	private static double offsetLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double offsetLng(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}
