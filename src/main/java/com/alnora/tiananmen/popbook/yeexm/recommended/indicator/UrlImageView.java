/*
 * ImageView for pager pages that shows a picture from a local file, downloading it first when the
 * file is missing. Drawing goes through ImageDownLoader's cached bitmap lookup. Downloads run on a
 * new thread, and the result is shown by posting back to the view's thread.
 */
package com.alnora.tiananmen.popbook.yeexm.recommended.indicator;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alnora.tiananmen.R;
import com.alnora.tiananmen.happytour.download.FileUtil;
import com.alnora.tiananmen.image.ImageDownLoader;

import java.io.File;

/**
 * An image of a pager page that is kept in a local file and fetched from the content server
 * when that file is missing.
 */
public class UrlImageView extends ImageView {

	public UrlImageView(Context context) {
		super(context);
	}

	public UrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the image of localPath. A missing file is first fetched from url into localPath on a
	 * background thread; the default picture shows until it is there, or if the fetch fails.
	 */
	public void setUrl(final String url, final String localPath) {
		// An existing file is shown at once with no network access.
		if (new File(localPath).exists()) {
			show(localPath);
			return;
		}
		// The default picture stays until a download succeeds, and for good if it fails.
		setImageResource(R.drawable.defaultpicture);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A failed download does nothing further, leaving the default picture in place.
				if (FileUtil.downloadFile(url, localPath)) {
					// post moves the display back onto the view's own thread, since the view must
					// not be touched from the download thread.
					post(new Runnable() {
						@Override
						public void run() {
							show(localPath);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Shows the image of a local file, the default picture while it cannot be decoded; the title
	 * describes it.
	 */
	public void setlocal(String localPath, String title) {
		setContentDescription(title);
		// Set first, so the default picture remains when show finds no bitmap.
		setImageResource(R.drawable.defaultpicture);
		show(localPath);
	}

	private void show(String path) {
		// A null bitmap leaves whatever image is already showing.
		Bitmap bitmap = ImageDownLoader.getShareImageDownLoader().showCacheBitmap(path);
		if (bitmap != null) {
			setImageBitmap(bitmap);
		}
	}
}
