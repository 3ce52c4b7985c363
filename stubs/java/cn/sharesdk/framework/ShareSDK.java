package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK's entry point, which this project cannot have: the project shares through
 * Android's share sheet (OnekeyShare), so there is nothing to set up.
 */
public class ShareSDK {

	/**
	 * Does nothing here, unlike the ShareSDK call, which initializes the SDK.
	 */
	public static void initSDK(Context context) {
	}
}
