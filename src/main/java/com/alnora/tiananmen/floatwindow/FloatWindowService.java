/*
 * Runs as a started service that puts up the floating window and takes both windows down when it
 * is destroyed. It also holds static location settings. isBadLocation compares the last fix kept
 * in GlobalParam with a cut-off time that clearLocationData moves forward, so a fix only counts if
 * it came after the last clear.
 */
package com.alnora.tiananmen.floatwindow;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alnora.tiananmen.happytour.map.utils.GeoUtils;
import com.alnora.tiananmen.service.GlobalParam;
import com.alnora.tiananmen.trace.DateUtil;

/**
 * Keeps the floating play list shown over other apps.
 */
public class FloatWindowService extends Service {

	// auto-play radius in metres: a spot nearer than this is played by itself
	public static int setplayRadio = 50;

	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered, so the service is only ever started.
		return null;
	}

	// starts with the small window; a later start leaves the window that is up as it is
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!MyWindowManager.isWindowShowing()) {
			MyWindowManager.createSmallWindow(getApplicationContext());
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyWindowManager.removeBigWindow(getApplicationContext());
		MyWindowManager.removeSmallWindow(getApplicationContext());
	}

	// ---- the location tips of the SDK guide map: the fixes since clearLocationData() tell

	// a fix less accurate than this many metres is a bad location
	public static int badAccuracy = 100;

	// fixes before this time are forgotten
	private static long locationDataTimer = 0;

	// GPS is off, or the last fix since the data was cleared is less accurate than badAccuracy
	public static boolean isBadLocation() {
		if (!GeoUtils.gpsIsOpen()) {
			return true;
		}
		GlobalParam gp = GlobalParam.getInstance();
		// A last timer of 0 means no fix has been kept yet, and that counts as not bad. Before any
		// clear the cut-off is 0, so every kept fix is compared against badAccuracy.
		return gp.getLastTimer() >= locationDataTimer && gp.getLastTimer() != 0 && gp.getLastAccuracy() > badAccuracy;
	}

	// the accuracy of the last fix, in metres
	public static int getBadAccuracy() {
		return GlobalParam.getInstance().getLastAccuracy();
	}

	// forgets the fixes so far: the location is not bad again before a new bad fix
	public static void clearLocationData() {
		// The +1 makes a fix stamped in the same millisecond as the clear count as old, because
		// isBadLocation tests with >=. For example, a clear at 5000 sets the cut-off to 5001.
		locationDataTimer = DateUtil.getMillis() + 1;
	}
}
