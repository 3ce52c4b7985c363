package com.alnora.tiananmen.service;

/**
 * A position: latitude and longitude in degrees.
 */
public class GeoCoordinate {

	private double latitude;
	private double longitude;

	public GeoCoordinate(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
