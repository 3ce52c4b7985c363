package com.alnora.tiananmen;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alnora.tiananmen.floatwindow.FloatWindowService;
import com.alnora.tiananmen.tts.TtsServcie;

/**
 * The application: a singleton that owns the one TtsServcie and tells the network state.
 */
public class MyApp extends Application {

	private static MyApp instance;

	private TtsServcie mTtsServcie;

	// set when speech ends, so that screens stop refreshing their play state
	public boolean mStopUiUpdate = false;

	public static MyApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public synchronized TtsServcie getTtsServcie() {
		if (mTtsServcie == null) {
			mTtsServcie = new TtsServcie();
		}
		return mTtsServcie;
	}

	// shows the floating play list over other apps
	public void startFloatWindowService() {
		startService(new Intent(this, FloatWindowService.class));
	}

	public void clearAllNotify() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	// 0 offline, 1 Wi-Fi, 2 mobile data
	public static int checkNetworkStatus() {
		return checkNetworkStatus(instance);
	}

	public static int checkNetworkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}
}
