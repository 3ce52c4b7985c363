/*
 * Keeps one shared MediaPlayer at a time for narration files and tracks a state number that
 * listeners receive on each change. A file either starts at once through onlinePaly, or is loaded
 * by setPlayFile and started later by startPlayback. load builds every player and wires its
 * completion and error handlers to stopPlayback, which releases the player and leaves mPlayer
 * null. The listener list is guarded by the instance lock and copied before each notification.
 * currentPlayPath is compared case-insensitively to decide whether a file is already loaded.
 */
package com.alnora.tiananmen.happytour.utils;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The process-wide player of recorded narration files, one file at a time, on Android's
 * MediaPlayer. state(): 0 idle (or a file loaded by setPlayFile, not yet started), 1 playing,
 * 2 paused, 3 stopped (by hand or at the end). playMode is the caller's: 0 started by hand,
 * 1 started automatically. Registered listeners are told of each start, pause, stop, state change
 * and error, on the main thread.
 */
public class RingPlayer {

	private static final String TAG = "RingPlayer";

	private static final int IDLE_STATE = 0;
	private static final int PLAYING_STATE = 1;
	private static final int PAUSED_STATE = 2;
	private static final int STOPPED_STATE = 3;

	/**
	 * Created on first use by getShareRingPlayer and kept for the life of the process.
	 */
	private static RingPlayer shareRingPlayer;

	// the file playing or played last
	public String currentPlayPath = "";

	private MediaPlayer mPlayer = null;

	private int mState = IDLE_STATE;

	private int mPlayMode = 0;

	private final List<OnStateChangedListener> listenList = new ArrayList<OnStateChangedListener>();

	public interface OnStateChangedListener {
		void onStateChanged(int state);

		void onError(int error);

		void onStartOnlinePlay(String path);

		void onOnlinePlayStop();

		// time: the part played, 0..1
		void onPauseEvent(String path, float time);
	}

	public static synchronized RingPlayer getShareRingPlayer() {
		if (shareRingPlayer == null) {
			shareRingPlayer = new RingPlayer();
		}
		return shareRingPlayer;
	}

	// plays the file from its start; the one that plays ends untold, as a switch of files is no end
	// of playback (listeners hear onStartOnlinePlay with the new path), unless the new one cannot play
	public void onlinePaly(String path, String title, int playMode) {
		// The old player is held aside because load replaces mPlayer. It is released only after
		// the new file has prepared; if loading fails, stopPlayback releases the old one instead,
		// so listeners get onError, then state 3 and onOnlinePlayStop.
		MediaPlayer old = mPlayer;
		GenUtil.print(TAG, "play " + title + ": " + path);
		currentPlayPath = path;
		mPlayMode = playMode;
		if (!load(path)) {
			stopPlayback();
			return;
		}
		if (old != null) {
			old.release();
		}
		// State goes straight to 1; no stop is reported for the file that was playing before.
		mPlayer.start();
		setState(PLAYING_STATE);
		for (OnStateChangedListener l : listeners()) {
			l.onStartOnlinePlay(path);
		}
	}

	// loads the file into a new player; listeners are told when it cannot be played
	private boolean load(String path) {
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			// prepare is synchronous, so this call blocks until the file is ready or fails.
			player.prepare();
		} catch (Exception e) {
			GenUtil.print(TAG, "cannot play " + path + ": " + e);
			// Only the failed player is released; mPlayer still points at whatever was loaded
			// before.
			player.release();
			for (OnStateChangedListener l : listeners()) {
				l.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
			}
			return false;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Playing to the end releases the player, so state 3 follows, and
				// startPlayback(float) does nothing until a file is loaded again.
				stopPlayback();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				GenUtil.print(TAG, "error " + what + " playing " + currentPlayPath);
				for (OnStateChangedListener l : listeners()) {
					l.onError(what);
				}
				stopPlayback();
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		mPlayer = player;
		return true;
	}

	// loads the file, ready to start with startPlayback(float), unless it is the one loaded
	public void setPlayFile(String path) {
		// Loading the same path again would restart it, so a loaded file with a matching path
		// keeps its position.
		if (mPlayer != null && path.equalsIgnoreCase(currentPlayPath)) {
			return;
		}
		// If the new file fails to load, mPlayer stays null and the state keeps its earlier value
		// (3 when a file was loaded), while currentPlayPath already names the new file.
		stopPlayback();
		currentPlayPath = path;
		if (load(path)) {
			setState(IDLE_STATE);
		}
	}

	// plays the file from percent (0..1) of it, started by hand; the file loaded goes on where it
	// was at 0
	public void startPlayback(String path, String title, float percent) {
		if (mPlayer == null || !path.equalsIgnoreCase(currentPlayPath)) {
			// A different file, or none loaded, starts from 0 with playMode 0; the call below then
			// only seeks, as it is already playing. Worked: percent 0.5 on a 200000 ms file seeks
			// to 100000.
			onlinePaly(path, title, 0);
		}
		startPlayback(percent);
	}

	public void pausePlayback() {
		if (mState != PLAYING_STATE) {
			return;
		}
		mPlayer.pause();
		// Read after the pause, so listeners get the position where playback halted.
		float progress = playProgress();
		setState(PAUSED_STATE);
		for (OnStateChangedListener l : listeners()) {
			l.onPauseEvent(currentPlayPath, progress);
		}
	}

	// goes on with the current file from percent (0..1) of it; 0 goes on where it was
	public void startPlayback(float percent) {
		if (mPlayer == null) {
			return;
		}
		// Worked: 0.25 of a 120000 ms file seeks to 30000; 0 or below keeps the current position.
		if (percent > 0) {
			mPlayer.seekTo((int) (percent * mPlayer.getDuration()));
		}
		// A file loaded by setPlayFile (state 0) or paused (state 2) starts here; while playing,
		// only the seek applies.
		if (mState != PLAYING_STATE) {
			mPlayer.start();
			setState(PLAYING_STATE);
		}
	}

	public void stopPlayback() {
		if (mPlayer == null) {
			return;
		}
		// A released player cannot be used again, which is why load makes a new one for each file.
		mPlayer.release();
		mPlayer = null;
		setState(STOPPED_STATE);
		for (OnStateChangedListener l : listeners()) {
			l.onOnlinePlayStop();
		}
	}

	// the part played, 0..1; 0 when no file is loaded
	public float playProgress() {
		if (mPlayer == null || mPlayer.getDuration() <= 0) {
			return 0.0f;
		}
		// Worked: 30000 ms played of 120000 gives 0.25. A duration of 0 or below is not known yet,
		// so 0 is returned instead of dividing by it.
		return (float) mPlayer.getCurrentPosition() / mPlayer.getDuration();
	}

	// the time played, as "mm:ss"
	public String getPlayProgress() {
		// Integer division drops the milliseconds: 65432 ms is passed on as 65 seconds.
		return AudioUtil.getDurationFormat(progress() / 1000);
	}

	public int state() {
		return mState;
	}

	public int getPlayMode() {
		return mPlayMode;
	}

	public synchronized void addListener(OnStateChangedListener listen) {
		// A listener added twice is kept once, so it is never told of one event twice.
		if (!listenList.contains(listen)) {
			listenList.add(listen);
		}
	}

	public synchronized void removeListener(OnStateChangedListener listen) {
		listenList.remove(listen);
	}

	private void setState(int state) {
		mState = state;
		for (OnStateChangedListener l : listeners()) {
			l.onStateChanged(state);
		}
	}

	// a copy, so that listeners may add or remove themselves while told
	private synchronized List<OnStateChangedListener> listeners() {
		return new ArrayList<OnStateChangedListener>(listenList);
	}

	// ---- the guide map's play window

	// length of the file in milliseconds; 0 when no file is loaded
	public int Duration() {
		return mPlayer == null ? 0 : mPlayer.getDuration();
	}

	// time played in milliseconds; 0 when no file is loaded
	public int progress() {
		return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
	}

	// time played and length, as "mm:ss/mm:ss"
	public String progressformation() {
		return AudioUtil.getDurationFormat(progress() / 1000) + "/" + AudioUtil.getDurationFormat(Duration() / 1000);
	}

	// ends the file playing and forgets it
	public void clear() {
		stopPlayback();
		// With the path emptied, a later setPlayFile or startPlayback with the old path loads that
		// file anew.
		currentPlayPath = "";
	}
}
