/*
 * A singleton listener. start() registers it with both providers, and every fix runs
 * onLocationChanged in the same order, whichever provider sent it: record it in GlobalParam, set
 * GenLocation.isFirstLocation, add a footprint point, then broadcast. The static helpers read only
 * GlobalParam's last fix and spot list, so they do not depend on start() having run.
 */
package com.alnora.tiananmen.service;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.alnora.tiananmen.MyApp;
import com.alnora.tiananmen.happytour.utils.GenUtil;
import com.alnora.tiananmen.happytour.utils.SpotPlace;
import com.alnora.tiananmen.trace.DateUtil;
import com.alnora.tiananmen.trace.TraceCollection;

/**
 * The location work behind MyApp.startBaiduLocation(): listens to the GPS and network providers.
 * Each fix becomes GlobalParam's last fix (type 2 from GPS, 1 from the network) and a point of
 * today's footprint, and is told to the screens: a broadcast whose action is the package name
 * (the guide map shows the position), then WEB_INTERFACE_EVNET 1009 with the point's time as
 * ADD_TRACE_POINT_ID_TAG (the guide map draws the point). Also helpers for the map screens.
 */
public class LocalLocationService implements LocationListener {

	private static final String TAG = "LocalLocationService";

	// the scenic area: the places less than this many metres from one of its spots
	public static final int SCENE_AREA_DISTANCE = 1000;

	// the guide map page shown last: 1 online, 2 offline
	public static int lastWebViewMode = 0;

	private static LocalLocationService instance;

	public static synchronized LocalLocationService getInstance() {
		if (instance == null) {
			instance = new LocalLocationService();
		}
		return instance;
	}

	// listens to both providers from now on (a second call renews the requests); fixes arrive on
	// the main thread
	public void start(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			try {
				// Asks for updates about every 1000 ms with no minimum distance; a provider whose
				// request throws is logged, and the other provider is still tried.
				lm.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
			} catch (Exception e) {
				GenUtil.print(TAG, "cannot listen to " + provider + ": " + e);
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		long timer = DateUtil.getMillis();
		double lat = location.getLatitude();
		double lng = location.getLongitude();
		// Accuracy is truncated to whole metres, e.g. 12.7 becomes 12.
		int accuracy = (int) location.getAccuracy();
		GenUtil.print(TAG, "fix " + lat + "," + lng + " +-" + accuracy + " from " + location.getProvider());

		GlobalParam gp = GlobalParam.getInstance();
		// GlobalParam is updated before the broadcasts, so receivers that read it see this fix.
		gp.setLastLocation(lat, lng, timer);
		gp.setLastAccuracy(accuracy);
		gp.setLastLocationType(LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 2 : 1);
		GenLocation.isFirstLocation = true;

		TraceCollection.getInstance();
		TraceCollection.addTracePoint(timer, lat, lng, accuracy, location.getSpeed());

		MyApp app = MyApp.getInstance();
		app.sendBroadcast(new Intent(app.getPackageName()));
		Intent added = new Intent("WEB_INTERFACE_EVNET");
		added.putExtra("WEBINFTERFACE_TYPE", 1009);
		// The same time value that went to addTracePoint is sent as the point's id.
		added.putExtra("ADD_TRACE_POINT_ID_TAG", timer);
		app.sendBroadcast(added);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	// true when the last fix is in the scenic area; false while there is no fix
	public static boolean getSceneArea() {
		GeoCoordinate coord = GlobalParam.getLastCoord();
		if (coord == null) {
			return false;
		}
		float[] results = new float[1];
		// Returns on the first spot nearer than 1000 m, and false when there are no spots;
		// distanceBetween writes the distance in metres into results[0].
		for (SpotPlace spot : GlobalParam.getInstance().getSpotPlaces(0)) {
			Location.distanceBetween(coord.getLatitude(), coord.getLongitude(), spot.getLat(), spot.getLon(), results);
			if (results[0] < SCENE_AREA_DISTANCE) {
				return true;
			}
		}
		return false;
	}

	// bearing from the last fix to the spot, in degrees clockwise from north (0..359)
	public static int directionAngle(SpotPlace spot) {
		GlobalParam gp = GlobalParam.getInstance();
		float[] results = new float[2];
		Location.distanceBetween(gp.getLastLat(), gp.getLastLng(), spot.getLat(), spot.getLon(), results);
		// results[1] holds the initial bearing from -180 to 180. A negative bearing gets 360
		// added, e.g. -90 becomes 270, and % 360 leaves 0 to 180 as they are. Before any fix the
		// bearing is taken from latitude 0, longitude 0.
		int angle = Math.round(results[1]);
		return angle < 0 ? angle + 360 : angle % 360;
	}

	// forgets the pages and files the web view has cached, so that a page loads anew
	public static void ClearCacheForWebView(WebView webView) {
		if (webView != null) {
			// clearCache(true) also deletes the cached files on disk, and clearing the history
			// keeps Back from reopening the old page.
			webView.clearCache(true);
			webView.clearHistory();
		}
	}
}
