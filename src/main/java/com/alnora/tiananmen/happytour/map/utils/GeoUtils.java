/*
 * Answers whether the GPS provider is enabled and whether a network is available, using the
 * application context when none is passed.
 */
package com.alnora.tiananmen.happytour.map.utils;

import android.content.Context;
import android.location.LocationManager;

import com.alnora.tiananmen.MyApp;

/**
 * Device checks for locating.
 */
public class GeoUtils {

	public static boolean gpsIsOpen(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean gpsIsOpen() {
		return gpsIsOpen(MyApp.getInstance());
	}

	public static boolean netIsOpen(Context context) {
		// A status of 0 from checkNetworkStatus means no network.
		return MyApp.checkNetworkStatus(context) != 0;
	}
}
