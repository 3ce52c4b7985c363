package com.alnora.tiananmen.rangeaudio;

/**
 * A spot with recorded narration, as a row of the floating play list.
 */
public class PointTag {

	private String foldername;
	private String audioPath;
	private String playName;
	// seconds played so far
	private int playSumTimer = 0;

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
}
