/*
 * Shows one picture taken from ImageDownLoader's cache by setlocal, or the default drawable when
 * none comes back, and onDraw paints the caption over the image after the ImageView has drawn it.
 * setlocal stores the caption and asks for the redraw itself, so the band appears without further
 * calls.
 */
package com.alnora.tiananmen.popbook.yeexm.recommended.indicator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alnora.tiananmen.R;
import com.alnora.tiananmen.image.ImageDownLoader;

/**
 * An image of a pager page from a local file, with its caption on a dark band along the bottom.
 */
public class UrlImageViewStyle extends ImageView {

	/**
	 * An empty caption means onDraw draws neither band nor text; setlocal turns null into empty so
	 * that length() can always be called.
	 */
	private String title = "";

	private final Paint bandPaint = new Paint();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public UrlImageViewStyle(Context context) {
		this(context, null);
	}

	public UrlImageViewStyle(Context context, AttributeSet attrs) {
		super(context, attrs);
		bandPaint.setColor(0x99000000);
		textPaint.setColor(Color.WHITE);
		// Sixteen scaled pixels, so the caption follows the user's font scale; the band height in
		// onDraw is derived from this size.
		textPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	// shows the file at localPath (the default picture if it cannot be read) captioned by title
	public void setlocal(String localPath, String title) {
		this.title = title == null ? "" : title;
		Bitmap bitmap = ImageDownLoader.getShareImageDownLoader().showCacheBitmap(localPath);
		if (bitmap != null) {
			setImageBitmap(bitmap);
		} else {
			setImageResource(R.drawable.defaultpicture);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (title.length() > 0) {
			// The band is twice the text size high, e.g. a 16 px text gives a 32 px band, and the
			// text starts half a text size from the left edge.
			float band = textPaint.getTextSize() * 2;
			canvas.drawRect(0, getHeight() - band, getWidth(), getHeight(), bandPaint);
			// Subtracting half of ascent plus descent from the band's middle centres the glyphs
			// vertically, because ascent is negative and descent positive.
			canvas.drawText(title, textPaint.getTextSize() / 2,
					getHeight() - band / 2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
		}
	}
}
