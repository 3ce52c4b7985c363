package com.alnora.tiananmen.floatwindow;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the floating play list shown over other apps.
 */
public class FloatWindowService extends Service {

	// auto-play radius in metres: a spot nearer than this is played by itself
	public static int setplayRadio = 50;

	@Override
	public IBinder onBind(Intent intent) {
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
}
