package com.alnora.tiananmen;

/**
 * The narration mode setting and, later, the installer of the local speech service.
 * PreferencesKey is the settings key of the mode: 1 local speech, 2 recorded audio,
 * 3 cloud speech (0 when never chosen: cloud speech too).
 */
public class ApkXFInstaller {

	public static String PreferencesKey = "xf_play_mode";
}
