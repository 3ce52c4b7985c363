package com.alnora.tiananmen.service;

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
}
