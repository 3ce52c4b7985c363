package com.alnora.tiananmen.service;

/**
 * A position: latitude and longitude in degrees, and its accuracy in metres (0 when unknown).
 */
public class GeoCoordinate {

	private double latitude;
	private double longitude;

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
}
