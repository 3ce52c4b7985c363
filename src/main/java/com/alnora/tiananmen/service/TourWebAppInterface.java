package com.alnora.tiananmen.service;

import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.RingPlayer;
import com.alnora.tiananmen.trace.TraceLine;

/**
 * The map pages' JavaScript bridge ("Android"), and the play state that the pages and the
 * screens share.
 */
public class TourWebAppInterface {

	// the part of the current narration played, 0..1, where it goes on after a pause
	private static float percentage = 0.0f;

	public static float getPercentage() {
		return percentage;
	}

	public static void setPercentage(float p) {
		percentage = p;
	}

	// ---- the footprint view (ShowFootPrint) ----

	// plays (play set) the line's recording <id>.amr from its start, by hand, or stops it
	public static void footAudioPlay(String id, TraceLine line, boolean play) {
		if (play) {
			RingPlayer.getShareRingPlayer().onlinePaly(DefinitionAdv.getTraceLineFilder(line) + id + ".amr",
					line.getLineTitle(), 0);
		} else {
			RingPlayer.getShareRingPlayer().stopPlayback();
		}
	}
}
