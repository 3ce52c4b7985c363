/*
 * Draws a filled dark red arrow whose shape is built by initMe and whose turn comes from setAngle.
 * initMe must run before drawing, because the path and the rotation centre come from the width and
 * height it stores.
 */
package com.alnora.tiananmen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Direction arrow: points up at angle 0 and turns clockwise by the angle in degrees.
 */
public class AdvViewSM extends View {

	private int mWidth;
	private int mHeight;
	private int mAngle = 0;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path mPath = new Path();

	public AdvViewSM(Context context) {
		super(context);
	}

	public AdvViewSM(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// size of the arrow in pixels
	public void initMe(int w, int h) {
		mWidth = w;
		mHeight = h;
		mPath.reset();
		// Tip at the top centre, back corners at the bottom, and a notch at 70% of the height. For
		// example, 100x100 gives the points (50,0), (85,100), (50,70) and (15,100).
		mPath.moveTo(w / 2f, 0);
		mPath.lineTo(w * 0.85f, h);
		mPath.lineTo(w / 2f, h * 0.7f);
		mPath.lineTo(w * 0.15f, h);
		mPath.close();
	}

	/**
	 * Only stores the angle; the view shows it when it is next drawn.
	 */
	public void setAngle(int angle) {
		mAngle = angle;
	}

	public int getAngle() {
		return mAngle;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// Turns around the centre of the w by h box given to initMe, not around the view's own
		// size.
		canvas.rotate(mAngle, mWidth / 2f, mHeight / 2f);
		mPaint.setColor(Color.rgb(0x8B, 0x1A, 0x1A));
		canvas.drawPath(mPath, mPaint);
		canvas.restore();
	}
}
