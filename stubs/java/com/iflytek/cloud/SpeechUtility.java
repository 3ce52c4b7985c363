package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for iFlytek's SpeechUtility (MSC speech SDK), which this project cannot have.
 * As with the SDK, getUtility() is null until createUtility() was called. No local speech
 * service can be installed here, so checkServiceInstalled() is always false.
 */
public class SpeechUtility {

	private static SpeechUtility utility;

	// params: "appid=..." in the SDK; not needed by the stand-in
	public static synchronized SpeechUtility createUtility(Context context, String params) {
		if (utility == null) {
			utility = new SpeechUtility();
		}
		return utility;
	}

	public static synchronized SpeechUtility getUtility() {
		return utility;
	}

	public boolean checkServiceInstalled() {
		return false;
	}
}
