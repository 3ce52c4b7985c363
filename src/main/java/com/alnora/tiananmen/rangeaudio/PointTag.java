/*
 * Holds one spot's narration row: folder name, audio path and display name, fixed when it is
 * built, plus play counters that GlobalParam writes to its properties file and reads back. The
 * seconds total is saved only when stopSumTimer is set.
 */
package com.alnora.tiananmen.rangeaudio;

/**
 * A spot with recorded narration, as a row of the floating play list.
 */
public class PointTag {

	/**
	 * The key that GlobalParam.getPointTag and the saved "sumtimer." properties use; the lookup
	 * ignores case.
	 */
	private String foldername;
	private String audioPath;
	private String playName;
	// seconds played so far
	private int playSumTimer = 0;
	// set once the total time of the speech has been recorded, so that it is recorded just once
	private boolean stopSumTimer = false;

	// play state in the floating play list: 0 idle, 1 playing, 2 paused, 3 speech total time recorded
	public int mState = 0;
	// length of the recorded narration in seconds; below 1 while not yet measured
	public int iDuration = 0;

	public PointTag(String foldername, String audioPath, String playName) {
		this.foldername = foldername;
		this.audioPath = audioPath;
		this.playName = playName;
	}

	public String getFoldername() {
		return foldername;
	}

	public int getPlaySumTimer() {
		return playSumTimer;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public String getPlayName() {
		return playName;
	}

	public void setPlaySumTimer(int playSumTimer) {
		this.playSumTimer = playSumTimer;
	}

	public boolean isStopSumTimer() {
		return stopSumTimer;
	}

	public void setStopSumTimer(boolean stopSumTimer) {
		this.stopSumTimer = stopSumTimer;
	}
}
