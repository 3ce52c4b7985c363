/*
 * Checks the provider for the mode, where any mode except 2 means the network provider. It then
 * posts the requestFix call to the handler's thread, so GenLocation's lists change and the request
 * is made there, not on the thread that runs this.
 */
package com.alnora.tiananmen.service;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;

import com.alnora.tiananmen.MyApp;
import com.alnora.tiananmen.happytour.utils.GenUtil;

/**
 * Run when no fix has come for a while: checks that the provider of the mode is on (1 network, 2
 * GPS) and has GenLocation listen to it; the handler gets GenLocation.LOCATION_OK on the next fix.
 * Nothing is reported while the provider is off.
 */
public class GpsTestRunnable implements Runnable {

	private static final String TAG = "GpsTestRunnable";

	private int mode;
	private Handler handler;

	public GpsTestRunnable(int mode, Handler handler) {
		this.mode = mode;
		this.handler = handler;
	}

	@Override
	public void run() {
		// The application context from MyApp is used, so the runnable needs no Activity.
		final LocationManager lm = (LocationManager) MyApp.getInstance()
				.getSystemService(Context.LOCATION_SERVICE);
		final String provider = mode == 2 ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		// A disabled provider ends the run with a log line, and the handler is not added to
		// GenLocation's waiting list.
		if (!lm.isProviderEnabled(provider)) {
			GenUtil.print(TAG, provider + " is off");
			return;
		}
		// the listening starts on the handler's thread
		handler.post(new Runnable() {
			@Override
			public void run() {
				GenLocation.getInstance().requestFix(lm, provider, handler);
			}
		});
	}
}
