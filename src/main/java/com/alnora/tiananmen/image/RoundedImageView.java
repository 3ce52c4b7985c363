package com.alnora.tiananmen.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * ImageView with rounded corners whose size can be set in pixels.
 */
public class RoundedImageView extends ImageView {

	private static final float RADIUS = 8f;

	private Path mPath = new Path();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageWidth(int width) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;
		setLayoutParams(lp);
	}

	public void setImageHeight(int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = height;
		setLayoutParams(lp);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPath.reset();
		mPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), RADIUS, RADIUS, Path.Direction.CW);
		canvas.clipPath(mPath);
		super.onDraw(canvas);
	}

	// shows the bitmap fading in
	public void setImageBitmapAnim(Bitmap bitmap) {
		setImageBitmap(bitmap);
		AlphaAnimation fade = new AlphaAnimation(0f, 1f);
		fade.setDuration(300);
		startAnimation(fade);
	}
}
