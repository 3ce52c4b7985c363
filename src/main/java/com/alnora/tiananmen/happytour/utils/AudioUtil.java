/*
 * Formats a second count as minutes and seconds, and reads an audio file's length by preparing a
 * MediaPlayer on it.
 */
package com.alnora.tiananmen.happytour.utils;

import android.media.MediaPlayer;

import java.util.Locale;

/**
 * Audio helpers.
 */
public class AudioUtil {

	// seconds as "mm:ss", e.g. 125 gives "02:05"
	public static String getDurationFormat(int seconds) {
		// Minutes are not capped at 59, so 3725 gives "62:05".
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	// length of an audio file in whole seconds; 0 when it cannot be read
	public static int getAudioDuration(String path) {
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
			// prepare() blocks until the file is read. The milliseconds are truncated, so 125900
			// gives 125.
			return player.getDuration() / 1000;
		} catch (Exception e) {
			GenUtil.print("AudioUtil", "cannot read " + path + ": " + e);
			return 0;
		} finally {
			player.release();
		}
	}
}
