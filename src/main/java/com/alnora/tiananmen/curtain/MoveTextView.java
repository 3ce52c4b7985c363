/*
 * Draws its text itself at a horizontal offset, which a self-reposting Runnable decreases step by
 * step, wrapping to the right edge once the text has left on the left. setText measures the text,
 * computes the baseline and restarts the Runnable; mStopMarquee ends it at the next step.
 */
package com.alnora.tiananmen.curtain;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line text that scrolls from right to left when it is wider than the view, until
 * mStopMarquee is set; clearing it and setting a text starts it again.
 */
public class MoveTextView extends TextView {

	// step and pause between steps while scrolling
	private static final int STEP_PIXELS = 2;
	private static final int STEP_DELAY = 30;

	public boolean mStopMarquee = false;

	private String mText = "";
	private float mTextWidth = 0;
	private int mViewWidth = 0;
	private int mBaseline = 0;
	private float mOffset = 0;

	private final Runnable mStep = new Runnable() {
		@Override
		public void run() {
			if (mStopMarquee || mTextWidth <= mViewWidth) {
				return;
			}
			mOffset -= STEP_PIXELS;
			// Wraps only once the text's right end has left the view: for a 500-pixel text in a
			// 300-pixel view, the offset runs from 0 down past -500 and restarts at 300.
			if (mOffset < -mTextWidth) {
				mOffset = mViewWidth;
			}
			invalidate();
			postDelayed(this, STEP_DELAY);
		}
	};

	public MoveTextView(Context context) {
		super(context);
	}

	public MoveTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the text in a view viewWidth pixels wide, on a line height pixels high; it scrolls
	 * when wider than the view.
	 */
	public void setText(String text, int viewWidth, int height) {
		mText = text == null ? "" : text;
		setText(mText);
		mViewWidth = viewWidth;
		mTextWidth = getPaint().measureText(mText);
		// Centers the line vertically: ascent is negative, so with height 40, ascent -28 and
		// descent 7 the baseline is (40 - 7 + 28) / 2 = 30 after truncation.
		mBaseline = (int) ((height - getPaint().descent() - getPaint().ascent()) / 2);
		mOffset = 0;
		// Removed first, so repeated calls never leave two loops stepping at once.
		removeCallbacks(mStep);
		if (!mStopMarquee && mTextWidth > mViewWidth) {
			postDelayed(mStep, STEP_DELAY);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Until the three-argument setText sets a width, the width is 0 and the plain TextView
		// drawing is used.
		if (mViewWidth == 0) {
			super.onDraw(canvas);
			return;
		}
		getPaint().setColor(getCurrentTextColor());
		canvas.drawText(mText, mOffset, mBaseline, getPaint());
	}
}
