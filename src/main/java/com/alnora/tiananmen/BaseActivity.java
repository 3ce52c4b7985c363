/*
 * Gives plain screens two transition helpers. Each must be called right after startActivity or
 * finish for overridePendingTransition to replace the default animation.
 */
package com.alnora.tiananmen;

import android.app.Activity;

/**
 * Base of the plain screens: the transitions played after starting a screen or finishing one.
 */
public class BaseActivity extends Activity {

	public void startActivityAnimation() {
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
	}

	public void exitActivityAnimation() {
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
	}
}
