/*
 * Draws progress as a ring. setProgress and setAllProgress store their value and call
 * postInvalidate, which also works off the UI thread. onDraw then draws the full grey oval and,
 * over it, an arc whose sweep is progress divided by the total.
 */
package com.alnora.tiananmen.rangeprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress: a grey ring with an arc from the top, clockwise, for the part done
 * (progress of all).
 */
public class TasksCompletedView extends View {

	/**
	 * The total that progress is measured against; at 0 or below no arc is drawn, which also keeps
	 * onDraw from dividing by zero.
	 */
	private int mAllProgress = 100;
	private int mProgress = 0;

	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public TasksCompletedView(Context context) {
		this(context, null);
	}

	public TasksCompletedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float stroke = 3 * context.getResources().getDisplayMetrics().density;
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(stroke);
		mRingPaint.setColor(Color.LTGRAY);
		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint.setStrokeWidth(stroke);
		mArcPaint.setColor(Color.rgb(0x8B, 0x1A, 0x1A));
	}

	public void setAllProgress(int all) {
		mAllProgress = all;
		postInvalidate();
	}

	public void setProgress(int progress) {
		mProgress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The oval is inset by one full stroke width so that the stroke, centred on the oval's
		// edge, is not cut off at the view's bounds.
		float inset = mRingPaint.getStrokeWidth();
		mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawOval(mOval, mRingPaint);
		if (mAllProgress > 0) {
			// Progress is capped at the total and the arc starts at -90 degrees, i.e. twelve
			// o'clock; e.g. 25 of 100 sweeps 90 degrees and 150 of 100 sweeps the full 360.
			canvas.drawArc(mOval, -90, 360f * Math.min(mProgress, mAllProgress) / mAllProgress, false, mArcPaint);
		}
	}
}
