/*
 * Draws an ImageView clipped to a rectangle with rounded corners, and adds setters for the layout
 * size, a fade-in setter and a loader that fetches a picture to a file on a worker thread. setUrl
 * tags the view with its URL, so a late download is shown only if the view still carries that URL.
 */
package com.alnora.tiananmen.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.alnora.tiananmen.happytour.download.FileUtil;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;

import java.io.File;

/**
 * ImageView with rounded corners whose size can be set in pixels.
 */
public class RoundedImageView extends ImageView {

	/**
	 * Corner radius in pixels, the same along both axes.
	 */
	private static final float RADIUS = 8f;

	private Path mPath = new Path();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageWidth(int width) {
		// Changes the existing layout params, so the view must already have them, as it does after
		// inflation or being added to a parent.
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
		// The path is rebuilt on every draw so it follows size changes; clipping before
		// super.onDraw keeps the picture inside the rounded shape.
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

	// ---- the second footprint list (ShowFootListV2_bak) ----

	/**
	 * Shows the picture at the URL, kept in the file name: the default picture until it is
	 * fetched (once), then the file's.
	 */
	public void setUrl(final String url, final String name, int defaultResId) {
		setImageResource(defaultResId);
		// The tag is set before the null check, so a null URL also clears an earlier URL and any
		// pending download for it is then ignored.
		setTag(url);
		if (url == null || name == null) {
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A file that already exists is used without fetching; a failed download posts
				// nothing and the default picture stays.
				if (new File(name).exists() || FileUtil.downloadFile(url, name)) {
					main.post(new Runnable() {
						@Override
						public void run() {
							// the row may show another line by now
							if (url.equals(getTag())) {
								// Decoded through the shared cache at no less than the screen
								// width in both directions.
								setImageBitmap(ImageDownLoader.getShareImageDownLoader()
										.showCacheFromBigBitmap(name, DefinitionAdv.getScreenWidth()));
							}
						}
					});
				}
			}
		}).start();
	}
}
