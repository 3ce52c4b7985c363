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
}
