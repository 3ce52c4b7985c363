/*
 * A LinearLayout whose content is moved by an animated scroll: startMoveAnim starts a Scroller,
 * and on each redraw computeScroll applies the next offset until the scroll finishes. It keeps no
 * open or closed state of its own. The caller reports each change through changed, which forwards
 * it to the listener.
 */
package com.alnora.tiananmen.curtain;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A curtain: a container whose content the caller scrolls down into view and up out of it
 * (startMoveAnim animates the scroll), and that tells its listener when the caller says it is
 * open (onShow) or closed (onDismiss).
 */
public class CustomView extends LinearLayout {

	public interface onStatusListener {
		void onShow();

		void onDismiss();
	}

	private Scroller mScroller;

	private onStatusListener mListener;

	public CustomView(Context context) {
		super(context);
		mScroller = new Scroller(context);
	}

	public CustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public void setOnStatusListener(onStatusListener listener) {
		mListener = listener;
	}

	// scrolls from startY by dy pixels in duration milliseconds
	public void startMoveAnim(int startY, int dy, int duration) {
		mScroller.startScroll(0, startY, 0, dy, duration);
		// The redraw triggers computeScroll, which keeps posting redraws until the scroll is done.
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Scroll offsets run opposite to the content: a scrollY of -300 shows the content 300
			// pixels lower, so a negative dy moves it down.
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	// the curtain is now open or closed
	public void changed(boolean open) {
		if (mListener == null) {
			// With no listener, the change is ignored.
			return;
		}
		if (open) {
			mListener.onShow();
		} else {
			mListener.onDismiss();
		}
	}
}
