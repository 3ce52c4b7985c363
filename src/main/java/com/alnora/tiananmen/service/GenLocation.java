/*
 * A singleton LocationListener. requestFix records a waiting Handler and starts updates for a
 * provider the first time that provider is asked for. Each fix is written to GlobalParam and
 * announced as LOCATION_OK to every waiting handler, and then the waiting list is emptied, so a
 * handler must call requestFix again to hear of a later fix. Both methods are synchronized on the
 * instance, so a fix cannot be handled while the lists change.
 */
package com.alnora.tiananmen.service;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alnora.tiananmen.happytour.utils.GenUtil;
import com.alnora.tiananmen.trace.DateUtil;

import java.util.ArrayList;

/**
 * The app's location source: listens to the location providers it is asked for, and makes each
 * fix GlobalParam's last fix. Handlers that wait for a fix get message LOCATION_OK once.
 */
public class GenLocation implements LocationListener {

	private static final String TAG = "GenLocation";

	// told to the waiting handlers: GlobalParam holds a new fix
	public static final int LOCATION_OK = 1901;

	// true once a first fix is GlobalParam's last fix
	public static boolean isFirstLocation = false;

	private static GenLocation instance;

	private ArrayList<String> mProviders = new ArrayList<String>();
	/**
	 * Handlers waiting for the next fix; a handler already in the list is not added twice, so it
	 * gets one message per fix.
	 */
	private ArrayList<Handler> mWaiting = new ArrayList<Handler>();

	public static synchronized GenLocation getInstance() {
		if (instance == null) {
			instance = new GenLocation();
		}
		return instance;
	}

	/**
	 * Listens to the provider from now on (once per provider; fixes arrive on the main thread) and
	 * tells the handler of the next fix.
	 */
	public synchronized void requestFix(LocationManager lm, String provider, Handler handler) {
		if (handler != null && !mWaiting.contains(handler)) {
			mWaiting.add(handler);
		}
		// A provider already listened to is not requested again, but the handler added above still
		// waits for the next fix.
		if (mProviders.contains(provider)) {
			return;
		}
		try {
			lm.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
			// The provider is recorded only after the request succeeds, so a provider whose
			// request threw can be tried again by a later call.
			mProviders.add(provider);
		} catch (Exception e) {
			GenUtil.print(TAG, "cannot listen to " + provider + ": " + e);
		}
	}

	@Override
	public synchronized void onLocationChanged(Location location) {
		GlobalParam.getInstance().setLastLocation(location.getLatitude(), location.getLongitude(),
				DateUtil.getMillis());
		isFirstLocation = true;
		for (Handler handler : mWaiting) {
			handler.sendEmptyMessage(LOCATION_OK);
		}
		// Emptied so that each handler hears only of the first fix after it asked.
		mWaiting.clear();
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
}
