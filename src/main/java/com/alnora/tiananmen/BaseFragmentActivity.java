/*
 * The same two transition helpers as BaseActivity, for screens with fragments. Each must be called
 * right after startActivity or finish to take effect.
 */
package com.alnora.tiananmen;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens with fragments: the transitions played after starting a screen or
 * finishing one, as BaseActivity's.
 */
public class BaseFragmentActivity extends FragmentActivity {

	public void startActivityAnimation() {
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
	}

	public void exitActivityAnimation() {
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
	}
}
