/*
 * Animates the children of a menu group between their resting place and a fanned-out column above
 * it. Only translationY moves, so their layout position never changes. Opening makes each child
 * visible and clickable at once. Closing takes clicks away at once and hides each child only when
 * its slide back ends.
 */
package com.alnora.tiananmen.animaltwo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * The guide map's "path" menu: its items lie under the plus button and spring up out of it, one
 * above the other, or sink back into it.
 */
public class SpringAnimation {

	private static final int DURATION = 300;

	/**
	 * Shows the items and springs them up, the n-th (from 0) by (n + 1) steps of the given
	 * pixels; spring adds an overshoot at the end. The items then take clicks.
	 */
	public static void startEnlargeAnimations(ViewGroup menu, int step, boolean spring) {
		for (int i = 0; i < menu.getChildCount(); i++) {
			View item = menu.getChildAt(i);
			item.setVisibility(View.VISIBLE);
			item.setClickable(true);
			// Offsets grow with the index: with step 120, child 0 goes to -120 pixels and child 1
			// to -240; setListener(null) drops a closing listener left on the view's animator.
			item.animate().translationY(-(i + 1) * step).setDuration(DURATION)
					.setInterpolator(spring ? new OvershootInterpolator() : new LinearInterpolator()).setListener(null);
		}
	}

	// sinks the items back under the plus button and hides them; they take no clicks
	public static void startShrinkAnimations(ViewGroup menu, int step) {
		for (int i = 0; i < menu.getChildCount(); i++) {
			final View item = menu.getChildAt(i);
			// Clickable doubles as the open flag that the end listener checks below.
			item.setClickable(false);
			item.animate().translationY(0).setDuration(DURATION).setInterpolator(new AnticipateInterpolator())
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							// not when cut short by springing up again
							if (!item.isClickable()) {
								item.setVisibility(View.INVISIBLE);
							}
						}
					});
		}
	}
}
