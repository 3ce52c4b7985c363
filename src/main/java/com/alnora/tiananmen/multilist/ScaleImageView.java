/*
 * ImageView that measures its height from its width using the aspect ratio set by setImageWidth
 * and setImageHeight. Either setter triggers a new layout so that the ratio applies.
 */
package com.alnora.tiananmen.multilist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width in the proportions of the image size it was given
 * (setImageWidth, setImageHeight), so an image fills the column width without distortion.
 */
public class ScaleImageView extends ImageView {

	private int mImageWidth;
	private int mImageHeight;

	public ScaleImageView(Context context) {
		super(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageWidth(int width) {
		mImageWidth = width;
		requestLayout();
	}

	public void setImageHeight(int height) {
		mImageHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// without a size, or without a width to follow, it measures as a plain ImageView
		if (mImageWidth <= 0 || mImageHeight <= 0
				|| MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// The plain ImageView measure also applies when the parent gives no width bound, since
			// there is then no width to scale from.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// For example, width 300 with an image of 400 by 300 gives 300 * 300 / 400 = 225. The long
		// product avoids int overflow for large sizes.
		setMeasuredDimension(width, (int) ((long) width * mImageHeight / mImageWidth));
	}
}
