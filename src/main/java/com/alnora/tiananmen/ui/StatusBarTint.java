/*
 * Sets the window's status bar to the action bar colour; does nothing below API 21, where
 * setStatusBarColor is absent.
 */
package com.alnora.tiananmen.ui;

import android.app.Activity;
import android.os.Build;

import com.alnora.tiananmen.R;

/**
 * Colours the status bar like the action bar.
 */
public class StatusBarTint {

	public static void tintActivity(Activity activity) {
		if (Build.VERSION.SDK_INT >= 21) {
			activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.actionbar_bg));
		}
	}
}
