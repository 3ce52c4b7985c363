/*
 * The application object stores itself as a static instance in onCreate, and the rest of the app
 * reaches shared services through it. It lazily creates the single TtsServcie, keeps flags that
 * screens read (recording mode, auto-play, the waiting spot, network state), and starts the
 * floating window and the location listening. quitApplication stops narration and the floating
 * window, saves GlobalParam's data and clears notifications.
 */
package com.alnora.tiananmen;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alnora.tiananmen.floatwindow.FloatWindowService;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.GenUtil;
import com.alnora.tiananmen.happytour.utils.RingPlayer;
import com.alnora.tiananmen.service.GlobalParam;
import com.alnora.tiananmen.service.LocalLocationService;
import com.alnora.tiananmen.tts.TtsServcie;

import java.io.FileWriter;

/**
 * The application: a singleton that owns the one TtsServcie and tells the network state.
 */
public class MyApp extends Application {

	private static MyApp instance;

	private TtsServcie mTtsServcie;

	// set when speech ends, so that screens stop refreshing their play state
	public boolean mStopUiUpdate = false;

	public static MyApp getInstance() {
		// Null until onCreate has run, so static helpers that use it, such as
		// checkNetworkStatus(), work only after the application is created.
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * Synchronized, so two threads asking at once still share one TtsServcie.
	 */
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

	// appends a line to the log file in the root folder
	public static void appendLogContext(String text) {
		try {
			// The file is opened in append mode on each call, so every call adds one line ending
			// in "\r\n"; on a failure the text is only printed.
			FileWriter writer = new FileWriter(DefinitionAdv.AUDIOTOUR_PATH + "log.txt", true);
			writer.write(text + "\r\n");
			writer.close();
		} catch (Exception e) {
			GenUtil.print("MyApp", "cannot log: " + text);
		}
	}

	// network state as last read by getNetworkStatus(): 0 offline, 1 Wi-Fi, 2 mobile data
	public int networkStatus = 0;

	// set while the guide map's record dialog is open: no narration and no location prompts
	public boolean recordingMode = false;

	// name of the spot whose auto-play waits for the narration playing, "" when none waits
	public String readypath = "";

	// reads the network state into networkStatus; true when online
	public boolean getNetworkStatus() {
		// The only code shown that updates networkStatus, so the field keeps its last value
		// between calls.
		networkStatus = checkNetworkStatus(this);
		return networkStatus != 0;
	}

	public String getReadypath() {
		return readypath;
	}

	// starts listening to the location providers: each fix becomes the last fix, a footprint
	// point, and is told to the screens (see LocalLocationService)
	public void startBaiduLocation() {
		LocalLocationService.getInstance().start(this);
	}

	// the microphone records: narration playing is paused
	public void startRecordingMode() {
		recordingMode = true;
		TtsServcie tts = getTtsServcie();
		// Only a playing narration is paused; a stopped or already paused one is left as it is,
		// while the ring player is paused in any case.
		if (tts.getState() == TtsServcie.PLAYING_STATE) {
			tts.pauseSpeak();
		}
		RingPlayer.getShareRingPlayer().pausePlayback();
	}

	public void stopRecordingMode() {
		recordingMode = false;
	}

	// ends narration and the floating window and keeps what is saved between runs, before the
	// process ends
	public void quitApplication() {
		// Nothing here ends the process or finishes screens.
		getTtsServcie().stopSpeak();
		stopService(new Intent(this, FloatWindowService.class));
		GlobalParam.getInstance().SaveObjectData();
		clearAllNotify();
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
		// No active network, or one that is not yet connected, counts as offline.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Every connected type other than Wi-Fi is reported as 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	// ---- the SDK guide map

	// set once the SDK guide map is open: spots in range may play by themselves
	public static boolean isStartAutoPlay = false;

	// listens to the location providers anew
	public void restartBaiduLocation() {
		startBaiduLocation();
	}

	// after GPS was turned on: the providers are asked again, GPS among them
	public void restartLocationService() {
		restartBaiduLocation();
	}
}
